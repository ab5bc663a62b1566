package com.prilanor.follow.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.prilanor.utils.PSFileManager;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSShareManager {
	
	static Cocos2dxActivity mContext = null;
	
	public static void init(Cocos2dxActivity context){
		mContext = context;
	}
	
	// copies the photo to GetFollowers/share.png and sends it to Instagram
	static boolean sharePhotoToInstagram(HashMap<String, String> map){
		boolean result = false;
        if(mContext == null){ return result; }
        
		String oriFilePath = map.get("photoPath");
		String isPhotoPathInAssets = map.get("isPhotoPathInAssets");
		// Returns true once a path is given and the share is started, without checking that the
		// copy succeeded.
		if(oriFilePath != null){
			result = true;
			String dstFilePath = Environment.getExternalStorageDirectory() + "/GetFollowers/share.png";
			
			// Any value other than exactly "false", including a missing key, reads the photo from
			// assets.
			if(isPhotoPathInAssets == null || !isPhotoPathInAssets.equals("false")){
				PSFileManager.copyFileFromAssets(oriFilePath, dstFilePath);
			}else{
				PSFileManager.copyFile(oriFilePath, dstFilePath);
			}
			
			Uri imageUri = Uri.parse("file://" + dstFilePath);
			Intent i = new Intent(Intent.ACTION_SEND);
	        i.setType("image/*");
	        i.putExtra(Intent.EXTRA_STREAM, imageUri);
	        // The intent is limited to Instagram's package, so startActivity throws if that app is
	        // not installed, and API 24 and later refuse the file URI; either returns false. Both are
	        // runtime exceptions, and the second class is missing below API 24.
	        i.setPackage("com.instagram.android");
	        try {
	            mContext.startActivity(i);
	        } catch (RuntimeException e) {
	            e.printStackTrace();
	            result = false;
	        }
		}
		
		return result;
	}

}
