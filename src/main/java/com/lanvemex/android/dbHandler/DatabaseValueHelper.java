/*
 * Null-tolerant converters that turn boxed or string values into column values, mapping null to 0
 * or to null.
 */
package com.lanvemex.android.dbHandler;

public class DatabaseValueHelper {

    public static int updateInt(Integer number) {

        if (number != null) {

            return number;
        }
        else {

            return 0;
        }

    }

    public static int updateBoolean(Boolean bool) {

        if (bool != null && bool) {

            return 1;
        }
        else {

            return 0;
        }
    }

    public static String updateString(String str) {

        if (str != null && !str.equals("null") && !str.equals("")) {
            // Doubles each single quote so the text can sit inside a quoted SQL literal, e.g.
            // O'Neil becomes O''Neil; null, "null" and "" all return null instead.
            str = str.replaceAll("'", "''");
            return str;
        }
        else {
            return null;
        }
    }

}
