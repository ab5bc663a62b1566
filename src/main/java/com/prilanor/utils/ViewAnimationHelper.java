/*
 * Turns JSON descriptions into Android view animations for VideoHelper.runAnimations.
 * createAnimation picks the type from the "key" field and reads its numbers from fields named arg1
 * onward, plus a duration in milliseconds. It passes them to the matching factory method, which
 * builds the animation and sets its duration.
 */
package com.prilanor.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View动画
 */
public class ViewAnimationHelper {

    public static Animation createAnimation(JSONObject object) {
        try {
            // A missing field throws JSONException, which is caught below, so a malformed object
            // returns null, and so does an unknown key.
            String key = object.getString("key");
            if (key.equals("alpha")) {
                // getString also returns numbers as text, so arg1 may be 0.5 or "0.5";
                // {"key":"alpha","arg1":0,"arg2":1,"duration":500} fades from transparent to
                // opaque over half a second.
                float fromAlpha = Float.valueOf(object.getString("arg1"));
                float toAlpha = Float.valueOf(object.getString("arg2"));
                long duration = object.getLong("duration");
                return createAlphaAnimation(fromAlpha, toAlpha, duration);
            } else if (key.equals("scale")) {
                // Scale factors for X come first, then Y; the four-argument ScaleAnimation scales
                // about the view's top-left corner.
                float fromXScale = Float.valueOf(object.getString("arg1"));
                float toXScale = Float.valueOf(object.getString("arg2"));
                float fromYScale = Float.valueOf(object.getString("arg3"));
                float toYScale = Float.valueOf(object.getString("arg4"));
                long duration = object.getLong("duration");
                return createScaleAnimation(fromXScale, toXScale, fromYScale, toYScale, duration);
            } else if (key.equals("translate")) {
                // The deltas are absolute pixel offsets from the view's laid-out position.
                float fromXDelta = Float.valueOf(object.getString("arg1"));
                float toXDelta = Float.valueOf(object.getString("arg2"));
                float fromYDelta = Float.valueOf(object.getString("arg3"));
                float toYDelta = Float.valueOf(object.getString("arg4"));
                long duration = object.getLong("duration");
                return createTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, duration);
            } else if (key.equals("rotate")) {
                float fromDegrees = Float.valueOf(object.getString("arg1"));
                float toDegrees = Float.valueOf(object.getString("arg2"));
                // The pivot types are Animation constants such as RELATIVE_TO_SELF, read as ints;
                // with RELATIVE_TO_SELF and pivot values of 0.5, the view turns about its centre.
                int pivotXType = object.getInt("arg3");
                float pivotXValue = Float.valueOf(object.getString("arg4"));
                int pivotYType = object.getInt("arg5");
                float pivotYValue = Float.valueOf(object.getString("arg6"));
                long duration = object.getLong("duration");
                return createRotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue, duration);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        // The duration is in milliseconds, so 500 runs for half a second.
        animation.setDuration(duration);
        return animation;
    }

    public static Animation createScaleAnimation(float fromXScale, float toXScale, float fromYScale, float toYScale, long duration) {
        Animation animation = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, long duration) {
        Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(duration);
        return animation;
    }
}
