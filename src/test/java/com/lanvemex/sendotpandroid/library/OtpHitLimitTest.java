/*
 * Sends six OTP requests for one number and checks the result of the fifth and sixth. The fifth is
 * still reported as sent, while the sixth reports that the hit limit is reached. Only five
 * messages reach the server.
 */
package com.lanvemex.sendotpandroid.library;

import static org.junit.Assert.assertEquals;

import com.lanvemex.android.AppTestBase;
import com.lanvemex.sendotpandroid.library.internal.SendOTP;
import com.lanvemex.sendotpandroid.library.roots.SendOTPConfigBuilder;
import com.lanvemex.sendotpandroid.library.roots.SendOTPResponseCode;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OtpHitLimitTest extends AppTestBase {

    @Test
    public void aNumberGetsFiveCodesThenTheLimitHolds() {
        // A copy-on-write list is used because the callback can add to it from another thread
        // while the test polls its size.
        List<SendOTPResponseCode> outcomes = new CopyOnWriteArrayList<>();
        new SendOTPConfigBuilder().setCountryCode(91).setMobileNumber("9876543210").setSenderId("DSHOTP")
                .setMessage("##OTP## is your code").setOtpLength(4)
                .setVerificationCallBack((code, message) -> outcomes.add(code)).build();
        // Each request waits for its own outcome before the next is sent, so outcomes[i-1] holds
        // request i's result. The loop index is copied to expected because the lambda needs an
        // effectively final value.
        for (int i = 1; i <= 6; i++) {
            SendOTP.getInstance().getTrigger().initiate();
            int expected = i;
            waitUntil("outcome " + i, () -> outcomes.size() == expected);
        }
        assertEquals(SendOTPResponseCode.SMS_SENT_FOR_VERIFICATION, outcomes.get(4));
        assertEquals(SendOTPResponseCode.NUMBER_HIT_LIMIT_REACHED, outcomes.get(5));
        assertEquals(5, server.sent().size());
    }
}
