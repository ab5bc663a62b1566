/*
 * Drives SponsorPayHelper and SupersonicHelper through their static calls on a freshly started
 * activity. Each test checks the activities started and the exact Lua calls, each a handler id and
 * a callback map. lua() is cleared before every test, so each expected list holds only that test's
 * calls.
 */
package com.prilanor.follow.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilanor.follow.HostTest;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest extends HostTest {

    @Test
    public void offerWallStartsForResult1000() {
        SponsorPayHelper.init(activity, "app1", "secret", 3);
        SponsorPayHelper.showOfferWall();
        ShadowActivity.IntentForResult wall = shadowOf(activity).getNextStartedActivityForResult();
        // The offer wall is started for a result, with request code 1000.
        assertEquals(1000, wall.requestCode);
        assertEquals("com.sponsorpay.OFFER_WALL", wall.intent.getAction());
    }

    @Test
    public void rewardedVideoOfferIsStartedOnce() {
        SponsorPayHelper.init(activity, "app1", "secret", 3);
        SponsorPayHelper.requestRewardedVideo();
        // Asking for a rewarded video answers Lua at once, under handler 3, that offers are
        // available.
        assertEquals(Arrays.asList("3 {callback=onSPBrandEngageOffersAvailable}"), lua());
        SponsorPayHelper.showRewardedVideo();
        assertEquals("com.sponsorpay.BRAND_ENGAGE", shadowOf(activity).getNextStartedActivity().getAction());
        // A second show is expected to start nothing once the first has used the offer.
        SponsorPayHelper.showRewardedVideo();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void creditedCoinsReachLuaOnceAndErrorsBeforeStart() {
        // Coins are credited before SponsorPay is started, and the first resume after init is
        // expected to deliver them to handler 3 just once.
        SponsorPayPublisher.creditCoins(25);
        SponsorPayHelper.init(activity, "app1", "secret", 3);
        host.pause().resume();
        // With an empty app id, asking for a video is expected to report a currency server error
        // and a brand-engage error, both to handler 5.
        SponsorPayHelper.init(activity, "", "secret", 5);
        SponsorPayHelper.requestRewardedVideo();
        assertEquals(Arrays.asList(
                "3 {callback=onSPCurrencyDeltaReceived, deltaOfCoins=25, isDefault=true, latestTransactionId=transaction-1}",
                "5 {callback=onSPCurrencyServerError, errorCode=NOT_STARTED,"
                        + " errorMessage=SponsorPay has not been started with an app id, errorType=ERROR_OTHER}",
                "5 {callback=onSPBrandEngageError, errorMessage=SponsorPay has not been started with an app id}"), lua());
        SponsorPayHelper.init(activity, "app1", "secret", 3);
    }

    @Test
    public void supersonicRewardedVideoIsCreditedThenClosed() {
        SSAPublisher publisher = SSAFactory.getPublisherInstance(activity);
        // One 10-credit unit gives firstCampaignCredits and totalNumberCredits of 10, and the two
        // shows give credit and close, then no more offers.
        publisher.addAdUnit(10);
        SupersonicHelper.initParams("key", "user", 4);
        SupersonicHelper.showRewardedVideo();
        SupersonicHelper.showRewardedVideo();
        assertEquals(Arrays.asList(
                "4 {callback=onRVInitSuccess, firstCampaignCredits=10, isNumOfAdUnitsExist=true, numOfAdUnits=1,"
                        + " productType=RewardedVideo, totalNumberCredits=10, type=rewardedVideo}",
                "4 {callback=onRVAdCredited, credits=10}", "4 {callback=onRVAdClosed}", "4 {callback=onRVNoMoreOffers}"),
                lua());
        // Pause and resume reach the publisher through AppActivity and SupersonicHelper.
        host.pause();
        assertEquals(false, publisher.isResumed());
        host.resume();
        assertEquals(true, publisher.isResumed());
        // After destroy, a show no longer reaches Lua, so the list keeps its four calls.
        host.pause().stop().destroy();
        SupersonicHelper.showRewardedVideo();
        assertEquals(4, lua().size());
    }

    @Test
    public void supersonicEventsLeaveOutEmptyFieldsAndNeedAHandler() {
        // Handler 0 is expected to leave no Lua call, while the empty key and user id under
        // handler 6 give an init failure.
        SupersonicHelper.initParams("key", "user", 0);
        SupersonicHelper.initParams("", "", 6);
        // Credits of -1 and null messages are left out of each map, while 3 credits and the true
        // flag are kept.
        activity.onRVAdCredited(-1);
        SupersonicHelper.onInterstitialInitSuccess();
        SupersonicHelper.onInterstitialInitFail(null);
        SupersonicHelper.onInterstitialShowSuccess();
        SupersonicHelper.onInterstitialShowFail("no fill");
        SupersonicHelper.onInterstitialAvailability(false);
        SupersonicHelper.onInterstitialAdClosed();
        SupersonicHelper.onInterstitialAdClicked();
        SupersonicHelper.onOWShowSuccess();
        SupersonicHelper.onOWShowFail(null);
        SupersonicHelper.onOWAdCredited(3, -1, true);
        SupersonicHelper.onGetOWCreditsFailed(null);
        SupersonicHelper.onOWAdClosed();
        assertEquals(Arrays.asList(
                "6 {callback=onRVInitFail, errMsg=An app key and a user id are needed}",
                "6 {callback=onRVAdCredited}", "6 {callback=onInterstitialInitSuccess}",
                "6 {callback=onInterstitialInitFail}", "6 {callback=onInterstitialShowSuccess}",
                "6 {callback=onInterstitialShowFail, errMsg=no fill}", "6 {callback=onInterstitialAvailability}",
                "6 {callback=onInterstitialAdClosed}", "6 {callback=onInterstitialAdClicked}",
                "6 {callback=onOWShowSuccess}", "6 {callback=onOWShowFail}",
                "6 {callback=onOWAdCredited, credits=3, totalCreditsFlag=true}",
                "6 {callback=onGetOWCreditsFailed}", "6 {callback=onOWAdClosed}"), lua());
    }
}
