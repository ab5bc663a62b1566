/*
 * Exposes an offer wall and rewarded videos to Lua through static methods that share static state.
 * init stores the activity, app id, token and Lua handler, builds the two listeners, and then
 * starts the session through onActivityResume, which also requests new coins. requestRewardedVideo
 * asks for a video offer, and the engage listener caches the returned intent in
 * mRewardedVideoIntent. showRewardedVideo launches that intent once and then clears it. Every
 * listener event becomes a string map whose "callback" key names the event, and the map is
 * forwarded to the Lua handler on the GL thread.
 */
package com.prilanor.follow.offerwall;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SponsorPayHelper {
	
	/**
	 * Intent for an available rewarded video; it is set only by the offers-available callback and
	 * cleared on no offers, on error, or after it is started, so each cached offer is launched at
	 * most once.
	 */
	private static Intent mRewardedVideoIntent;
	private static Cocos2dxActivity mActivity;
	private static String SPONSORPAY_APPID = "";
	
	private static String SPONSORPAY_SECURITY_TOKEN = "";
	/**
	 * Lua function handle; 0 means no event is forwarded and no coin request is made.
	 */
	private static int mHelperListener = 0;
	private static SPCurrencyServerListener mSPCurrencyServerListener;
	private static SPBrandEngageRequestListener mSPBrandEngageRequestListener;
	//产生配置信息
	public static void init(Cocos2dxActivity activity,	String appid,String securityToken,int helperListener){
		mActivity = activity;
		mRewardedVideoIntent = null;
		SPONSORPAY_APPID = appid;
		SPONSORPAY_SECURITY_TOKEN = securityToken;
		mHelperListener = helperListener;
		initSPCurrencyServerListener();
		initSPBrandEngageRequestListener();
		onActivityResume();
	}
	
	/**
	 * Runtime exceptions from building or starting the offer wall intent are swallowed, so a
	 * failure shows nothing and sends no event to Lua. The wall's result returns to the activity
	 * under request code 1000.
	 */
	public static void showOfferWall() {
		if (mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {			
					try{
						final Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mActivity, true);
						mActivity.startActivityForResult(offerWallIntent, 1000);								
					}
					catch(RuntimeException re)
					{
							//manage runtime exception
					}	
				}
			});
		}		
	}
	
	/**
	 * Only requests offers; the answer arrives in the engage listener, which stores the intent and
	 * tells Lua whether a video is available.
	 */
	public static void requestRewardedVideo() {
		if (mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {			
					try{
						SponsorPayPublisher.getIntentForMBEActivity(mActivity, 
								mSPBrandEngageRequestListener,
								mSPCurrencyServerListener);									
					}
					catch(RuntimeException re)
					{
							//manage runtime exception
					}	
				}
			});
		}		
	}
	
	/**
	 * Does nothing when no offer is cached or when the client cannot start an engagement; in the
	 * latter case the intent is kept, so a later call can try again.
	 */
	public static void showRewardedVideo() {
		if (mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {			
					if (mRewardedVideoIntent != null) {
						if (SPBrandEngageClient.INSTANCE.canStartEngagement()) {
							mActivity.startActivity(mRewardedVideoIntent);
							mRewardedVideoIntent = null;
						}			
					}
				}
			});
		}		
	}
	
	/**
	 * Skipped while no Lua handler is set, since a received delta could not be delivered.
	 */
	public static void checkSponsorPayCredits(Context context)
	{
		try{
			if (mHelperListener != 0) {
				SponsorPayPublisher.requestNewCoins(context, mSPCurrencyServerListener);
			}		
		}
		catch(RuntimeException re)
		{
				//manage runtime exception
		}
	}
	
	/**
	 * Does nothing until init has stored an activity; after that, each call restarts the session
	 * with the stored id and token and requests coins again.
	 */
	public static void onActivityResume() {
		try{
			if (mActivity != null) {
				SPMediationConfigurator.INSTANCE.getConfigurationForAdapter("AdColony");
				SponsorPay.start(SPONSORPAY_APPID, null, SPONSORPAY_SECURITY_TOKEN, mActivity);	
				checkSponsorPayCredits(mActivity);
			}
		}
		catch(RuntimeException re)
		{
				//manage runtime exception
		}	
	}
	
	/**
	 * The map is handed to Lua on the GL thread; events are dropped silently before init or while
	 * the handler is 0.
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

	private static void initSPCurrencyServerListener() {
		mSPCurrencyServerListener = new SPCurrencyServerListener() {
			
			@Override
			public void onSPCurrencyServerError(
					SPCurrencyServerErrorResponse response) {
				if (response != null) {
					HashMap<String, String> msgMap= new HashMap<String, String>();
					msgMap.put("callback","onSPCurrencyServerError");
					// Each optional field is added only when it is non-null, so Lua must treat
					// errorType, errorCode and errorMessage as possibly absent.
					if (response.getErrorType() != null)
					msgMap.put("errorType",String.valueOf(response.getErrorType()));
					if (response.getErrorCode() != null)
					msgMap.put("errorCode", response.getErrorCode());
					if (response.getErrorMessage() != null)
					msgMap.put("errorMessage", response.getErrorMessage());
					onCallbackReceived(msgMap);
				}
			}
			
			@Override
			public void onSPCurrencyDeltaReceived(
					SPCurrencyServerSuccessfulResponse response) {
				if (response != null) {
					// The delta is cast to int, and only a positive result is reported, so a
					// request that finds no new coins sends nothing to Lua.
					int credits = (int)response.getDeltaOfCoins();
					if (credits > 0) {
						HashMap<String, String> msgMap= new HashMap<String, String>();
						msgMap.put("callback","onSPCurrencyDeltaReceived");
						msgMap.put("deltaOfCoins", String.valueOf(credits));
						
						if (response.getLatestTransactionId() != null)
						msgMap.put("latestTransactionId", response.getLatestTransactionId());
						if (response.getCurrencyId() != null)
						msgMap.put("currencyId", response.getCurrencyId());
						if (response.getCurrencyName() != null)
						msgMap.put("currencyName", response.getCurrencyName());
						// isDefault is present only as "true"; a non-default currency omits the
						// key instead of sending "false".
						if (response.isDefault())
						msgMap.put("isDefault", "true");
						onCallbackReceived(msgMap);
					}

				}
			}
		};
	}

	private static void initSPBrandEngageRequestListener() {
		mSPBrandEngageRequestListener = new SPBrandEngageRequestListener() {

			@Override
			public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity) {
				// The intent is cached for showRewardedVideo; Lua is told only that an offer
				// exists and never receives the intent itself.
				mRewardedVideoIntent = spBrandEngageActivity;
				HashMap<String, String> msgMap= new HashMap<String, String>();
				msgMap.put("callback","onSPBrandEngageOffersAvailable");
				onCallbackReceived(msgMap);
			}
			
			@Override
			public void onSPBrandEngageOffersNotAvailable() {
				mRewardedVideoIntent = null;
				HashMap<String, String> msgMap= new HashMap<String, String>();
				msgMap.put("callback","onSPBrandEngageOffersNotAvailable");
				onCallbackReceived(msgMap);
			}
			
			@Override
			public void onSPBrandEngageError(String errorMessage) {
				mRewardedVideoIntent = null;
				HashMap<String, String> msgMap= new HashMap<String, String>();
				msgMap.put("callback","onSPBrandEngageError");
				if (errorMessage != null)
				msgMap.put("errorMessage", errorMessage);
				onCallbackReceived(msgMap);
			}
		};
	}
	
    
}
