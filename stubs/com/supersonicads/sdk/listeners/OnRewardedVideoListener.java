/* Stand-in for the Supersonic SDK (an ad service): rewarded-video events. */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
    void onRVInitSuccess(AdUnitsReady adUnitsReady);

    void onRVInitFail(String errMsg);

    void onRVNoMoreOffers();

    void onRVAdCredited(int credits);

    void onRVAdClosed();
}
