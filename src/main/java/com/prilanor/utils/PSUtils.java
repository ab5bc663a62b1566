/*
 * Static helpers for an Android Cocos2d-x app: a debuggable-build check, tagged debug logging,
 * reading assets or files into bitmaps or byte arrays, joining strings, hex-encoding bytes and
 * reading manifest meta-data. Only the one-argument getMetaValue depends on shared state, the
 * activity stored by init, so init must run before that call.
 */
package com.prilanor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSUtils {
    /**
     * Gates PSLog; when false, PSLog writes nothing.
     */
    private static boolean isDebug = true;
    /**
     * Set by init and read only by the one-argument getMetaValue; before init, that call passes a
     * null context and gets an empty string back.
     */
    private static Cocos2dxActivity mContext = null;

    public static void init(Cocos2dxActivity context) {
        mContext = context;
    }

    /**
     * 判断当前应用程序处于调试状态还是发布状态(ApplicationInfo.FLAG_DEBUGGABLE)
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the single FLAG_DEBUGGABLE bit in the flags mask; any exception while reading
            // it gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }

        return false;
    }

    public static void PSLog(String tag, String text) {
        if (isDebug) {
            // The tag is wrapped, so tag "Net" logs at debug level under "[PSLog][Net]".
            Log.d("[PSLog][" + tag + "]", text);
        }
    }

    public static Bitmap getImageFromAssetsFile(Activity ctx, String fileName) {
        Bitmap image = null;
        AssetManager am = ctx.getResources().getAssets();

        try {
            InputStream is = am.open(fileName);
            // An asset that cannot be opened leaves the result null, and decodeStream also yields
            // null for data it cannot decode.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    public static byte[] getByteArrayFromAssetsFile(Activity ctx, String fileName) {
        byte[] buffer = null;
        AssetManager am = ctx.getResources().getAssets();

        try {
            InputStream is = am.open(fileName);
            int length = is.available();

            // The buffer is sized from available() on the opened asset stream and filled by a
            // single read; an IOException returns null rather than a partial array.
            buffer = new byte[length];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        }

        return buffer;
    }

    public static byte[] getByteArrayFromFile(String fullPath) {
        byte[] buffer = null;
        File file = new File(fullPath);
        // A missing file returns null without opening anything, the same result an IOException
        // gives below.
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        }

        return buffer;
    }

    public static String componentsJoinedByString(Vector<String> array, String separator) {
        StringBuilder builder = new StringBuilder();
        // The separator goes only between elements: ["a","b","c"] with "," gives "a,b,c", a single
        // element comes back alone, and an empty vector gives "".
        for (int i = 0; i < array.size(); i++) {
            if (i != 0) {
                builder.append(separator);
            }
            builder.append(array.elementAt(i));
        }

        return builder.toString();
    }

    public static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two lowercase hex digits, high nibble first: the loop body runs
            // twice, first with (b >>> 4) & 0x0F and then with b & 0x0F, so byte 0xA5 gives "a5"
            // and an empty array gives "".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }

    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = "";
        // A null context or key returns an empty string, as do a failed package lookup and absent
        // meta-data; a key missing from an existing bundle gives null from getString.
        if (context == null || metaKey == null) {
            return apiKey;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

    public static String getMetaValue(String metaKey) {
        // Uses the activity stored by init.
        return PSUtils.getMetaValue(mContext, metaKey);
    }

}
