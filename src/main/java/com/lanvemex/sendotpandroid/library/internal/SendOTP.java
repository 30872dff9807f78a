/*
 * Sends, verifies and resends one-time codes through form-encoded HTTPS POSTs to the OTP service,
 * and can also pick the code out of incoming SMS. initializeApp stores the application context,
 * which RoomDB later opens its database on. SendOTPConfigBuilder.build installs the current
 * verification through setConfig. Each Trigger method snapshots that config and queues its work on
 * CustomThreads' single background thread, where post() talks to the service and report() hands a
 * SendOTPResponseCode and message to the config's listener. A config must be set before initiate,
 * verify or resend, because the queued work dereferences it.
 */
package com.lanvemex.sendotpandroid.library.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.content.ContextCompat;

import com.lanvemex.sendotpandroid.library.roots.RetryType;
import com.lanvemex.sendotpandroid.library.roots.SendOTPConfig;
import com.lanvemex.sendotpandroid.library.roots.SendOTPResponseCode;
import com.lanvemex.sendotpandroid.library.utils.OtpHitsPerNumber;
import com.lanvemex.sendotpandroid.library.utils.threading.CustomThreads;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entry point of the OTP library. initializeApp keeps the application context; a
 * SendOTPConfigBuilder makes the current verification, which getTrigger() sends, verifies,
 * resends and stops against the OTP service (https://<api.host>/otp/...).
 */
public class SendOTP {
    /** Codes one number may be sent within the hit time-out. */
    static final int MAX_HITS_PER_NUMBER = 5;
    /**
     * One process-wide instance; getInstance and initializeApp both go through it.
     */
    private static final SendOTP INSTANCE = new SendOTP();
    private Context context;
    private SendOTPConfig config;
    /**
     * A single Trigger, so its smsReader is shared across every verification made through this
     * instance.
     */
    private final Trigger trigger = new Trigger();

    public static SendOTP getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context, not the caller's, so the stored context is not tied to one
     * activity; it must run before RoomDB.getDefaultInstance, which reads getContext().
     */
    public static void initializeApp(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the current verification; work already queued keeps the config it captured.
     */
    public void setConfig(SendOTPConfig config) {
        this.config = config;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public class Trigger {
        private BroadcastReceiver smsReader;

        /**
         * Sends a code to the configured number, unless it has had too many lately.
         */
        public void initiate() {
            // Snapshot, so a setConfig made while this run waits in the queue does not change the
            // number it sends to.
            final SendOTPConfig current = config;
            OtpHitsPerNumber hits = OtpHitsPerNumber.getInstance(MAX_HITS_PER_NUMBER);
            // reset runs on the caller's thread, before the queued hit check below.
            hits.reset(current);
            CustomThreads.getInstance().runOnBgThread(() -> {
                // When the hit counter answers true for this country code and number, nothing is
                // posted and only NUMBER_HIT_LIMIT_REACHED is reported.
                if (hits.getShouldContinue(current.getCountryCode(), current.getMobileNumber())) {
                    report(current, SendOTPResponseCode.NUMBER_HIT_LIMIT_REACHED, "Too many codes for this number, try later");
                    return;
                }
                JSONObject reply = post("send", "mobile", mobile(current), "sender", current.getSenderId(),
                        "message", current.getMessage(), "otp_length", String.valueOf(current.getOtpLength()));
                if (isSuccess(reply)) {
                    // SMS reading starts only after the service accepts the send, and before the
                    // listener hears SMS_SENT_FOR_VERIFICATION.
                    readSms(current);
                    report(current, SendOTPResponseCode.SMS_SENT_FOR_VERIFICATION, reply.optString("message"));
                } else {
                    // A null reply means post() failed (no connection, an HTTP error status, or a
                    // body that is not JSON); any other reply without type "success" passes on the
                    // service's own message.
                    report(current, SendOTPResponseCode.SERVER_ERROR, reply == null ? "Network error" : reply.optString("message"));
                }
            });
        }

        public void verify(final String otp) {
            final SendOTPConfig current = config;
            CustomThreads.getInstance().runOnBgThread(() -> {
                JSONObject reply = post("verify", "mobile", mobile(current), "otp", otp);
                report(current, isSuccess(reply) ? SendOTPResponseCode.OTP_VERIFIED : SendOTPResponseCode.OTP_VERIFICATION_FAILED,
                        reply == null ? "Network error" : reply.optString("message"));
            });
        }

        /**
         * Sends the same code again, by voice call or text; only a failure is reported.
         */
        public void resend(final RetryType retryType) {
            final SendOTPConfig current = config;
            CustomThreads.getInstance().runOnBgThread(() -> {
                // The enum name in lower case, e.g. RetryType.VOICE is sent as "voice".
                JSONObject reply = post("retry", "mobile", mobile(current), "retrytype", retryType.name().toLowerCase());
                if (!isSuccess(reply)) {
                    report(current, SendOTPResponseCode.RETRY_FAILED, reply == null ? "Network error" : reply.optString("message"));
                }
            });
        }

        /**
         * Stops reading SMS for the code; the verification stays as it is.
         */
        public void stop() {
            // Unregisters against the current config's activity; smsReader is cleared in every
            // case, so a later readSms can register again.
            Activity activity = config == null ? null : config.getAutoVerificationActivity();
            if (smsReader != null && activity != null) {
                activity.unregisterReceiver(smsReader);
            }
            smsReader = null;
        }

        /**
         * With auto verification, a code of the configured length in an SMS from the sender is
         * handed to the listener as READ_OTP_SUCCESS.
         */
        private void readSms(final SendOTPConfig current) {
            final Activity activity = current.getAutoVerificationActivity();
            // At most one receiver at a time: a second send while one is registered keeps the
            // first, which still matches the earlier config's sender and length.
            if (activity == null || smsReader != null) return;
            // For otpLength 6 the pattern is \b\d{6}\b, so "Code 482913." yields 482913, while a
            // 7-digit run matches nothing.
            final Pattern code = Pattern.compile("\\b\\d{" + current.getOtpLength() + "}\\b");
            smsReader = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                        Matcher matcher = code.matcher(sms.getMessageBody());
                        String sender = sms.getOriginatingAddress();
                        // The sender check is a substring test (sender id "ABCDEF" matches
                        // "VM-ABCDEF"), and each matching message in the intent gives its own
                        // report.
                        if (sender != null && sender.contains(current.getSenderId()) && matcher.find()) {
                            report(current, SendOTPResponseCode.READ_OTP_SUCCESS, matcher.group());
                        }
                    }
                }
            };
            // readSms runs on the background thread, so registration is posted to the UI thread;
            // RECEIVER_EXPORTED lets the system's SMS broadcast reach the receiver.
            activity.runOnUiThread(() -> ContextCompat.registerReceiver(activity, smsReader,
                    new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), ContextCompat.RECEIVER_EXPORTED));
        }
    }

    private static String mobile(SendOTPConfig config) {
        // The country code is joined with no plus sign or separator: 91 and "9700000001" give
        // "919700000001".
        return config.getCountryCode() + config.getMobileNumber();
    }

    private static void report(SendOTPConfig config, SendOTPResponseCode code, String message) {
        // With no listener, the report is dropped.
        if (config.getVerificationListener() != null) config.getVerificationListener().onSendOtpResponse(code, message);
    }

    private static boolean isSuccess(JSONObject reply) {
        // optString returns "" for a missing field, so a reply without "type" counts as failure.
        return reply != null && "success".equals(reply.optString("type"));
    }

    /**
     * Posts the name/value pairs as a form to the OTP service; null when it cannot be reached.
     */
    private static JSONObject post(String action, String... params) {
        // Any exception, including an HTTP error status surfacing from getInputStream or a
        // non-JSON body, ends here as a null reply.
        try {
            StringBuilder form = new StringBuilder();
            // params alternate name, value; a null value is sent as empty, names are not encoded,
            // and an odd count throws inside the try and yields null.
            for (int i = 0; i < params.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + System.getProperty("api.host", "control.smsportal.example") + "/otp/" + action).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream before reading finishes the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies the whole response in 4 KB chunks until read returns -1.
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
