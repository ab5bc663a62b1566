/* Stand-in for the SponsorPay SDK (an ad service): the coins credited since the last request. */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
    private final double mDeltaOfCoins;
    private final String mLatestTransactionId;
    private final String mCurrencyId;
    private final String mCurrencyName;
    private final boolean mIsDefault;

    public SPCurrencyServerSuccessfulResponse(double deltaOfCoins, String latestTransactionId,
            String currencyId, String currencyName, boolean isDefault) {
        mDeltaOfCoins = deltaOfCoins;
        mLatestTransactionId = latestTransactionId;
        mCurrencyId = currencyId;
        mCurrencyName = currencyName;
        mIsDefault = isDefault;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }

    public String getLatestTransactionId() {
        return mLatestTransactionId;
    }

    public String getCurrencyId() {
        return mCurrencyId;
    }

    public String getCurrencyName() {
        return mCurrencyName;
    }

    public boolean isDefault() {
        return mIsDefault;
    }
}
