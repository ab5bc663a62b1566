/*
 * Wraps a rewarded-video publisher for Lua. init obtains the publisher only on Honeycomb or newer
 * and leaves it null on older devices. Every call that touches the publisher checks for null, so
 * on older devices those calls do nothing. initParams stores the app key, user id and Lua handler,
 * then starts rewarded video with the activity cast to OnRewardedVideoListener; that cast throws
 * ClassCastException unless the activity implements the interface. Each on* method packs its
 * arguments into a string map under a "callback" key and sends it to Lua on the GL thread, leaving
 * out absent values instead of sending empty strings.
 */
package com.prilanor.follow.offerwall;

import android.os.Build;

import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SupersonicHelper{
	
	private static String mAppKey = "";
	private static String mUserId = "";
	private static SSAPublisher mSSAPublisher;
	private static Cocos2dxActivity mActivity;
	/**
	 * Lua function handle; 0 turns off all forwarding to Lua.
	 */
	private static int mHelperListener = 0;
	
	/**
	 * Must run before initParams, because initParams skips the rewarded-video setup while the
	 * publisher or activity is null.
	 */
	public static void init(Cocos2dxActivity activity){
		mActivity = activity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mSSAPublisher = SSAFactory.getPublisherInstance(mActivity);		
		}
		else{
			mSSAPublisher = null;	
		}
		
	}

	/**
	 * The handler is stored even when the publisher is null, so the events below can still reach
	 * Lua if something invokes them.
	 */
	public static void initParams(String appKey,String userId,int helperListener){
		mAppKey = appKey;	
		mUserId = userId;
		mHelperListener = helperListener;
		
		if (mSSAPublisher != null && mActivity != null) {
			mSSAPublisher.initRewardedVideo(mAppKey, mUserId,null,(OnRewardedVideoListener)mActivity);
		}
	}
	
	/**
	 * Posted to the UI thread; Lua gets no feedback when the publisher is missing.
	 */
	public static void showRewardedVideo() {
		if (mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {	
					if (mSSAPublisher != null) {
						mSSAPublisher.showRewardedVideo();
					}
				}
			});
		}			
	}
	
	/**
	 * This method and the two lifecycle methods after it each need both the publisher and the
	 * activity, so they do nothing before init or on pre-Honeycomb devices.
	 */
	public static void onResume() {
		if (mSSAPublisher !=  null && mActivity != null) {
			mSSAPublisher.onResume(mActivity);
		}
	}
	
	public static void onPause() {
		if (mSSAPublisher !=  null && mActivity != null) {
			mSSAPublisher.onPause(mActivity);
		}
	}
	
	public static void onDestroy() {
		if (mSSAPublisher !=  null && mActivity != null) {
			mSSAPublisher.release(mActivity);
		}
	}
	 
	/**
	 * Drops the event when init has not run or no handler is set.
	 */
	private static void onCallbackReceived(final HashMap<String, String> msgMap) {
		if (mActivity != null && mHelperListener != 0) {
			mActivity.runOnGLThread(new Runnable() {
				public void run() {			
					Cocos2dxLuaJavaBridge.callLuaFunctionWithMap(mHelperListener, msgMap,false);
				}
			});
		}
	}
	

	
	/**
	 * A null argument sends nothing at all, unlike the other events, which always send at least
	 * the callback name.
	 */
	public static void onRVInitSuccess(AdUnitsReady adUnitsReady) {
		if (adUnitsReady != null) {
			HashMap<String, String> msgMap= new HashMap<String, String>();
			msgMap.put("callback","onRVInitSuccess");
			if (adUnitsReady.getType() != null)
			msgMap.put("type", adUnitsReady.getType());
			if (adUnitsReady.getProductType() != null)
			msgMap.put("productType", adUnitsReady.getProductType());
			if (adUnitsReady.getNumOfAdUnits() != null)
			msgMap.put("numOfAdUnits", adUnitsReady.getNumOfAdUnits());
			if (adUnitsReady.getFirstCampaignCredits() != null)
			msgMap.put("firstCampaignCredits", adUnitsReady.getFirstCampaignCredits());
			if (adUnitsReady.getTotalNumberCredits() != null)
			msgMap.put("totalNumberCredits", adUnitsReady.getTotalNumberCredits());
			// Sent only as "true"; when the flag is false the key is absent.
			if (adUnitsReady.isNumOfAdUnitsExist())
			msgMap.put("isNumOfAdUnitsExist", "true");
			onCallbackReceived(msgMap);
		}
	}
	
	public static void onRVInitFail(String errMsg) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onRVInitFail");
		if (errMsg != null)
		msgMap.put("errMsg", errMsg);
		onCallbackReceived(msgMap);
	}
	
	public static void onRVNoMoreOffers() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onRVNoMoreOffers");
		onCallbackReceived(msgMap);
	}
	
	public static void onRVAdCredited(int credits) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onRVAdCredited");
		// A negative credit count is omitted, so -1 sends only the callback name.
		if (credits >= 0)
		msgMap.put("credits", String.valueOf(credits));
		onCallbackReceived(msgMap);
	}
	
	public static void onRVAdClosed() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onRVAdClosed");
		onCallbackReceived(msgMap);
	}

	public static void onInterstitialInitSuccess() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onInterstitialInitSuccess");
		onCallbackReceived(msgMap);
	}
	
	public static void onInterstitialInitFail(String errMsg) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onInterstitialInitFail");
		if (errMsg != null)
		msgMap.put("errMsg", errMsg);
		onCallbackReceived(msgMap);
	}
	
	public static void onInterstitialShowSuccess() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onInterstitialShowSuccess");
		onCallbackReceived(msgMap);
	}
	
	public static void onInterstitialShowFail(String errMsg) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onInterstitialShowFail");
		if (errMsg != null)
		msgMap.put("errMsg", errMsg);
		onCallbackReceived(msgMap);
	}
	
	/**
	 * false sends a map holding only the callback name, so Lua must read a missing key as
	 * unavailable.
	 */
	public static void onInterstitialAvailability(boolean availability) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onInterstitialAvailability");
		if (availability)
		msgMap.put("availability", "true");
		onCallbackReceived(msgMap);
	}
	
	public static void onInterstitialAdClosed() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onInterstitialAdClosed");
		onCallbackReceived(msgMap);
	}
	
	public static void onInterstitialAdClicked() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onInterstitialAdClicked");
		onCallbackReceived(msgMap);
	}
	
	public static void onOWShowSuccess() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onOWShowSuccess");
		onCallbackReceived(msgMap);
	}
	
	public static void onOWShowFail(String errMsg) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onOWShowFail");
		if (errMsg != null)
		msgMap.put("errMsg", errMsg);
		onCallbackReceived(msgMap);
	}
	
	/**
	 * Returns true after queueing the event. credits and totalCredits follow the same rule of
	 * omitting negatives, so (5, -1, false) sends credits "5" and nothing else.
	 */
	public static boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onOWAdCredited");
		if (credits >= 0)
		msgMap.put("credits", String.valueOf(credits));
		if (totalCredits >= 0)
		msgMap.put("totalCredits", String.valueOf(totalCredits));
		if (totalCreditsFlag)
		msgMap.put("totalCreditsFlag", "true");
		onCallbackReceived(msgMap);
		return true;
	}
	
	/**
	 * A null errMsg gives a map holding only the callback name.
	 */
	public static void onGetOWCreditsFailed(String errMsg) {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onGetOWCreditsFailed");
		if (errMsg != null)
		msgMap.put("errMsg", errMsg);
		onCallbackReceived(msgMap);
	}
	
	public static void onOWAdClosed() {
		HashMap<String, String> msgMap= new HashMap<String, String>();
		msgMap.put("callback", "onOWAdClosed");
		onCallbackReceived(msgMap);
	}
}
