/*
 * Fills one SendOTPConfig through chained setters, and build installs it as SendOTP's current
 * config, so the Trigger's next calls use it. Fields never set keep their Java defaults: 0, null
 * or false.
 */
package com.lanvemex.sendotpandroid.library.roots;

import android.app.Activity;

import com.lanvemex.sendotpandroid.library.internal.SendOTP;
import com.lanvemex.sendotpandroid.library.listners.VerificationListener;

/**
 * Builds the verification and makes it SendOTP's current one.
 */
public class SendOTPConfigBuilder {
    /**
     * One config per builder: setters called after build change the same object SendOTP already
     * holds.
     */
    private final SendOTPConfig config = new SendOTPConfig();

    public SendOTPConfigBuilder setCountryCode(int countryCode) {
        config.countryCode = countryCode;
        return this;
    }

    public SendOTPConfigBuilder setMobileNumber(String mobileNumber) {
        config.mobileNumber = mobileNumber;
        return this;
    }

    public SendOTPConfigBuilder setVerifyWithoutOtp(boolean verifyWithoutOtp) {
        config.verifyWithoutOtp = verifyWithoutOtp;
        return this;
    }

    /**
     * Leaving this null means no SMS is read for the code.
     */
    public SendOTPConfigBuilder setAutoVerification(Activity activity) {
        config.autoVerificationActivity = activity;
        return this;
    }

    public SendOTPConfigBuilder setSenderId(String senderId) {
        config.senderId = senderId;
        return this;
    }

    /**
     * The text of the SMS; ##OTP## stands for the code.
     */
    public SendOTPConfigBuilder setMessage(String message) {
        config.message = message;
        return this;
    }

    /**
     * Sent as otp_length, and sets the digit count the SMS pattern looks for.
     */
    public SendOTPConfigBuilder setOtpLength(int otpLength) {
        config.otpLength = otpLength;
        return this;
    }

    public SendOTPConfigBuilder setVerificationCallBack(VerificationListener listener) {
        config.verificationListener = listener;
        return this;
    }

    public SendOTPConfig build() {
        // Installation happens only here, so a config that is never built never becomes current.
        SendOTP.getInstance().setConfig(config);
        return config;
    }
}
