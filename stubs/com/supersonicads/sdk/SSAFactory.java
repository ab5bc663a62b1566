/* Stand-in for the Supersonic SDK (an ad service): one publisher for the app. */
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {
    private static SSAPublisher sPublisher;

    public static synchronized SSAPublisher getPublisherInstance(Activity activity) {
        if (sPublisher == null) {
            sPublisher = new SSAPublisher();
        }
        return sPublisher;
    }
}
