/*
 * Holds the content-provider authority and account type strings used across the app.
 */
package com.lanvemex.android.commonUtility;

public class Constants {

    public static final String AUTHORITY = "com.lanvemex.android.provider";
    public static final String ACCOUNT_TYPE = "com.lanvemex.android";
}
