/*
 * Opens this app's own store listing through a market: URI, using a context stored by init. rateUs
 * needs init to have run first, because mContext starts null.
 */
package com.prilanor.follow.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class RateUsHelper {
    private static Context mContext;
    public static void init(Context context){
        mContext = context;
    }

    public static void rateUs() {


        try {
            Intent goGoogleMarket = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + mContext.getPackageName()));
            // The new-task flag lets a non-Activity context start the activity. Any failure, such
            // as a null context or no app handling market: URIs, is logged and swallowed.
            goGoogleMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(goGoogleMarket);
        } catch (Exception e) {
            Log.e("YOUR_APP_LOG_TAG","I got an error", e);
        }
    }
}
