/*
 * Replacement for the app's backend and for the OTP service, which cannot be had here. It keeps
 * real state in memory, seeded from seed.json beside this folder, and does the work of each call
 * (see README). What the real services would send to a phone (codes, links, SMS) is printed on
 * the console, which stands in for the phone. It speaks HTTPS with the self-signed certificate
 * in stubs/server/server.p12 (password changeit).
 *
 * Run: java backend.ReplacementServer [port], or -Dserver.port (the README gives the Maven command)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's API calls over HTTPS on the loopback address, working on one JSON state that
 * is loaded from seed.json when the server is built and then changed in place; nothing is written
 * back to the file. Every request goes through the synchronized handle, which routes by path to
 * the upload parser, the spreadsheet lookup, the OTP actions or api, and api passes any action it
 * does not handle itself to companyApi, which first resolves the company from the authkey. Several
 * flows depend on call order and on in-memory maps kept between calls: sendMagicLink before
 * verifyUserCode, isMobileNumberExist plus OTP send and verify before conformOTPGetDetails, and
 * fileUpload before fileUploadResponse. Text meant for a phone or mailbox goes through phone,
 * which records it in sent and prints it.
 */
public class ReplacementServer {
    /**
     * Overridable with -Dserver.dir; a relative default resolves against the working directory,
     * and both seed.json and server.p12 are read from here.
     */
    static final String DIR = System.getProperty("server.dir", "stubs/server");
    /**
     * Every stored timestamp uses this zero-padded pattern, so plain string comparison orders them
     * in time; status, deleteScheduled and summary compare such strings directly with now().
     */
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    private final HttpsServer server;
    /**
     * One counter gives ids to new groups, contacts and clients alike, so ids made within one run
     * never repeat; it restarts at 9000 on each start.
     */
    private int nextId = 9000;
    /** session id -> username */
    private final Map<String, String> sessions = new HashMap<>();
    /** email -> pending magic-link code */
    private final Map<String, String> magicCodes = new HashMap<>();
    /** token from isMobileNumberExist -> mobile */
    private final Map<String, String> mobileTokens = new HashMap<>();
    /** mobile -> OTP sent */
    private final Map<String, String> otps = new HashMap<>();
    /**
     * Filled by a successful OTP verify and emptied by conformOTPGetDetails, so one verification
     * allows one sign-in.
     */
    private final Set<String> verifiedMobiles = new HashSet<>();
    /** uploaded file name -> content */
    private final Map<String, String> uploads = new HashMap<>();
    /**
     * Grows with every phone call and is never cleared for the life of the server.
     */
    private final List<String> sent = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // Port comes from the first argument, else the server.port property, else 8443; a
        // non-numeric value ends startup with NumberFormatException.
        ReplacementServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8443")));
        System.out.println("Replacement server on https://127.0.0.1:" + server.port() + " (api.host=127.0.0.1:" + server.port() + ")");
    }

    /**
     * Starts a server with a fresh copy of the seed data; port 0 takes a free one.
     */
    public static ReplacementServer start(int port) throws Exception {
        // The constructor already starts serving, so the caller receives a server that is running.
        return new ReplacementServer(port);
    }

    private ReplacementServer(int port) throws Exception {
        // Each instance parses its own copy of the seed, so two servers started in one JVM never
        // share state.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(DIR, "server.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Passing null trust managers and a null random source selects the defaults; only the
        // server's own key is configured.
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // A single root context receives every path, and handle dispatches on it.
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        // Reports the port actually bound, which is how a caller learns the port chosen after
        // start(0).
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The live state, for a look at what a call changed. */
    public JSONObject data() {
        // Returns the very object the handlers mutate, so a caller sees each change and any edit
        // made through it changes what later calls see.
        return data;
    }

    /**
     * Synchronized because every handler reads and writes data, the maps and nextId with no other
     * locking; requests are therefore served one at a time.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Object reply;
        int status = 200;
        try {
            if (path.equals("/api/fileUpload.php")) {
                // Parameters for the upload come only from the query string, since the body holds
                // the multipart file.
                reply = fileUpload(query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.equals("/spreadsheets")) {
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                // The token after "GoogleLogin auth=" is the key into the seed's spreadsheets
                // object; an unknown token gets 401 with a plain-text reply.
                JSONArray sheets = data.getJSONObject("spreadsheets").optJSONArray(auth.replace("GoogleLogin auth=", ""));
                if (sheets == null) status = 401;
                reply = sheets == null ? "unknown account" : sheets;
            } else if (path.startsWith("/otp/")) {
                // The path after "/otp/" names the action, so "/otp/verify" gives "verify"; only
                // form fields from the body are read.
                reply = otp(path.substring(5), query(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/api/")) {
                Map<String, String> params = query(new String(body, StandardCharsets.UTF_8));
                // Query parameters are applied after the body's, so a name present in both takes
                // the query value.
                params.putAll(query(exchange.getRequestURI().getRawQuery()));
                // The Host header is passed along for getViewMoreUrl, which builds its link from
                // it.
                reply = api(path.substring(5), params, exchange.getRequestHeaders().getFirst("Host"));
            } else {
                status = 404;
                reply = "not found";
            }
        } catch (JSONException | RuntimeException e) {
            // A missing parameter, an unparsable number or absent seed data lands here; the status
            // is left as it was, normally 200, so clients read the error from the msgType field of
            // the body.
            reply = "{\"msgType\":\"error\",\"msg\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        // Only 200 replies are marked JSON; the 401 and 404 texts are plain.
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- sign-in (no auth key)

    private Object api(String action, Map<String, String> p, String host) throws JSONException {
        // These actions sign a user in and need no auth key; every other action falls through to
        // companyApi.
        switch (action) {
            case "loginUser": {
                JSONObject user = userBy("username", p.get("username"));
                // An unknown username and a wrong password give the same reply, valid "0".
                if (user == null || !user.getString("password").equals(p.get("password"))) {
                    return new JSONObject().put("valid", "0");
                }
                JSONArray companies = companiesOf(user);
                // The auth key returned is that of the user's first company; a user with no
                // companies makes getJSONObject(0) throw, which handle turns into an error reply.
                return new JSONObject().put("valid", "1").put("authKey", companies.getJSONObject(0).getString("authkey"))
                        .put("id", session(user)).put("msg", companies);
            }
            case "sendMagicLink": {
                String email = p.getOrDefault("email", "");
                if (userBy("email", email) == null) return error("msg_type", "This email is not registered");
                // A new request for the same email replaces any earlier pending code.
                String code = digits(6);
                magicCodes.put(email, code);
                phone(email, "Your login code is " + code + " or open msg91://action_layer.php?a=login&token="
                        + md5(email + "_" + code) + "&email=" + email + "&password=" + code);
                return new JSONObject().put("msg_type", "success").put("msg", "Magic link sent to " + email);
            }
            case "verifyUserCode": {
                String email = p.getOrDefault("email", "");
                String code = magicCodes.get(email);
                // Code and token must both match; the code is removed only on success, so a wrong
                // attempt leaves it usable.
                if (code == null || !code.equals(p.get("code")) || !md5(email + "_" + code).equals(p.get("token"))) {
                    return error("msg_type", "Invalid or expired code");
                }
                magicCodes.remove(email);
                return signedIn(userBy("email", email), "msg");
            }
            case "googleLogin": {
                // The seed's google_tokens maps a token to an email; an unknown or missing token
                // gives null and the not-registered reply.
                String email = data.getJSONObject("google_tokens").optString(p.getOrDefault("token", ""), null);
                JSONObject user = email == null ? null : userBy("email", email);
                return user == null ? error("msg_type", "This Google account is not registered") : signedIn(user, "msg");
            }
            case "isMobileNumberExist": {
                if (userBy("mobile", p.get("mobile")) == null) return error("msg_type", "Mobile number doesn't Exist");
                // The 12-digit token ties this request to the mobile; conformOTPGetDetails accepts
                // only the same pair.
                String token = digits(12);
                mobileTokens.put(token, p.get("mobile"));
                return new JSONObject().put("msg_type", "success").put("token", token);
            }
            case "conformOTPGetDetails": {
                String mobile = p.get("mobile");
                // Needs the token to map to this exact mobile and the mobile to have passed OTP
                // verify; both are consumed below, so each sign-in needs a fresh token and a fresh
                // verification.
                if (mobile == null || !mobile.equals(mobileTokens.get(p.get("token"))) || !verifiedMobiles.contains(mobile)) {
                    return error("msg_type", "Mobile number is not verified");
                }
                mobileTokens.remove(p.get("token"));
                verifiedMobiles.remove(mobile);
                // Unlike the other sign-ins, this one returns the company list under company_list
                // rather than msg.
                return signedIn(userBy("mobile", mobile), "company_list");
            }
            default:
                return companyApi(action, p, host);
        }
    }

    private JSONObject signedIn(JSONObject user, String listKey) throws JSONException {
        // Each call opens a new session id and stamps the user's lastLogin.
        return new JSONObject().put("msg_type", "success").put("id", session(user)).put(listKey, companiesOf(user));
    }

    // ---------------------------------------------------------------- OTP service

    private JSONObject otp(String action, Map<String, String> p) throws JSONException {
        // A missing mobile defaults to the empty string, so it still keys the maps rather than
        // failing.
        String mobile = p.getOrDefault("mobile", "");
        switch (action) {
            case "send": {
                // Length defaults to 4 digits; a non-numeric otp_length throws and becomes an
                // error reply. The ##OTP## placeholder in the message is replaced by the code, and
                // with no message the SMS text is the code alone.
                String code = digits(Integer.parseInt(p.getOrDefault("otp_length", "4")));
                otps.put(mobile, code);
                phone("+" + mobile, "SMS from " + p.get("sender") + ": " + p.getOrDefault("message", "##OTP##").replace("##OTP##", code));
                return new JSONObject().put("type", "success").put("message", "OTP sent to +" + mobile);
            }
            case "verify":
                // A wrong code leaves the stored OTP in place, so the user may retry or ask for a
                // resend.
                if (otps.containsKey(mobile) && otps.get(mobile).equals(p.get("otp"))) {
                    otps.remove(mobile);
                    verifiedMobiles.add(mobile);
                    return new JSONObject().put("type", "success").put("message", "Number verified");
                }
                return new JSONObject().put("type", "error").put("message", "OTP not match");
            case "retry":
                if (!otps.containsKey(mobile)) return new JSONObject().put("type", "error").put("message", "No OTP to resend");
                // Resending repeats the stored code rather than making a new one; retrytype only
                // changes the wording.
                phone("+" + mobile, p.get("retrytype") + " call: your code is " + otps.get(mobile));
                return new JSONObject().put("type", "success").put("message", "Code resent by " + p.get("retrytype"));
            default:
                return new JSONObject().put("type", "error").put("message", "Unknown action");
        }
    }

    // ---------------------------------------------------------------- calls with an auth key

    private Object companyApi(String action, Map<String, String> p, String host) throws JSONException {
        // The authkey match is case-insensitive because find uses equalsIgnoreCase; the owner
        // lookup throws if no user lists the company.
        JSONObject company = find(data.getJSONArray("companies"), "authkey", p.get("authkey"));
        if (company == null) return error("msgType", "Invalid authkey");
        JSONObject user = ownerOf(company);
        switch (action) {
            case "getAuthkey": {
                String id = p.getOrDefault("company_id", "");
                // An empty company_id returns the current company's key; any other id must belong
                // to one of the owner's companies.
                JSONObject chosen = id.isEmpty() ? company : find(companiesOf(user), "company_id", id);
                return chosen == null ? error("msgType", "Unknown company") : new JSONObject().put("authKey", chosen.getString("authkey"));
            }
            case "getUserDetails":
                return userDetails(user, company);
            case "getClientList": {
                JSONArray clients = new JSONArray();
                JSONArray all = company.getJSONArray("clients");
                for (int i = 0; i < all.length(); i++) {
                    // The round trip through a string makes a copy, so removing the password
                    // affects only the reply and not the stored client.
                    JSONObject client = new JSONObject(all.getJSONObject(i).toString());
                    client.remove("password");
                    clients.put(client);
                }
                return clients;
            }
            case "getGroupList": {
                JSONArray groups = company.getJSONArray("groups");
                // A company with no groups gets an error object instead of an empty array.
                if (groups.length() == 0) return error("msgType", "No phonebook groups");
                JSONArray list = new JSONArray();
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject g = groups.getJSONObject(i);
                    list.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("count", g.getJSONArray("contacts").length()));
                }
                return list;
            }
            case "getContactList": {
                JSONObject group = find(company.getJSONArray("groups"), "id", p.get("group_id"));
                if (group == null) return error("msgType", "Unknown group");
                JSONArray contacts = group.getJSONArray("contacts");
                // Without limit every contact is listed; a limit of 0 or less lists none, and a
                // non-numeric one throws.
                int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : contacts.length();
                JSONArray list = new JSONArray();
                for (int i = 0; i < contacts.length() && i < limit; i++) list.put(contacts.get(i));
                return list;
            }
            case "fetchSenderIdSettings":
                return company.getJSONObject("sender");
            case "getUserBalance": {
                JSONArray list = new JSONArray();
                JSONObject balances = company.getJSONObject("balances");
                for (Iterator<String> routes = balances.keys(); routes.hasNext(); ) {
                    String route = routes.next();
                    // English locale keeps the dot as decimal separator; a balance of 12.5 is sent
                    // as "12.50".
                    list.put(new JSONObject().put("route", route).put("balance", String.format(Locale.ENGLISH, "%.2f", balances.getDouble(route))).put("type", "SMS"));
                }
                return list;
            }
            case "executiveSummary":
                return summary(company, p.get("from"), p.get("to"));
            case "getMessageReport": {
                JSONObject message = find(company.getJSONArray("messages"), "request_id", p.get("request_id"));
                // An unknown request id is answered under failedApi, not msgType.
                if (message == null) return new JSONObject().put("failedApi", new JSONObject().put("reason", "No such request"));
                return report(message);
            }
            case "deleteScheduledMessage":
                return deleteScheduled(company, p.get("request_id"));
            case "sendSMS":
                return sendSms(company, p);
            case "addGroup": {
                String name = p.getOrDefault("group_name", "").trim();
                // The name is trimmed, and since find ignores case, "Friends" and "friends" count
                // as the same group.
                if (name.isEmpty() || find(company.getJSONArray("groups"), "name", name) != null) {
                    return new JSONObject().put("msg", name.isEmpty() ? "Group name is required" : "Group already exists");
                }
                JSONObject group = newGroup(company, name);
                return new JSONObject().put("grpId", group.getString("id")).put("grpName", name).put("msg", "Group created");
            }
            case "deleteGroup": {
                JSONArray groups = company.getJSONArray("groups");
                int index = indexOf(groups, "id", p.get("group_id"));
                if (index < 0) return error("msgType", "Unknown group");
                groups.remove(index);
                return new JSONObject().put("msgType", "success").put("msg", "Group deleted");
            }
            case "addGroupAndroid": {
                JSONObject group = find(company.getJSONArray("groups"), "name", "My Android");
                // Get-or-create: repeated calls return the same "My Android" group.
                if (group == null) group = newGroup(company, "My Android");
                return new JSONObject().put("grpId", group.getString("id"));
            }
            case "addContact": {
                JSONObject group = find(company.getJSONArray("groups"), "id", p.get("group_id"));
                // Non-digits are stripped first, so "+91 98765-43210" becomes "919876543210" (12
                // digits) and is accepted; fewer than 10 digits is rejected, checked after the
                // group.
                String number = p.getOrDefault("number", "").replaceAll("[^0-9]", "");
                if (group == null) return error("msg_type", "Unknown group");
                if (number.length() < 10) return error("msg_type", "Invalid mobile number");
                addContact(group, p.getOrDefault("name", ""), number);
                return new JSONObject().put("msg_type", "success").put("msg", "Contact added");
            }
            case "deleteContact": {
                JSONArray groups = company.getJSONArray("groups");
                // Every group is searched and only the first contact with that id is removed.
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray contacts = groups.getJSONObject(i).getJSONArray("contacts");
                    int index = indexOf(contacts, "contactid", p.get("contact_id"));
                    if (index >= 0) {
                        contacts.remove(index);
                        return new JSONObject().put("msgType", "success").put("msg", "Contact deleted");
                    }
                }
                return error("msgType", "Unknown contact");
            }
            case "fileUploadResponse":
                // Importing consumes the upload, so each uploaded name can be imported once.
                return importCsv(company, p.get("group_id"), p.get("filename"));
            case "getViewMoreUrl":
                // The link is the request's Host header followed by the path, with no scheme in
                // front.
                return new JSONObject().put("message", host + "/sso/buy?company=" + company.getString("company_uniname"));
            case "requestBalance": {
                // A request is only recorded with the current time; no balance changes.
                company.getJSONArray("balance_requests").put(new JSONObject().put("route", p.get("route")).put("amount", p.get("amount")).put("date", now()));
                return new JSONObject().put("msgType", "success").put("msg", "Request sent");
            }
            case "transactionalPurchase":
                return company.getJSONArray("transactions");
            case "manageClient": {
                JSONObject client = find(company.getJSONArray("clients"), "user_pid", p.get("client_id"));
                String status = p.getOrDefault("status", "");
                // Status "1" enables the client and "2" disables it; any other value is refused.
                if (client == null || !(status.equals("1") || status.equals("2"))) return error("msgType", "Unknown client or status");
                client.put("user_status", status);
                return new JSONObject().put("msgType", "success").put("msg", status.equals("1") ? "Client enabled" : "Client disabled");
            }
            case "updateValidity": {
                JSONObject client = find(company.getJSONArray("clients"), "user_uname", p.get("client_username"));
                if (client == null) return error("msgType", "Unknown client");
                String expiry = p.getOrDefault("expiry", "");
                try {
                    SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH);
                    // Non-lenient parsing refuses an impossible day or month instead of rolling it
                    // over; the date must also be later than now, so today at midnight fails. The
                    // string is stored as given.
                    format.setLenient(false);
                    if (!format.parse(expiry).after(new Date())) return error("msgType", "Validity must be a date after today");
                } catch (ParseException e) {
                    return error("msgType", "Validity must be a date (M/d/yyyy)");
                }
                client.put("expiry", expiry);
                return new JSONObject().put("msgType", "success").put("msg", "Validity updated to " + expiry);
            }
            case "updatePassword": {
                JSONObject client = find(company.getJSONArray("clients"), "user_uname", p.get("client_username"));
                if (client == null) return error("msgType", "Unknown client");
                // Checked against the missing-as-empty value, so an absent password fails the
                // length rule; the new one is stored as plain text in the client record.
                if (p.getOrDefault("password", "").length() < 6) return error("msgType", "Password must have at least 6 characters");
                client.put("password", p.get("password"));
                return new JSONObject().put("msgType", "success").put("msg", "Password updated");
            }
            case "transferCredit":
                return transferCredit(company, p);
            case "addClient":
                return addClient(company, p);
            default:
                return error("msgType", "Unknown action " + action);
        }
    }

    private JSONObject userDetails(JSONObject user, JSONObject company) throws JSONException {
        // The reseller block and balances for routes "1" and "4" must exist or a JSONException
        // becomes an error reply; the manager fields are added only when present.
        JSONObject reseller = company.getJSONObject("reseller");
        JSONObject details = new JSONObject().put("user_fname", user.getString("fname")).put("user_lname", user.getString("lname"))
                .put("user_mobno", user.getString("mobile")).put("user_email", user.getString("email"))
                .put("user_country_code", user.getString("country_code")).put("routes", company.getJSONArray("routes"))
                .put("resName", reseller.getString("name")).put("resMobileNo", reseller.getString("mobile")).put("resEmail", reseller.getString("email"));
        JSONObject manager = company.optJSONObject("manager");
        if (manager != null) {
            details.put("accMngName", manager.getString("name")).put("accMngMobileNo", manager.getString("mobile")).put("accMngEmail", manager.getString("email"));
        }
        JSONObject balances = company.getJSONObject("balances");
        return details.put("route_1", String.format(Locale.ENGLISH, "%.2f", balances.getDouble("1")))
                .put("route_4", String.format(Locale.ENGLISH, "%.2f", balances.getDouble("4")))
                .put("user_type", company.getString("user_type")).put("lastLogin", user.getString("lastLogin"));
    }

    // ---------------------------------------------------------------- messages

    /**
     * Sends now or schedules: recipients are the numbers and the contacts of the groups; each
     * costs one credit per 160 characters (70 with unicode) of the route's balance.
     */
    private JSONObject sendSms(JSONObject company, Map<String, String> p) throws JSONException {
        JSONArray recipients = new JSONArray();
        // Numbers are comma-separated and stripped to digits; duplicates are kept, so a number
        // listed twice or also in a group is charged and sent twice.
        for (String number : p.getOrDefault("mobiles", "").split(",")) {
            if (!number.trim().isEmpty()) recipients.put(number.trim().replaceAll("[^0-9]", ""));
        }
        for (String groupId : p.getOrDefault("group_id", "").split(",")) {
            JSONObject group = find(company.getJSONArray("groups"), "id", groupId.trim());
            // Unknown group ids are skipped without error.
            if (group == null) continue;
            JSONArray contacts = group.getJSONArray("contacts");
            for (int i = 0; i < contacts.length(); i++) recipients.put(contacts.getJSONObject(i).getString("number"));
        }
        String text = p.getOrDefault("message", "");
        String route = p.getOrDefault("route", "");
        // Checks run in order: recipients, text, route, schedule, balance; the first failure is
        // the reply and nothing is charged.
        if (recipients.length() == 0) return new JSONObject().put("type", "error").put("message", "No recipients");
        if (text.isEmpty()) return new JSONObject().put("type", "error").put("message", "Message is empty");
        JSONObject balances = company.getJSONObject("balances");
        if (!balances.has(route)) return new JSONObject().put("type", "error").put("message", "Unknown route");
        String schedule = null;
        if (p.get("schtime") != null && !p.get("schtime").isEmpty()) {
            try {
                // The pattern accepts a one-digit day or hour; the time is rewritten in DATE_TIME
                // form so status can compare it as a string, and a time already past is refused.
                Date at = new SimpleDateFormat("yyyy-MM-d H:mm:ss", Locale.ENGLISH).parse(p.get("schtime"));
                if (at.before(new Date())) return new JSONObject().put("type", "error").put("message", "Schedule time is in the past");
                schedule = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(at);
            } catch (ParseException e) {
                return new JSONObject().put("type", "error").put("message", "Bad schedule time");
            }
        }
        int perPart = "1".equals(p.get("unicode")) ? 70 : 160;
        // Parts are rounded up: 200 plain characters give (200+159)/160 = 2 parts, so 3 recipients
        // cost 6 credits; with unicode, (200+69)/70 = 3 parts cost 9.
        int credits = recipients.length() * ((text.length() + perPart - 1) / perPart);
        if (balances.getDouble(route) < credits) return new JSONObject().put("type", "error").put("message", "Insufficient balance");
        // Scheduled messages are charged now as well; deleteScheduled refunds them.
        balances.put(route, balances.getDouble(route) - credits);
        // The mask clears the sign bit, so the hex id is never negative.
        String requestId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        company.getJSONArray("messages").put(new JSONObject().put("request_id", requestId).put("recipients", recipients)
                .put("message", text).put("sender", p.get("sender")).put("route", route).put("credits", credits)
                .put("campaign", p.get("campaign")).put("flash", p.get("flash")).put("time", now()).put("schedule", schedule));
        if (schedule == null) {
            // Only immediate sends reach phone; scheduled messages are stored but never printed
            // later.
            for (int i = 0; i < recipients.length(); i++) phone("+" + recipients.getString(i), "SMS from " + p.get("sender") + ": " + text);
        }
        return new JSONObject().put("type", "success").put("message", requestId);
    }

    private String status(JSONObject message, String number) throws JSONException {
        // A null schedule becomes "", which sorts before any time, so unscheduled messages are
        // never Pending. After that, the ndnc and blocked lists are matched exactly, and any other
        // number of 10 to 13 digits counts as Delivered, e.g. "9876543210", while "12345" is
        // Failed.
        if ((message.isNull("schedule") ? "" : message.getString("schedule")).compareTo(now()) > 0) return "Pending";
        if (contains(data.getJSONArray("ndnc"), number)) return "NDNC Number";
        if (contains(data.getJSONArray("blocked"), number)) return "Blocked";
        return number.length() >= 10 && number.length() <= 13 ? "Delivered" : "Failed";
    }

    /** Counts of the message's recipients by delivery status. */
    private JSONObject report(JSONObject message) throws JSONException {
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Every status keeps its key even at zero, in this order; status only yields keys from
        // this list, so counts.get never returns null.
        for (String key : new String[]{"Delivered", "Failed", "Pending", "Report Pending", "NDNC Number", "Blocked", "Rejected"}) counts.put(key, 0);
        JSONArray recipients = message.getJSONArray("recipients");
        for (int i = 0; i < recipients.length(); i++) {
            String status = status(message, recipients.getString(i));
            counts.put(status, counts.get(status) + 1);
        }
        JSONObject report = new JSONObject().put("total", recipients.length());
        for (Map.Entry<String, Integer> count : counts.entrySet()) report.put(count.getKey(), count.getValue());
        return report;
    }

    /** Messages sent on the days from..to (either order): recipients by outcome. */
    private JSONObject summary(JSONObject company, String from, String to) throws JSONException {
        // The string comparison assumes both bounds use the yyyy-MM-dd form of the first 10
        // characters of a stored time; a missing bound throws and becomes an error reply.
        if (from.compareTo(to) > 0) {
            String swap = from;
            from = to;
            to = swap;
        }
        int total = 0, delivered = 0, failed = 0, ndnc = 0;
        JSONArray messages = company.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            String day = message.getString("time").substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            JSONArray recipients = message.getJSONArray("recipients");
            for (int j = 0; j < recipients.length(); j++) {
                String status = status(message, recipients.getString(j));
                total++;
                if (status.equals("Delivered")) delivered++;
                else if (status.equals("Failed")) failed++;
                else if (status.equals("NDNC Number")) ndnc++;
            }
        }
        // Total is null when no recipient falls in range; other counts the Pending and Blocked
        // recipients, which have no field of their own.
        return new JSONObject().put("total", total == 0 ? JSONObject.NULL : total).put("delivered", delivered)
                .put("failed", failed).put("other", total - delivered - failed - ndnc).put("ndnc", ndnc);
    }

    private JSONObject deleteScheduled(JSONObject company, String requestId) throws JSONException {
        JSONArray messages = company.getJSONArray("messages");
        int index = indexOf(messages, "request_id", requestId);
        if (index < 0) return error("msgType", "No such request");
        JSONObject message = messages.getJSONObject(index);
        // Only a message scheduled later than now can be deleted; its credits go back to the route
        // it was charged on.
        if ((message.isNull("schedule") ? "" : message.getString("schedule")).compareTo(now()) <= 0) return error("msgType", "The message has been sent");
        messages.remove(index);
        JSONObject balances = company.getJSONObject("balances");
        balances.put(message.getString("route"), balances.getDouble(message.getString("route")) + message.getInt("credits"));
        return new JSONObject().put("msgType", "success").put("msg", "Scheduled message deleted");
    }

    // ---------------------------------------------------------------- phonebook

    private JSONObject newGroup(JSONObject company, String name) throws JSONException {
        // Ids are strings taken from the shared counter.
        JSONObject group = new JSONObject().put("id", String.valueOf(nextId++)).put("name", name).put("contacts", new JSONArray());
        company.getJSONArray("groups").put(group);
        return group;
    }

    private void addContact(JSONObject group, String name, String number) throws JSONException {
        group.getJSONArray("contacts").put(new JSONObject().put("contactid", String.valueOf(nextId++)).put("name", name).put("number", number));
    }

    private JSONObject fileUpload(Map<String, String> query, String contentType, byte[] body) throws JSONException {
        if (find(data.getJSONArray("companies"), "authkey", query.get("authkey")) == null) return error("msgType", "Invalid authkey");
        String text = new String(body, StandardCharsets.UTF_8);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : text.split(boundary)) {
            // The form field name comes from the query's name parameter, defaulting to "file2";
            // only the first matching part is stored.
            if (!part.contains("name=\"" + query.getOrDefault("name", "file2") + "\"")) continue;
            // The content starts after the blank line that ends the part's headers, and the CRLF
            // before the next boundary is trimmed.
            String content = part.substring(part.indexOf("\r\n\r\n") + 4);
            // The stored name is prefixed with the current milliseconds; the client must pass this
            // exact name to fileUploadResponse.
            String name = System.currentTimeMillis() + "_" + query.getOrDefault("filename", "upload.csv");
            uploads.put(name, content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
            return new JSONObject().put("msg", name).put("filename", name);
        }
        return error("msgType", "No file");
    }

    /** Imports name,number rows (after the header) of an uploaded CSV into the group. */
    private JSONObject importCsv(JSONObject company, String groupId, String fileName) throws JSONException {
        JSONObject group = find(company.getJSONArray("groups"), "id", groupId);
        // The upload is removed before the group check, so a call with an unknown group still uses
        // up the file.
        String csv = uploads.remove(fileName);
        if (group == null || csv == null) return error("msgType", "Unknown group or file");
        String[] lines = csv.split("\r?\n");
        int imported = 0;
        for (int i = 1; i < lines.length; i++) {
            // Rows are expected as quoted fields: "Ann","98765 43210" splits into "Ann and 98765
            // 43210", giving number 9876543210 and, once the leading quote is dropped, name Ann;
            // rows with one cell or under 10 digits are skipped.
            String[] cells = lines[i].split("\",\"");
            if (cells.length < 2) continue;
            String number = cells[1].replaceAll("[^0-9]", "");
            if (number.length() < 10) continue;
            addContact(group, cells[0].replaceAll("^\"", "").replace("\"\"", "\""), number);
            imported++;
        }
        return new JSONObject().put("msgType", "success").put("msg", imported + " contacts imported");
    }

    // ---------------------------------------------------------------- clients

    /** type 1 moves credits from the reseller to the client, type 2 back. */
    private JSONObject transferCredit(JSONObject company, Map<String, String> p) throws JSONException {
        JSONObject client = find(company.getJSONArray("clients"), "user_pid", p.get("client_id"));
        String route = p.getOrDefault("route", "");
        // A client's balance per route is stored under route plus "_bal", e.g. "4_bal" for route
        // 4.
        String key = route + "_bal";
        if (client == null || !client.has(key)) return error("msgType", "Unknown client or route");
        int sms;
        double price;
        try {
            sms = Integer.parseInt(p.getOrDefault("sms", ""));
            price = Double.parseDouble(p.getOrDefault("price", ""));
        } catch (NumberFormatException e) {
            return error("msgType", "Number of SMS and price must be numbers");
        }
        // Only the SMS count must be positive; price is used as given for the recorded amount.
        if (sms <= 0) return error("msgType", "Number of SMS must be positive");
        JSONObject balances = company.getJSONObject("balances");
        // Type "1" moves credits to the client, any other type takes them back: with 100 company
        // credits and sms 30, type 1 leaves 70 and adds 30 to the client.
        boolean add = "1".equals(p.get("type"));
        double from = add ? balances.getDouble(route) : client.getDouble(key);
        if (from < sms) return error("msgType", add ? "Insufficient balance" : "The client has fewer credits");
        balances.put(route, balances.getDouble(route) + (add ? -sms : sms));
        // The client balance is kept as a string of a whole number; any fraction is dropped by the
        // cast.
        client.put(key, String.valueOf((long) (client.getDouble(key) + (add ? sms : -sms))));
        company.getJSONArray("transactions").put(new JSONObject().put("trans_date", now())
                .put("From", add ? company.getString("company_uniname") : client.getString("user_uname"))
                .put("to", add ? client.getString("user_uname") : company.getString("company_uniname"))
                .put("trans_sms", String.valueOf(add ? sms : -sms)).put("amount", String.format(Locale.ENGLISH, "%.2f", sms * price))
                .put("price", String.valueOf(price)).put("route", route).put("trans_type", add ? "Add" : "Reduce")
                .put("description", p.getOrDefault("description", "")));
        return new JSONObject().put("msgType", "success").put("msg", (add ? "Transferred " : "Withdrawn ") + sms + " SMS")
                .put("userBalance", client.getString(key));
    }

    private JSONObject addClient(JSONObject company, Map<String, String> p) throws JSONException {
        JSONObject errors = new JSONObject();
        for (String field : new String[]{"full_name", "username", "email", "country_code", "mobile", "company", "expiry"}) {
            if (p.getOrDefault(field, "").trim().isEmpty()) errors.put(field, field.replace('_', ' ') + " is required");
        }
        // The duplicate-username check runs only when no field is missing, so one reply carries
        // either missing-field errors or the duplicate error.
        if (errors.length() == 0 && find(company.getJSONArray("clients"), "user_uname", p.get("username")) != null) {
            errors.put("user_uname", "Username exists");
        }
        if (errors.length() > 0) return new JSONObject().put("msg_type", "error").put("msg_arr", errors);
        // The full name splits once on whitespace: "Ann Marie Lee" gives first name Ann and last
        // name "Marie Lee".
        String[] names = p.get("full_name").trim().split("\\s+", 2);
        // A new client starts enabled (status "1"), type "4", with zero balances on routes 1 and
        // 4; the mobile is country code and number joined.
        company.getJSONArray("clients").put(new JSONObject().put("user_pid", String.valueOf(nextId++)).put("user_status", "1")
                .put("user_type", "4").put("user_fname", names[0]).put("user_lname", names.length > 1 ? names[1] : "")
                .put("user_uname", p.get("username")).put("user_mobno", p.get("country_code") + p.get("mobile"))
                .put("user_email", p.get("email")).put("user_date", now()).put("1_bal", "0").put("4_bal", "0")
                .put("user_company", p.get("company")).put("user_industry", p.getOrDefault("industry", ""))
                .put("user_address", "").put("user_country", "").put("expiry", p.get("expiry")));
        return new JSONObject().put("msg_type", "success").put("msg_arr", new JSONObject());
    }

    // ---------------------------------------------------------------- helpers

    private JSONArray companiesOf(JSONObject user) throws JSONException {
        JSONArray ids = user.getJSONArray("companies");
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            // Every id in the user's list must name an existing company; otherwise c is null and
            // the call fails into an error reply.
            JSONObject c = find(data.getJSONArray("companies"), "company_id", ids.getString(i));
            list.put(new JSONObject().put("company_id", c.getString("company_id")).put("company_name", c.getString("company_name"))
                    .put("company_email", c.getString("company_email")).put("company_uniname", c.getString("company_uniname"))
                    .put("comp_type", c.getString("comp_type")).put("comp_prv", c.getString("comp_prv")).put("authkey", c.getString("authkey")));
        }
        return list;
    }

    /**
     * Returns the first user whose companies list holds this company's id, matched exactly.
     */
    private JSONObject ownerOf(JSONObject company) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (contains(users.getJSONObject(i).getJSONArray("companies"), company.getString("company_id"))) return users.getJSONObject(i);
        }
        throw new JSONException("company without user");
    }

    private JSONObject userBy(String key, String value) throws JSONException {
        return find(data.getJSONArray("users"), key, value);
    }

    /**
     * Each call makes a new 16-digit id, maps it to the username and stamps lastLogin with now().
     */
    private String session(JSONObject user) throws JSONException {
        String id = digits(16);
        sessions.put(id, user.getString("username"));
        user.put("lastLogin", now());
        return id;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        int index = indexOf(array, key, value);
        return index < 0 ? null : array.getJSONObject(index);
    }

    private static int indexOf(JSONArray array, String key, String value) throws JSONException {
        // A null value never matches; matching ignores case, and an empty value matches the first
        // element lacking the key, since optString then gives "".
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equalsIgnoreCase(array.getJSONObject(i).optString(key))) return i;
        }
        return -1;
    }

    /**
     * Unlike indexOf, this comparison is exact and case-sensitive.
     */
    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    /**
     * Callers pick msg_type or msgType because the actions answer under different keys.
     */
    private static JSONObject error(String typeKey, String message) throws JSONException {
        return new JSONObject().put(typeKey, "error").put("msg", message);
    }

    private String digits(int length) {
        StringBuilder s = new StringBuilder();
        // Each digit comes from SecureRandom, and leading zeros are kept since the result is a
        // string.
        for (int i = 0; i < length; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private static String now() {
        // Formatted in the JVM's default time zone, the same one used by every comparison with
        // stored times.
        return new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(new Date());
    }

    /** The console stands in for the phone or mailbox that would receive this. */
    private void phone(String to, String text) {
        sent.add(text);
        System.out.println("[to " + to + "] " + text);
    }

    /** Everything sent to a phone or mailbox so far, oldest first. */
    public List<String> sent() {
        return sent;
    }

    static String md5(String s) {
        try {
            // %032x pads with leading zeros, so the result is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped, a later repeat of a name
            // overwrites the earlier value, and URLDecoder turns '+' into a space.
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads to end of stream; an empty body gives an empty array.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
