package com.lanvemex.android.util;

import java.util.HashMap;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

/**
 * Registers the signed-in user with the support chat (Intercom).
 */
public class Msg91Intercom {
    private static final Msg91Intercom INSTANCE = new Msg91Intercom();

    public static Msg91Intercom getIntecom() {
        return INSTANCE;
    }

    /**
     * The map holds name, mobileNo and emailId; the email identifies the user.
     */
    public void userRegistration(HashMap<String, String> user) {
        Intercom.client().registerIdentifiedUser(new Registration().withUserId(user.get("emailId")));
        AnalyticsLogsHelper.getInstance().detailedLog(user.toString());
    }
}
