/*
 * Bridges Lua game code to in-app purchases, with all state held in static fields. init runs on
 * the UI thread: it splits a semicolon-separated SKU string, starts the product query, and builds
 * the store wrapper and one shared listener instance. purchase then sends a SKU to the Amazon or
 * Google flow depending on the device, passing that shared instance as the listener. Completed
 * Amazon purchases and finished Google consumes end in onPurchaceFinish, which moves to the GL
 * thread and hands the SKU and purchase data to the Lua handler saved at init. Activity results
 * are forwarded to the wrapper through handleActivityResult.
 */
package com.prilanor.follow.iap;

import android.content.Intent;
import android.util.Log;

import com.prilanor.iap.PrilanorIap;
import com.prilanor.iap.PrilanorIapQuery;
import com.prilanor.iap.listener.AmazonPurchaseStateListener;
import com.prilanor.iap.listener.GooglePurchaseStateListener;
import com.prilanor.iap.listener.PrilanorIapQueryListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class IapPurchase implements GooglePurchaseStateListener, AmazonPurchaseStateListener {
   
	/**
	 * Request code used when starting a Google purchase, so the result that comes back to the
	 * activity can be matched to it.
	 */
	public static final int BUY_CREDITS_REQUEST = 1001;
	
	private static String mPublicKey;
	static PrilanorIap mPrilanorIap;
	static Cocos2dxActivity mActivity;
	static IapPurchase mIapPurchase;
	static ArrayList<String> skuList;
	static PrilanorIapQueryListener mQueryListener;
	/**
	 * Lua function handle for purchase results; 0 means no handler is registered, and finished
	 * purchases are only logged.
	 */
	static int mOnPurchaseSuccess = 0;
	

	
	/**
	 * All setup happens inside a UI-thread runnable, so the static fields stay null until that
	 * runnable has run, not when init returns.
	 */
	public static void init(final Cocos2dxActivity activity,final String publicKey , final String skus, int onPurchaseSuccess){
		
		IapPurchase.mActivity = activity;
		mPublicKey = publicKey;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mQueryListener = new PrilanorIapQueryListener() {
					
					@Override
					public void onGoogleConsumefailed(String productId, String purchaseData) {

					}
					
					@Override
					public void onGoogleConsumeFinished(String productId, String purchaseData) {
						onPurchaceFinish(productId,purchaseData);
					}
				};
				
				// For example "coins_100;coins_500" becomes two SKUs; an empty string still yields
				// one empty SKU, and split drops trailing separators.
				String[] skuArray = skus.split(";");
				skuList = new ArrayList<String>();
				for (int i = 0; i < skuArray.length; i++) {
					skuList.add(skuArray[i]);
				}
				PrilanorIapQuery.init(activity,skuList, mQueryListener,publicKey);
				// Created after PrilanorIapQuery.init has marked an Amazon device, so that it sets up
				// the store of this device.
				mPrilanorIap = new PrilanorIap(IapPurchase.mActivity,publicKey);
				mIapPurchase = new IapPurchase();
				// The handler is stored last, so a finish callback that arrives before this line
				// sees 0 and skips the Lua call.
				mOnPurchaseSuccess = onPurchaseSuccess;
			}
		});
	
	}
	
	/**
	 * The store is chosen at call time; the Google flow is tagged with BUY_CREDITS_REQUEST, and
	 * both flows report to the shared mIapPurchase.
	 */
	public static void purchase(final String sku){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.e("iap_dev", sku);
				if (PrilanorIap.isKindleDevice()) 
					mPrilanorIap.initiateAmazonPurchase(sku, mIapPurchase);
				else 
					mPrilanorIap.initiateGooglePurchase(sku, BUY_CREDITS_REQUEST,mIapPurchase);	
		}});
		
	}
	
	public void onDestory(){
		mPrilanorIap.onDisposeIabHelper();
	}
	
	
	/**
	 * Store callbacks arrive off the GL thread, so the map is built and the Lua function is called
	 * on the GL thread. Lua receives a JSON object with "sku" and "purchase_data" keys, where
	 * purchaseData is embedded as a quoted string value.
	 */
	static void onPurchaceFinish(final String productId, final String purchaseData){
		
		Log.e("iap_dev", productId + " purchase finished " + purchaseData);
		mActivity.runOnGLThread(new Runnable() {
			public void run() {	
				if (mOnPurchaseSuccess!=0) {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("sku", productId);
					data.put("purchase_data", purchaseData);
					JSONObject jsonObject = new JSONObject(data);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mOnPurchaseSuccess, jsonObject.toString());
				}
			}
		});
	}

	@Override
	public void onAmazonPurchaseFinished(final String productId,final String purchaseData) {
		onPurchaceFinish(productId,purchaseData);

	}	
	@Override
	public void onAmazonPurchaseFailed(String productId) {

	}

	@Override
	public void onGooglePurchaseFinished(final String productId,final String purchaseData) {
	}

	@Override
	public void onGooglePurchaseFailed(String productId) {
		
	}

	@Override
	public void onGoogleConsumeFinished(final String productId,final String purchaseData) {

		mActivity.runOnGLThread(new Runnable() {
			public void run() {			
				onPurchaceFinish(productId,purchaseData);
			}
		});
		
	}

	@Override
	public void onGoogleConsumeFailed(String productId, String purchaseData) {
		
	}	

    /**
     * Returns false until init's runnable has created the wrapper; after that, the wrapper decides
     * whether the result belongs to it.
     */
    public static boolean handleActivityResult (int requestCode,int resultCode,Intent data){
    	if (mPrilanorIap!=null) {
    		return mPrilanorIap.handleActivityResult(requestCode, resultCode, data);
		}
    	return false;
    }
}
