/*
 * Turns each backend action into one HTTPS form POST: the public methods name the action and pair
 * each argument with its form key, authed puts the stored token in front as authkey, form
 * URL-encodes the pairs, and post sends them and reads the whole reply into a String. One instance
 * per process keeps the application context, used to read the stored token and selected company
 * and to store balances. getUserBalance is the one call that also parses its reply and writes it
 * into Prefs, while updateValidity and updatePassword pull out the msg field. Because every call
 * blocks on the network, callers must run them off Android's main thread.
 */
package com.lanvemex.android.networkcommunication;

import android.content.Context;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.util.AnalyticsLogsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's client for its backend. Every call blocks and returns the reply's body, or null when
 * the server cannot be reached. Calls made for a signed-in user send its auth key (Prefs token).
 */
public class ApisClass {
    private static ApisClass instance;
    private final Context context;

    private ApisClass(Context context) {
        // The application context is kept rather than the caller's, so the static instance does
        // not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the single instance under the class lock; the context passed by the first
     * caller is the one used, and later context arguments are ignored.
     */
    public static synchronized ApisClass getInstance(Context context) {
        if (instance == null) instance = new ApisClass(context);
        return instance;
    }

    /**
     * host[:port] of the backend: the system property api.host, else the portal's host.
     */
    public static String getHostUrl() {
        return System.getProperty("api.host", "control.smsportal.example");
    }

    public String loginUser(String userName, String password) {
        return post("loginUser", "username", userName, "password", password);
    }

    public String sendMagicLink(String email) {
        return post("sendMagicLink", "email", email);
    }

    public String isMobileNumberExist(String mobile, String key, String authKey) {
        // authKey is sent as validate_key, not as the authkey pair that authed adds, so this call
        // sends no stored token.
        return post("isMobileNumberExist", "mobile", mobile, "key", key, "validate_key", authKey);
    }

    public String googleLoginApi(String token, String type) {
        return post("googleLogin", "token", token, "type", type);
    }

    /**
     * The password argument goes out under the form key "code", not "password".
     */
    public String verifyUserCode(String email, String password, String mgToken) {
        return post("verifyUserCode", "email", email, "code", password, "token", mgToken);
    }

    public String conformOTPGetDetails(String mobile, String details, String authKey, String token, String token2) {
        return post("conformOTPGetDetails", "mobile", mobile, "details", details, "validate_key", authKey, "token", token, "token2", token2);
    }

    public String getAuthkey() {
        // Sends the id of the company currently selected in Prefs, read fresh on each call,
        // alongside the stored token.
        return authed("getAuthkey", "company_id", new CompanyDto(Prefs.getSelectedCompany(context)).getCompanyId());
    }

    public String getUserDetails() {
        return authed("getUserDetails");
    }

    public String getClientList() {
        return authed("getClientList");
    }

    public String getGroupList() {
        return authed("getGroupList");
    }

    public String getContactList(String groupId, String limit) {
        return authed("getContactList", "group_id", groupId, "limit", limit);
    }

    /**
     * Sends no limit key at all; since form drops null values, getContactList(groupId, null)
     * produces the same request.
     */
    public String getContactList(String groupId) {
        return authed("getContactList", "group_id", groupId);
    }

    public String fetchSenderIdSettings() {
        return authed("fetchSenderIdSettings");
    }

    /**
     * Stores the balance of every route (the raw array, and route 1 and 4 by themselves).
     */
    public void getUserBalance() {
        String response = authed("getUserBalance");
        // An unreachable server leaves every stored balance as it was.
        if (response == null) return;
        try {
            // Parsed before anything is stored, so a reply that is not a JSON array throws here
            // and the previously stored array is kept.
            JSONArray balances = new JSONArray(response);
            Prefs.setBalanceJsonArray(context, response);
            for (int i = 0; i < balances.length(); i++) {
                JSONObject balance = balances.getJSONObject(i);
                // The (long) cast drops the fraction, truncating toward zero: a balance of 1250.75
                // is stored as "1250", and -3.9 as "-3".
                String whole = String.valueOf((long) balance.getDouble("balance"));
                // Only routes 1 and 4 get their own Prefs entries; any other route is kept only in
                // the raw array. If a route appears twice, the later entry overwrites the earlier
                // one.
                if (balance.getString("route").equals("1")) {
                    Prefs.setRoute1Balance(context, whole);
                    Prefs.setRoute1BalanceType(context, balance.getString("type"));
                } else if (balance.getString("route").equals("4")) {
                    Prefs.setRoute4Balance(context, whole);
                    Prefs.setRoute4BalanceType(context, balance.getString("type"));
                }
            }
        } catch (JSONException e) {
            // A missing key or wrong type partway through ends the loop here; routes already
            // handled keep their new values while later ones keep their old values.
            AnalyticsLogsHelper.getInstance().crashesDetect(e);
        }
    }

    public String executiveSummary(String from, String to) {
        return authed("executiveSummary", "from", from, "to", to);
    }

    public String getMessageReport(String requestId) {
        return authed("getMessageReport", "request_id", requestId);
    }

    public String deleteScheduledMessage(String requestId) {
        return authed("deleteScheduledMessage", "request_id", requestId);
    }

    public String sendSMS(String numberList, String groupIdList, String message, String senderId, String dltId, String route,
                          String flash, String schedule, String campaignName, String unicode) {
        // Argument names differ from form keys (numberList is mobiles, schedule is schtime,
        // campaignName is campaign); pass null for any value that should not be sent, as form
        // leaves it out.
        return authed("sendSMS", "mobiles", numberList, "group_id", groupIdList, "message", message, "sender", senderId,
                "dlt_id", dltId, "route", route, "flash", flash, "schtime", schedule, "campaign", campaignName, "unicode", unicode);
    }

    /**
     * The send request as a URL (host/path?query, values encoded) for the long-code SMS, which
     * the service runs on the user's behalf.
     */
    public String getEncodedUrl(String numberList, String groupIdList, String message, String senderId, String route,
                                String flash, String schedule, String campaignName) {
        // Unlike post, no scheme is added, and dltId and unicode are not included; the token rides
        // in the query string. Values are URL-encoded, so a message "Hi there" appears as
        // message=Hi+there.
        return getHostUrl() + "/api/sendSMS?" + form("authkey", Prefs.getToken(context), "mobiles", numberList, "group_id", groupIdList,
                "message", message, "sender", senderId, "route", route, "flash", flash, "schtime", schedule, "campaign", campaignName);
    }

    public String addGroup(String name) {
        return authed("addGroup", "group_name", name);
    }

    public String deleteGroup(String groupId) {
        return authed("deleteGroup", "group_id", groupId);
    }

    public String addGroupAndroid() {
        return authed("addGroupAndroid");
    }

    public String addContact(String groupId, String name, String number) {
        return authed("addContact", "group_id", groupId, "name", name, "number", number);
    }

    public String deleteContact(String contactId) {
        return authed("deleteContact", "contact_id", contactId);
    }

    public String fileUploadResponse(String groupId, String uploadedFileName) {
        return authed("fileUploadResponse", "group_id", groupId, "filename", uploadedFileName);
    }

    public String getViewMoreUrl() {
        return authed("getViewMoreUrl");
    }

    public String requestBalance(String route, String amount) {
        return authed("requestBalance", "route", route, "amount", amount);
    }

    public String transactionalPurchase() {
        return authed("transactionalPurchase");
    }

    public String manageClient(String clientId, String status) {
        return authed("manageClient", "client_id", clientId, "status", status);
    }

    /**
     * The server's message for the change, shown as it is.
     */
    public String updateValidity(String validity, String clientUserName) {
        return message(authed("updateValidity", "expiry", validity, "client_username", clientUserName));
    }

    public String updatePassword(String password, String clientUserName) {
        return message(authed("updatePassword", "password", password, "client_username", clientUserName));
    }

    public String transferCredit(String clientId, String numberOfSms, String route, String type, String pricePerSms, String description) {
        return authed("transferCredit", "client_id", clientId, "sms", numberOfSms, "route", route, "type", type,
                "price", pricePerSms, "description", description);
    }

    public String addClient(String fullName, String userName, String email, String countryCode, String mobile,
                            String companyName, String industry, String expiry) {
        return authed("addClient", "full_name", fullName, "username", userName, "email", email, "country_code", countryCode,
                "mobile", mobile, "company", companyName, "industry", industry, "expiry", expiry);
    }

    /**
     * Returns the msg field of a JSON object reply, or the body itself when it is not JSON or has
     * no msg; null passes straight through. Example: {"msg":"Updated"} gives "Updated", while a
     * plain-text body is returned unchanged.
     */
    private static String message(String response) {
        if (response == null) return null;
        try {
            return new JSONObject(response).getString("msg");
        } catch (JSONException e) {
            return response;
        }
    }

    private String authed(String action, String... params) {
        // The token pair is placed first, so every authed request starts with authkey; if Prefs
        // holds no token (null), form drops the pair and the request goes without it.
        String[] all = new String[params.length + 2];
        all[0] = "authkey";
        all[1] = Prefs.getToken(context);
        System.arraycopy(params, 0, all, 2, params.length);
        return post(action, all);
    }

    /**
     * params alternates name, value; an odd count would read past the end and throw
     * ArrayIndexOutOfBoundsException. Only values are encoded, names are written as given.
     * Example: ("a", "x y", "b", null, "c", "1") gives a=x+y&c=1.
     */
    private static String form(String... params) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    /**
     * Posts the name/value pairs (null values left out) as a form to https://host/api/action.
     */
    private static String post(String action, String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + getHostUrl() + "/api/" + action).openConnection();
            // 15 seconds to connect and 30 to read; running past either throws
            // SocketTimeoutException, an IOException, so the call returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form(params).getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws an IOException for HTTP error statuses, so a 4xx or 5xx reply
            // also ends as null rather than as its body.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            AnalyticsLogsHelper.getInstance().crashesDetect(e);
            return null;
        }
    }
}
