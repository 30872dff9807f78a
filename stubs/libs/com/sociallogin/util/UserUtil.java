/*
 * Stand-in for com.sociallogin's UserUtil (sign-in library, plain stand-in): turns a Google
 * account into the library's user.
 */
package com.sociallogin.util;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sociallogin.users.SmartGoogleUser;

public class UserUtil {
    public static SmartGoogleUser populateGoogleUser(GoogleSignInAccount account) {
        SmartGoogleUser user = new SmartGoogleUser();
        user.setEmail(account.getEmail());
        user.setDisplayName(account.getDisplayName());
        return user;
    }
}
