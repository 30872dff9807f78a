/*
 * Keeps the app's session, account, route, summary and company settings in one shared-preferences
 * file, offered as static getter and setter pairs that each take a Context. Every accessor first
 * calls getPrefs to open the same file, then either reads one key with a default or writes one key
 * through an editor finished with apply. With apply, a later read sees the new value at once while
 * the disk write completes in the background. Map and message values are turned into JSON text
 * with Gson before they are stored and parsed back when read. companyListSize reads the stored
 * company JSON and counts its entries; when there is exactly one, it also writes the user full
 * name and the selected company.
 */
package com.lanvemex.android.commonUtility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.dtos.MessageDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so no instance is needed; apart from the key names, all state lives in
 * the preferences file, not in fields.
 */
public class Prefs {

    /**
     * Key for the clear-data flag, whose getter defaults to true, so the flag reads true until
     * false is stored.
     */
    private final static String CLEAR_DATA = "clear_data";
    public static String PASSWORD = "password";
    public static String USER_NAME = "user_name";
    public static String SESSTION_ID = "session_id";
    private final static String Route1StartTime = "1_start_time";
    private final static String Route1EndTime = "1_end_time";
    public static String AUTH_TOKEN = "auth_token";
    public static String LIST_OF_COMPANIES = "list_of_companies";
    public static final String SELECTED_COMPANIEY = "selected_company";
    public static String BALANCE_JSON_ARRAY = "balance_array";

    /**
     * Every accessor goes through here, so every key lands in the same file named "mypref"; the
     * multi-process mode flag is passed on each open.
     */
    private static SharedPreferences getPrefs(Context mContext) {
        return mContext.getSharedPreferences("mypref", Context.MODE_MULTI_PROCESS);
    }

