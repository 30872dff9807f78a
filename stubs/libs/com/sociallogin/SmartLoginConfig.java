/*
 * Stand-in for com.sociallogin's SmartLoginConfig (sign-in library, plain stand-in): holds the
 * activity and callbacks of a sign-in and the settings the app gives it.
 */
package com.sociallogin;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class SmartLoginConfig {
    private final Activity activity;
    private final SmartLoginCallbacks callback;
    private ArrayList<String> facebookPermissions;
    private GoogleApiClient googleApiClient;
    private String clientId;

    public SmartLoginConfig(Activity activity, SmartLoginCallbacks callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public SmartLoginCallbacks getCallback() {
        return callback;
    }

    public void setFacebookPermissions(ArrayList<String> facebookPermissions) {
        this.facebookPermissions = facebookPermissions;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    public void setClient_id(String clientId) {
        this.clientId = clientId;
    }
}
