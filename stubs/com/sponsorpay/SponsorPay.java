/*
 * Stand-in for the SponsorPay SDK (an ad service): start remembers the app id that the
 * publisher's requests need.
 */
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {
    private static String sAppId = null;

    public static String start(String appId, String userId, String securityToken, Activity activity) {
        sAppId = appId == null || appId.length() == 0 ? null : appId;
        return sAppId;
    }

    /** The app id of the last start, or null before a start with one. */
    public static String getAppId() {
        return sAppId;
    }
}
