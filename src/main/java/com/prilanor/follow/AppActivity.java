/*
 * Hosts the Cocos2d-x game and passes Android's callbacks on to static helpers, so none of them
 * needs activity hooks of its own. onCreate runs super first, which sets up the engine, and then
 * hands the activity to each helper. Resume and pause reach the helpers after super has run;
 * destroy reaches them before it.
 */
package com.prilanor.follow;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.prilanor.follow.iap.IapPurchase;
import com.prilanor.follow.offerwall.SponsorPayHelper;
import com.prilanor.follow.offerwall.SupersonicHelper;
import com.prilanor.follow.rate.RateUsHelper;
import com.prilanor.follow.utils.PSAdsUtils;
import com.prilanor.follow.utils.PSShareManager;
import com.prilanor.utils.PSUtils;
import com.prilanor.utils.VideoHelper;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It sets going the helpers that need only the activity; the Lua scripts
 * start the others with their keys and handlers. Activity results and lifecycle go on to the
 * helpers, and Supersonic's rewarded-video events to SupersonicHelper.
 */
public class AppActivity extends Cocos2dxActivity implements OnRewardedVideoListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new FrameLayout replaces the content view and goes to VideoHelper, which puts its
        // video views on it; Example reaches the videos as this layout's children.
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        VideoHelper.init(this, layout);
        PSUtils.init(this);
        PSAdsUtils.init(this);
        PSShareManager.init(this);
        RateUsHelper.init(this);
        SupersonicHelper.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees each result first, and only results it does not own go on to
        // Cocos2dxActivity.
        if (!IapPurchase.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // OfferWallTest expects coins credited earlier to reach Lua on this resume.
        SponsorPayHelper.onActivityResume();
        SupersonicHelper.onResume();
        VideoHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SupersonicHelper.onPause();
        VideoHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // Supersonic is shut down before super.onDestroy tears the activity down.
        SupersonicHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRVInitSuccess(AdUnitsReady adUnitsReady) {
        SupersonicHelper.onRVInitSuccess(adUnitsReady);
    }

    @Override
    public void onRVInitFail(String errMsg) {
        SupersonicHelper.onRVInitFail(errMsg);
    }

    @Override
    public void onRVNoMoreOffers() {
        SupersonicHelper.onRVNoMoreOffers();
    }

    @Override
    public void onRVAdCredited(int credits) {
        SupersonicHelper.onRVAdCredited(credits);
    }

    @Override
    public void onRVAdClosed() {
        SupersonicHelper.onRVAdClosed();
    }
}
