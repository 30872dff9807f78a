/*
 * Counts OTP requests per country code and mobile number in a Room table and reports whether a
 * number has reached a hit limit. One shared instance holds the limit and needs SendOTP to hold a
 * context first. getShouldContinue reads the row on the calling thread, then queues an insert or
 * increment on a background thread. reset, also on a background thread, restarts counts for rows
 * older than the configured timeout.
 */
package com.lanvemex.sendotpandroid.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.lanvemex.sendotpandroid.library.internal.SendOTP;
import com.lanvemex.sendotpandroid.library.internal.database.QueryGenerator;
import com.lanvemex.sendotpandroid.library.internal.database.RoomDB;
import com.lanvemex.sendotpandroid.library.internal.database.tbls.MobileDetails;
import com.lanvemex.sendotpandroid.library.roots.SendOTPConfig;
import com.lanvemex.sendotpandroid.library.utils.threading.CustomThreads;

import java.util.Date;
import java.util.List;

public class OtpHitsPerNumber {

    @SuppressLint("StaticFieldLeak")
    private static OtpHitsPerNumber ourInstance;
    /**
     * Captured once at construction; getInstance only constructs after checking this context is
     * non-null.
     */
    private Context context = SendOTP.getInstance().getContext();
    /**
     * Set from the first getInstance call only; later values passed in are ignored.
     */
    private int numberOfHitsPerNumber;

    private OtpHitsPerNumber(int numberOfHits) {
        this.numberOfHitsPerNumber = numberOfHits;
    }

    /**
     * Builds the instance on first use only, throwing RuntimeException if SendOTP has no context
     * yet; numberOfHits matters only on that first call.
     */
    public static OtpHitsPerNumber getInstance(int numberOfHits) {
        if (ourInstance == null) {
            if (SendOTP.getInstance().getContext() == null) {
                throw new RuntimeException("initialize failed add this to initialize SendOTP.initializeApp(context);");
            } else {
                ourInstance = new OtpHitsPerNumber(numberOfHits);
            }

        }
        return ourInstance;
    }

    public Context getContext() {
        return context;
    }

    private int getNumberOfHitsPerNumber() {
        return numberOfHitsPerNumber;
    }

    /**
     * Returns true only when a row for this number and code has count at or above the limit. With
     * limit 3 and each write done before the next call: insert 1, then 2, then 3, all false; the
     * fourth call reads 3 and returns true.
     */
    public boolean getShouldContinue(final int countryCode, final String mobileNumber) {
        MobileDetails mobileDetails = RoomDB.getDefaultInstance().mobileDetailsDao().getSingleWithQuery(new QueryGenerator()
                .select().all()
                .from(MobileDetails.class)
                .whereClause("number", mobileNumber)
                .and()
                .clause("countryCode", countryCode)
                .build());
        // No write is queued once the limit is reached, so the stored count stays at the limit.
        if (mobileDetails != null) {
            if (mobileDetails.getCount() >= getNumberOfHitsPerNumber()) {
                return true;
            } else {
                // The increment runs later on a background thread, so this call's result comes
                // from the count read before it.
                CustomThreads.getInstance().runOnBgThread(new CustomThreads.CallBack() {
                    @Override
                    public void OnThreadCalling() {
                        RoomDB.getDefaultInstance().mobileDetailsDao().update(new QueryGenerator()
                                .update(MobileDetails.class)
                                .clauseWithOutQuotes("count", "count+1")
                                .whereClause("number", mobileNumber)
                                .and()
                                .clause("countryCode", countryCode)
                                .build());
                    }
                });
                return false;
            }
        } else {
            CustomThreads.getInstance().runOnBgThread(new CustomThreads.CallBack() {
                @Override
                public void OnThreadCalling() {
                    MobileDetails mobileDetails = new MobileDetails();
                    mobileDetails.setCount(1);
                    mobileDetails.setCountryCode(countryCode);
                    mobileDetails.setNumber(mobileNumber);
                    RoomDB.getDefaultInstance().mobileDetailsDao().insert(mobileDetails);
                }
            });
            return false;
        }

    }

    /**
     * It will run through all the mobile numbers and check which mobile number has created before the timeout and reset their count
     */
    public void reset(final SendOTPConfig config) {
        // All work happens off the calling thread; a timeout of zero or less falls back to one
        // day.
        CustomThreads.getInstance().runOnBgThread(new CustomThreads.CallBack() {
            @Override
            public void OnThreadCalling() {
                //timeout in milliseconds
                long otpTimeout = config.getOtpHitsTimeOut() > 0 ? config.getOtpHitsTimeOut() : DateUtils.DAY_IN_MILLIS;
                //get all the entries
                List<MobileDetails> mobileDetails = RoomDB.getDefaultInstance().mobileDetailsDao().getAllWithQuery(new QueryGenerator().select().all()
                        .from(MobileDetails.class)
                        .build());
                if (mobileDetails != null) {
                    Date currentDate = new Date();
                    for (MobileDetails details : mobileDetails) {
                        Date createdDate = details.getCreatedDate();
                        // Example: with a 60000 ms timeout, a row created 90000 ms ago gives diff
                        // 90000, so its date moves to now and its count restarts at 1, not 0.
                        long diff = currentDate.getTime() - createdDate.getTime();
                        if (diff >= otpTimeout) {
                            details.setCreatedDate(currentDate);
                            details.setCount(1);
                            RoomDB.getDefaultInstance().mobileDetailsDao().update(details);
                        }
                    }
                }
            }
        });

    }
}
