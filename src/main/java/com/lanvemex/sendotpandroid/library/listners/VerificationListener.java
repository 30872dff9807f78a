/*
 * Callback through which SendOTP reports each outcome with a message.
 */
package com.lanvemex.sendotpandroid.library.listners;

import com.lanvemex.sendotpandroid.library.roots.SendOTPResponseCode;

public interface VerificationListener {
    void onSendOtpResponse(SendOTPResponseCode responseCode, String message);
}
