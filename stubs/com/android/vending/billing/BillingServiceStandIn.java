/*
 * Stand-in for Google Play's in-app billing service (billing). It owns nothing, so it answers
 * unpaid: a buy only gets as far as the buy screen's intent, and only addOwnedPurchase, a test's
 * own call, makes a purchase owned, listed and consumable. Bind it for the billing intent, as Play
 * would be on a phone, with Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    // purchase token -> {purchase data, signature}
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public BillingServiceStandIn(Context context) {
        mContext = context;
    }

    /** A test's own call: Play has been paid, and the user owns this signed purchase. */
    public synchronized void addOwnedPurchase(String purchaseData, String signature) throws JSONException {
        mOwned.put(new JSONObject(purchaseData).getString("purchaseToken"), new String[] {purchaseData, signature});
    }

    public synchronized boolean owns(String purchaseToken) {
        return mOwned.containsKey(purchaseToken);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The buy screen's intent carries the sku and the developer payload, which Play signs back. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Unlike Play, never answers 7 (already owned), even while a purchase of this sku is
        // unconsumed.
        Intent buy = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuationToken are ignored here; Play would page and filter.
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : mOwned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
