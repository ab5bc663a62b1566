/*
 * Fetches the advertising ID and the limit-ad-tracking flag from Google Play services on a
 * background task, then caches them in static fields. init stores the activity, resets the cache
 * to an empty ID and false, and starts the task. getAdvertisingId returns the empty string until
 * the task's onPostExecute copies the results in, and it stays empty if the lookup fails.
 */
package com.prilanor.follow.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSAdsUtils {
	static Cocos2dxActivity mContext = null;
	static String mAdvertisingId = "";
    static boolean mIsLimitAdTracking;

    public static void init(Cocos2dxActivity context){
		mContext = context;
		mAdvertisingId = "";
		mIsLimitAdTracking = false;
		initAdvertisingId();
	}
	
	public static String getAdvertisingId(){
		return mAdvertisingId;
	}
	
	
	@SuppressLint("NewApi")
    public static void initAdvertisingId(){

		if(mContext != null){
			 
			 // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
			 // executor, so the thread pool keeps this lookup from waiting behind other tasks.
			 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					AdvertisingIdTask task = new AdvertisingIdTask(mContext);
				    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		     } else {
				 (new AdvertisingIdTask(mContext)).execute();
		     }
			 
		}
		 
	}
	
	
	
	
	 /**
	  * The task collects its results in its own fields on the background thread and writes them to
	  * the shared statics only in onPostExecute, which runs on the main thread.
	  */
	 private static class AdvertisingIdTask extends AsyncTask<Void,  Void,  Void> {
		 String mAdvertisingId = "";
         boolean mIsLimitAdTracking;
	     Activity mActivity;
	     
	     AdvertisingIdTask(Activity activity){
	    	 mActivity = activity;
	     }
	     
	     @Override
	     protected Void doInBackground(Void... params) {
	    	 
	    	 AdvertisingIdClient.Info adInfo = null;
	    	 try {
	    	        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
	    	 } catch (IOException e) {
	    	        // Unrecoverable error connecting to Google Play services (e.g.,
	    	        // the old version of the service doesn't support getting AdvertisingId).

	    	 } catch (NoClassDefFoundError e){
	    	     	// Google Play services library not available
	    	 } catch (Exception e) {
	    	        // all other exceptions 
	    	 }
             // Every caught failure leaves adInfo null, so the task then publishes an empty ID and
             // false.
             if (adInfo != null) {
            	 mAdvertisingId = adInfo.getId();
				 mIsLimitAdTracking = adInfo.isLimitAdTrackingEnabled();
             }
	    	 
	    	 return null;
	     }

	     @Override
	     protected void onPostExecute( Void result ) {
	    	 PSAdsUtils.mAdvertisingId = mAdvertisingId;
             PSAdsUtils.mIsLimitAdTracking = mIsLimitAdTracking;
     	}

	 }
	
	
	

}
