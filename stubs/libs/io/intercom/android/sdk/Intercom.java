/*
 * Stand-in for Intercom's Android SDK (not to be had here: 17.x does not resolve and 14.0.0 drags
 * 117 artifacts): a plain stand-in that remembers the registered user and logs what it is asked.
 */
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();
    private Registration user;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
        Log.i("Intercom", "registered " + registration.getUserId());
    }

    public void displayConversationsList() {
        Log.i("Intercom", "conversations of " + (user == null ? "nobody" : user.getUserId()));
    }
}
