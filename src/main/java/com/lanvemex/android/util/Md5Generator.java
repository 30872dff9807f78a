package com.lanvemex.android.util;

import com.lanvemex.android.ui.RegisterActivity;

/**
 * Makes the token that proves a magic-link code: the md5 hex of "email_code", computed as
 * RegisterActivity.md5 does for the OTP token.
 */
public class Md5Generator {
    public String generator(String email, String code) {
        return new RegisterActivity().md5(email + "_" + code);
    }
}
