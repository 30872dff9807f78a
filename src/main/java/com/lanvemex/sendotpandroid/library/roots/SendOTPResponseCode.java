package com.lanvemex.sendotpandroid.library.roots;

/**
 * What the library reports to its VerificationListener.
 */
public enum SendOTPResponseCode {
    DIRECT_VERIFICATION_SUCCESSFUL_FOR_NUMBER,
    /** The code reached the number; it is to be typed in (or read from the SMS). */
    SMS_SENT_FOR_VERIFICATION,
    READ_OTP_SUCCESS,
    OTP_VERIFIED,
    OTP_VERIFICATION_FAILED,
    RETRY_FAILED,
    /** Too many codes were asked for this number within the hit time-out. */
    NUMBER_HIT_LIMIT_REACHED,
    SERVER_ERROR
}
