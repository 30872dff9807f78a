/*
 * Stand-in for the sign-in library com.sociallogin (not served by any registry): a plain
 * stand-in with the members the app calls.
 */
package com.sociallogin;

import com.sociallogin.users.SmartFacebookUser;
import com.sociallogin.users.SmartGoogleUser;
import com.sociallogin.users.SmartLinkdinUser;
import com.sociallogin.users.SmartTwitterUser;
import com.sociallogin.util.SmartLoginException;

public interface SmartLoginCallbacks {
    void onFacebookLoginSuccess(SmartFacebookUser user);

    void onGoogleLoginSuccess(SmartGoogleUser user);

    void onLinkedinLoginSuccess(SmartLinkdinUser user);

    void onTwitterLoginSuccess(SmartTwitterUser user);

    void onLoginFailure(SmartLoginException e);
}
