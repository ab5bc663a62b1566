/*
 * Stand-in for the SponsorPay SDK's rewarded-video client (an ad service): an engagement can
 * start once an offer has been handed out.
 */
package com.sponsorpay.publisher.mbe;

public enum SPBrandEngageClient {
    INSTANCE;

    private boolean mOfferReady = false;

    public void setOfferReady(boolean offerReady) {
        mOfferReady = offerReady;
    }

    public boolean canStartEngagement() {
        return mOfferReady;
    }
}
