/*
 * Shows a string resource as a toast at once: show uses Toast's long duration and showShort its
 * short one.
 */
package com.prilanor.iap.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a string resource as a toast. */
public class IapToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