    public static HashMap<String, HashMap<String, String>> getDeliveryReport(Context mContext) {
        // With a null default, Gson's fromJson returns null, so a caller gets null rather than an
        // empty map when no report was ever stored.
        String mapOfMapJsonString = getPrefs(mContext).getString(MESSAGE_DELIVERY_REPORT, null);
        // The anonymous TypeToken subclass keeps the nested generic type that erasure would
        // otherwise lose, so Gson builds a HashMap of HashMaps rather than its own default map
        // type.
        Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
        }.getType();
        HashMap<String, HashMap<String, String>> mapOfMap = new Gson().fromJson(mapOfMapJsonString, type);
        return mapOfMap;
    }

    /**
     * Serialises the whole map and overwrites the stored text with no merge, so a caller must pass
     * the full report; a null map is written as the JSON text null, which reads back as null.
     */
    public static void setDeliveryReport(Context mContext, HashMap<String, HashMap<String, String>> value) {
        String myHashMap = new Gson().toJson(value);
        getPrefs(mContext).edit().putString(MESSAGE_DELIVERY_REPORT, myHashMap).apply();
    }

    /**
     * Same pattern as the delivery report but for a flat String-to-String map; returns null when
     * nothing has been stored.
     */
    public static HashMap<String, String> getMessageDraftList(Context mContext) {
        String hashMapJsonString = getPrefs(mContext).getString(MESSAGE_DRAFT_LIST, null);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> hashMap = new Gson().fromJson(hashMapJsonString, type);
        return hashMap;
    }

    public static void setMessageDraftList(Context mContext, HashMap<String, String> value) {
        String myHashMap = new Gson().toJson(value);
        getPrefs(mContext).edit().putString(MESSAGE_DRAFT_LIST, myHashMap).apply();
    }

    /**
     * Stores the message as its Gson JSON form, so only what Gson writes out of MessageDto
     * survives the round trip through getLastLongCodeMessage.
     */
    public static void setLastLongCodeMessage(Context mContext, MessageDto value) {
        String myDto = new Gson().toJson(value);
        getPrefs(mContext).edit().putString(LAST_LONG_CODE_MESSAGE, myDto).apply();
    }

    /**
     * Returns null when no message was saved, because Gson yields null for a null string.
     */
    public static MessageDto getLastLongCodeMessage(Context mContext) {
        String dtoJsonString = getPrefs(mContext).getString(LAST_LONG_CODE_MESSAGE, null);
        Type type = new TypeToken<MessageDto>() {
        }.getType();
        MessageDto dto = new Gson().fromJson(dtoJsonString, type);
        return dto;
    }

    /**
     * Apart from getLongCodeNumber, the plain string getters here default to the empty string, so
     * a missing value is tested with equals("") or isEmpty rather than a null check.
     */
    public static String getName(Context mContext) {
        return getPrefs(mContext).getString(USER_NAME, "");
    }

    public static void setName(Context mContext, String value) {
        getPrefs(mContext).edit().putString(USER_NAME, value).apply();
    }

    public static String getSpreadsheetAccountName(Context mContext) {
        return getPrefs(mContext).getString(SPREADSHEET_ACCOUNT_NAME, "");
    }

    public static void setSpreadsheetAccountName(Context mContext, String value) {
        getPrefs(mContext).edit().putString(SPREADSHEET_ACCOUNT_NAME, value).apply();
    }

    public static String getSpreadsheetAccountType(Context mContext) {
        return getPrefs(mContext).getString(SPREADSHEET_ACCOUNT_TYPE, "");
    }

    public static void setSpreadsheetAccountType(Context mContext, String value) {
        getPrefs(mContext).edit().putString(SPREADSHEET_ACCOUNT_TYPE, value).apply();
    }

    public static String getPassword(Context mContext) {
        return getPrefs(mContext).getString(PASSWORD, "");
    }

    /**
     * The password is not kept in this plain file (the account manager holds it): this only
     * clears a password stored here before.
     */
    public static void setPassword(Context mContext, String value) {
        getPrefs(mContext).edit().remove(PASSWORD).apply();
    }

    public static String getToken(Context mContext) {
        return getPrefs(mContext).getString(AUTH_TOKEN, "");
    }

    public static void setToken(Context mContext, String value) {
        getPrefs(mContext).edit().putString(AUTH_TOKEN, value).apply();
    }

    public static String getSesstionId(Context mContext) {
        return getPrefs(mContext).getString(SESSTION_ID, "");
    }

    public static void setSesstionId(Context mContext, String value) {
        getPrefs(mContext).edit().putString(SESSTION_ID, value).apply();
    }

    /**
     * Key for a boolean that reads false until setPinCheck stores true.
     */
    private static String PIN_CHECK ="pin_check";

    public static boolean getPinCheck(Context mContext) {
        return getPrefs(mContext).getBoolean(PIN_CHECK, false);
    }

    public static void setPinCheck(Context mContext, boolean value) {
        getPrefs(mContext).edit().putBoolean(PIN_CHECK, value).apply();
    }


    /**
     * Defaults to true, so a new file, or one emptied by clean, reports that data should be
     * cleared until setShouldClearData(false) is called.
     */
    public static boolean getShouldClearData(Context mContext) {
        return getPrefs(mContext).getBoolean(CLEAR_DATA, true);
    }

    public static void setShouldClearData(Context mContext, boolean value) {
        getPrefs(mContext).edit().putBoolean(CLEAR_DATA, value).apply();
    }

    private static String UPDATE_CONTACTS = "update_contacts";

    /**
     * Each key string must stay unique in this file, because two accessors sharing one key would
     * overwrite each other's values.
     */
    private static String DefaultSenderID = "default_sender_id";

    public static void setDefaultSenderID(Context mContext, String value) {
        getPrefs(mContext).edit().putString(DefaultSenderID, value).apply();
    }

    public static String getDefaultSenderID(Context mContext) {
        return getPrefs(mContext).getString(DefaultSenderID,"");
    }

    private static String MESSAGE_SIGNATURE = "message_signature";

    public static void setMessageSignature(Context mContext, String value) {
        getPrefs(mContext).edit().putString(MESSAGE_SIGNATURE, value).apply();
    }

    public static String getMessageSignature(Context mContext) {
        return getPrefs(mContext).getString(MESSAGE_SIGNATURE,"");
    }

    private static String ROUTE1 = "route_1";
    private static String ROUTE4 = "route_4";

    public static String getRoute1Settings(Context mContext) {
        return getPrefs(mContext).getString(ROUTE1,"");
    }

    public static void setRoute1Settings(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ROUTE1,value).apply();
    }

    public static String getRoute4Settings(Context mContext) {
        return getPrefs(mContext).getString(ROUTE4,"");
    }

    public static void setRoute4Settings(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ROUTE4,value).apply();
    }

    private static String LONG_CODE_NUMBER ="long_code_number";

    /**
     * Unlike the other string getters, an unset value here yields a fixed non-empty number instead
     * of "", so a caller sees "" only if "" was stored.
     */
    public static String getLongCodeNumber(Context mContext) {
        return getPrefs(mContext).getString(LONG_CODE_NUMBER, "+915550100000");
    }

    public static void setLongCodeNumber(Context mContext,String value) {
        getPrefs(mContext).edit().putString(LONG_CODE_NUMBER,value).apply();
    }

    private static String USER_TYPE ="user_type";

    public static void setUserType(Context mContext,String value) {
        getPrefs(mContext).edit().putString(USER_TYPE,value).apply();
    }

    public static String getUserType(Context mContext) {
        return getPrefs(mContext).getString(USER_TYPE,"");
    }

    private static String USER_FULLNAME ="user_fullname";

    public static void setUserFullName(Context mContext,String value) {
        getPrefs(mContext).edit().putString(USER_FULLNAME,value).apply();
    }

    public static String getUserFullName(Context mContext) {
        return getPrefs(mContext).getString(USER_FULLNAME,"");
    }

    private static String USER_NUMBER ="user_number";

    public static void setUserNumber(Context mContext,String value) {
        getPrefs(mContext).edit().putString(USER_NUMBER,value).apply();
    }

    public static String getUserNumber(Context mContext) {
        return getPrefs(mContext).getString(USER_NUMBER,"");
    }

    private static String USER_EMAIL ="user_email";

    public static void setUserEmail(Context mContext,String value) {
        getPrefs(mContext).edit().putString(USER_EMAIL,value).apply();
    }

    public static String getUserEmail(Context mContext) {
        return getPrefs(mContext).getString(USER_EMAIL,"");
    }

    // 1 route start & end time

    public static void setRoute1StartTime(Context mContext,String value) {
        // The time is kept as text exactly as given and no format is checked, so a reader must
        // parse it in whatever form the writer stored.
        getPrefs(mContext).edit().putString(Route1StartTime,value).apply();
    }

    public static String getRoute1StartTime(Context mContext) {
        return getPrefs(mContext).getString(Route1StartTime,"");
    }

    public static void setRoute1EndTime(Context mContext,String value) {
        getPrefs(mContext).edit().putString(Route1EndTime,value).apply();
    }

    public static String getRoute1EndTime(Context mContext) {
        return getPrefs(mContext).getString(Route1EndTime,"");
    }

    private static String RESELLER_FULLNAME ="reseller_name";

    public static void setResellerFullName(Context mContext,String value) {
        getPrefs(mContext).edit().putString(RESELLER_FULLNAME,value).apply();
    }

    public static String getResellerFullName(Context mContext) {
        return getPrefs(mContext).getString(RESELLER_FULLNAME,"");
    }

    private static String RESELLER_NUMBER ="reseller_number";

    public static void setResellerNumber(Context mContext,String value) {
        getPrefs(mContext).edit().putString(RESELLER_NUMBER,value).apply();
    }

    public static String getResellerNumber(Context mContext) {
        return getPrefs(mContext).getString(RESELLER_NUMBER,"");
    }

    private static String RESELLER_EMAIL ="reseller_email";

    public static void setResellerEmail(Context mContext,String value) {
        getPrefs(mContext).edit().putString(RESELLER_EMAIL,value).apply();
    }

    public static String getResellerEmail(Context mContext) {
        return getPrefs(mContext).getString(RESELLER_EMAIL,"");
    }

    private static String ACCOUNT_MNGR_FULLNAME ="acc_mngr_name";

    public static void setAccountManagerFullName(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ACCOUNT_MNGR_FULLNAME,value).apply();
    }

    public static String getAccountManagerFullName(Context mContext) {
        return getPrefs(mContext).getString(ACCOUNT_MNGR_FULLNAME,"");
    }

    // ACCOUNT_MNGR
    private static String ACCOUNT_MNGR_NUMBER ="acc_mngr_number";

    public static void setAccountManagerNumber(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ACCOUNT_MNGR_NUMBER,value).apply();
    }

    public static String getAccountManagerNumber(Context mContext) {
        return getPrefs(mContext).getString(ACCOUNT_MNGR_NUMBER,"");
    }

    private static String ACCOUNT_MNGR_EMAIL ="acc_mngr_email";

    public static void setAccountManagerEmail(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ACCOUNT_MNGR_EMAIL,value).apply();
    }

    public static String getAccountManagerEmail(Context mContext) {
        return getPrefs(mContext).getString(ACCOUNT_MNGR_EMAIL,"");
    }

    private static String ROUTE1_BALANCE ="route_1_bal";

    /**
     * Balances are stored as text, not numbers, so a caller must parse them before any arithmetic,
     * and an unset balance comes back as "".
     */
    public static String getRoute1Balance(Context mContext) {
        return getPrefs(mContext).getString(ROUTE1_BALANCE,"");
    }

    public static void setRoute1Balance(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ROUTE1_BALANCE,value).apply();
    }

    private static String ROUTE4_BALANCE ="route_4_bal";

    public static String getRoute4Balance(Context mContext) {
        return getPrefs(mContext).getString(ROUTE4_BALANCE,"");
    }

    public static void setRoute4Balance(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ROUTE4_BALANCE,value).apply();
    }

    private static String ROUTE1_BALANCE_TYPE ="route_1_bal_type";

    public static String getRoute1BalanceType(Context mContext) {
        return getPrefs(mContext).getString(ROUTE1_BALANCE_TYPE,"");
    }

    public static void setRoute1BalanceType(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ROUTE1_BALANCE_TYPE,value).apply();
    }

    private static String ROUTE4_BALANCE_TYPE ="route_4_bal_type";

    public static String getRoute4BalanceType(Context mContext) {
        return getPrefs(mContext).getString(ROUTE4_BALANCE_TYPE,"");
    }

    public static void setRoute4BalanceType(Context mContext,String value) {
        getPrefs(mContext).edit().putString(ROUTE4_BALANCE_TYPE,value).apply();
    }

    private static String LAST_LOGIN ="last_login";

    public static String getLastLogin(Context mContext) {
        return getPrefs(mContext).getString(LAST_LOGIN,"");
    }

    public static void setLastLogin(Context mContext,String value) {
        getPrefs(mContext).edit().putString(LAST_LOGIN,value).apply();
    }

    private static String TODAY_SUMMARY ="today_summary";

    /**
     * Each summary period has its own key, so updating one period leaves the stored text of the
     * others unchanged.
     */
    public static String getTodaySummary(Context mContext) {
        return getPrefs(mContext).getString(TODAY_SUMMARY,"");
    }

    public static void setTodaySummary(Context mContext,String value) {
        getPrefs(mContext).edit().putString(TODAY_SUMMARY,value).apply();
    }

    private static String YESTERDAY_SUMMARY ="yesterday_summary";

    public static String getYesterdaySummary(Context mContext) {
        return getPrefs(mContext).getString(YESTERDAY_SUMMARY,"");
    }

    public static void setYesterdaySummary(Context mContext,String value) {
        getPrefs(mContext).edit().putString(YESTERDAY_SUMMARY,value).apply();
    }

    private static String WEEK_SUMMARY ="week_summary";

    public static String getWeekSummary(Context mContext) {
        return getPrefs(mContext).getString(WEEK_SUMMARY,"");
    }

    public static void setWeekSummary(Context mContext,String value) {
        getPrefs(mContext).edit().putString(WEEK_SUMMARY,value).apply();
    }

    private static String MONTH_SUMMARY ="month_summary";

    public static String getMonthSummary(Context mContext) {
        return getPrefs(mContext).getString(MONTH_SUMMARY, "");
    }

    public static void setMonthSummary(Context mContext, String value) {
        getPrefs(mContext).edit().putString(MONTH_SUMMARY, value).apply();
    }

    /**
     * Saves the text exactly as passed; nothing checks that it is a valid JSON array before
     * storing it.
     */
    public static void setBalanceJsonArray(Context mContext, String value) {
        getPrefs(mContext).edit().putString(BALANCE_JSON_ARRAY, value).apply();
    }

    public static String getBalanceJsonArray(Context mContext) {
        return getPrefs(mContext).getString(BALANCE_JSON_ARRAY, "");
    }
    /**
     * These keys are declared after the methods near the top that use them, but they are set when
     * the class is initialised, before any of its static methods can run, so no accessor sees a
     * null key.
     */
    private final static String MESSAGE_DRAFT_LIST = "message_draft_list";
    private final static String MESSAGE_DELIVERY_REPORT = "message_delivery_report";
    private final static String SPREADSHEET_ACCOUNT_NAME = "account_name_spreadsheet";
    private final static String SPREADSHEET_ACCOUNT_TYPE = "account_type_spreadsheet";
    private static String LAST_LONG_CODE_MESSAGE = "last_long_code_message";

    /**
     * The stored text is the raw company JSON that companyListSize later parses, read as an object
     * holding a "msg" or a "company_list" array.
     */
    public static void setListOfCompanies(Context mContext, String value) {
        getPrefs(mContext).edit().putString(LIST_OF_COMPANIES, value).apply();
    }

    public static String getListOfCompanies(Context mContext) {
        return getPrefs(mContext).getString(LIST_OF_COMPANIES, "");
    }

    /**
     * companyListSize writes the string form of a CompanyDto here when the list holds exactly one
     * company.
     */
    public static void setSelectedCompany(Context mContext, String value) {
        getPrefs(mContext).edit().putString(SELECTED_COMPANIEY, value).apply();
    }

    public static String getSelectedCompany(Context mContext) {
        return getPrefs(mContext).getString(SELECTED_COMPANIEY, "");
    }


    /**
     * Removes every key in the file, including token, session and pin data; afterwards each getter
     * returns its default, such as true for getShouldClearData and the fixed number for
     * getLongCodeNumber.
     */
    public static void clean(Context mContext) {
        getPrefs(mContext).edit().clear().apply();
    }

    /**
     * Returns how many companies the stored JSON lists, or 0 when nothing is stored or parsing
     * fails. For {"msg":[{…},{…}]} it returns 2 and writes nothing; with a single entry it also
     * saves that company, so calling it can change stored data.
     */
    public static int companyListSize(Context mContext) {
        String companies = getListOfCompanies(mContext);
        // An empty string means no list was saved, so the method returns 0 without parsing.
        if (null != companies && !companies.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(companies);
                List<CompanyDto> list = new ArrayList<>();

                try {
                    // The "msg" array is used only when the key exists and the array is non-empty;
                    // if "msg" is missing or empty, the list stays empty, "company_list" is never
                    // read, and the result is 0.
                    if (jsonObject.has("msg") && jsonObject.getJSONArray("msg").length() > 0) {
                        JSONArray array = jsonObject.getJSONArray("msg");
                        for (int i = 0; i < array.length(); i++) {
                            CompanyDto dto = new CompanyDto(array.getJSONObject(i));
                            list.add(dto);
                        }
                    }
                } catch (JSONException e) {
                    // Reached only when reading "msg" throws a JSONException, for example when
                    // "msg" is not an array. Entries added before the throw stay in the list, and
                    // the "company_list" entries are appended after them. If "company_list" is
                    // missing, its exception reaches the outer catch and the method returns 0.
                    JSONArray array = jsonObject.getJSONArray("company_list");
                    for (int i = 0; i < array.length(); i++) {
                        CompanyDto dto = new CompanyDto(array.getJSONObject(i));
                        list.add(dto);
                    }
                }
                // With exactly one company, its name becomes the user full name and it is saved as
                // the selected company before 1 is returned.
                if (list.size() == 1) {

                    CompanyDto dto = list.get(0);
                    Prefs.setUserFullName(mContext, dto.getCompanyName());
                    // The stored form is whatever CompanyDto.toString produces, so anything
                    // reading getSelectedCompany depends on that format.
                    Prefs.setSelectedCompany(mContext, dto.toString());
                    return 1;
                } else {
                    return list.size();
                }


            } catch (Exception e) {
                // Any failure, such as stored text that is not a JSON object or an exception from
                // the CompanyDto constructor, is reported as 0 companies rather than thrown.
                return 0;
            }
        }
        // Reached when no company list has been stored.
        return 0;
    }
}
