/*
 * Stand-in for the SponsorPay SDK's publisher (an ad service). The offer wall and the rewarded
 * video are intents for activities of the SDK's own. Coins are credited by creditCoins, as the
 * service would after a finished offer; requestNewCoins answers with those credited since the last
 * request.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {
    private static double sCoinsSinceLastRequest = 0;
    private static int sTransactions = 0;

    public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
        return new Intent("com.sponsorpay.OFFER_WALL")
                .putExtra("appId", SponsorPay.getAppId())
                .putExtra("shouldStayOpen", shouldStayOpen);
    }

    /** Answers the listener with an offer's intent, or with an error before a start. */
    public static void getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener,
            SPCurrencyServerListener currencyListener) {
        if (SponsorPay.getAppId() == null) {
            listener.onSPBrandEngageError("SponsorPay has not been started with an app id");
            return;
        }
        SPBrandEngageClient.INSTANCE.setOfferReady(true);
        // This stub never answers that no offers are available, as the real SDK can.
        listener.onSPBrandEngageOffersAvailable(
                new Intent("com.sponsorpay.BRAND_ENGAGE").putExtra("appId", SponsorPay.getAppId()));
    }

    /** The service's own step: coins credited to the user for a finished offer. */
    public static synchronized void creditCoins(double coins) {
        sCoinsSinceLastRequest += coins;
        sTransactions++;
    }

    public static synchronized void requestNewCoins(Context context, SPCurrencyServerListener listener) {
        if (SponsorPay.getAppId() == null) {
            listener.onSPCurrencyServerError(new SPCurrencyServerErrorResponse(
                    SPCurrencyServerErrorResponse.ErrorType.ERROR_OTHER, "NOT_STARTED",
                    "SponsorPay has not been started with an app id"));
            return;
        }
        double delta = sCoinsSinceLastRequest;
        sCoinsSinceLastRequest = 0;
        // This answers at once on the caller's thread; the real SDK answers after a server
        // request.
        listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccessfulResponse(
                delta, "transaction-" + sTransactions, null, null, true));
    }
}
