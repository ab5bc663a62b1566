/*
 * Stand-in for the Supersonic SDK's publisher (an ad service). It holds ad units, each worth some
 * credits, which addAdUnit puts in as the service would; showing a rewarded video credits the
 * next one and closes.
 */
package com.supersonicads.sdk;

import android.app.Activity;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.LinkedList;
import java.util.Map;

public class SSAPublisher {
    private final LinkedList<Integer> mAdUnits = new LinkedList<Integer>();
    private OnRewardedVideoListener mListener;
    private boolean mResumed = true;

    /** The service's own step: an ad unit worth credits is ready to show. */
    public void addAdUnit(int credits) {
        mAdUnits.add(credits);
    }

    public void initRewardedVideo(String appKey, String userId, Map<String, String> extraParameters,
            OnRewardedVideoListener listener) {
        mListener = listener;
        if (appKey == null || appKey.length() == 0 || userId == null || userId.length() == 0) {
            listener.onRVInitFail("An app key and a user id are needed");
            return;
        }
        int total = 0;
        for (int credits : mAdUnits) {
            total += credits;
        }
        listener.onRVInitSuccess(new AdUnitsReady("rewardedVideo", "RewardedVideo",
                String.valueOf(mAdUnits.size()),
                mAdUnits.isEmpty() ? null : String.valueOf(mAdUnits.getFirst()), String.valueOf(total)));
    }

    public void showRewardedVideo() {
        if (mListener == null) {
            return;
        }
        if (mAdUnits.isEmpty()) {
            mListener.onRVNoMoreOffers();
            return;
        }
        // Nothing is shown: the next unit is credited and closed at once, where the real SDK plays
        // a video first.
        mListener.onRVAdCredited(mAdUnits.removeFirst());
        mListener.onRVAdClosed();
    }

    public boolean isResumed() {
        return mResumed;
    }

    public void onResume(Activity activity) {
        mResumed = true;
    }

    public void onPause(Activity activity) {
        mResumed = false;
    }

    /** Forgets the listener: nothing more is shown or reported. */
    public void release(Activity activity) {
        mListener = null;
    }
}
