package com.lanvemex.sendotpandroid.library.roots;

import android.app.Activity;

import com.lanvemex.sendotpandroid.library.listners.VerificationListener;

/**
 * One verification: the number, the message to send and who hears the outcome.
 */
public class SendOTPConfig {
    int countryCode;
    String mobileNumber;
    boolean verifyWithoutOtp;
    Activity autoVerificationActivity;
    String senderId;
    String message;
    int otpLength;
    long otpHitsTimeOut;
    VerificationListener verificationListener;

    SendOTPConfig() {
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public boolean isVerifyWithoutOtp() {
        return verifyWithoutOtp;
    }

    /**
     * The activity whose incoming SMS are read for the code, or null.
     */
    public Activity getAutoVerificationActivity() {
        return autoVerificationActivity;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public int getOtpLength() {
        return otpLength;
    }

    /**
     * Milliseconds after which a number's count of codes starts again; 0 means one day.
     */
    public long getOtpHitsTimeOut() {
        return otpHitsTimeOut;
    }

    public VerificationListener getVerificationListener() {
        return verificationListener;
    }
}
