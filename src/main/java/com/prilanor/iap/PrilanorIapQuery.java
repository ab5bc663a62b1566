package com.prilanor.iap;

import android.content.Context;
import android.os.Build;

import com.prilanor.iap.libs.IabHelper;
import com.prilanor.iap.libs.IabResult;
import com.prilanor.iap.libs.Inventory;
import com.prilanor.iap.libs.Purchase;
import com.prilanor.iap.listener.PrilanorIapQueryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This helper class is only compatible with Google Play iap
 * If you want to explore amazon Kindle iap & Google Play iap at same time,
 * this utility class can help you check any pending transactions
 * on Google Play & report back to you
 */
public class PrilanorIapQuery {
    /**
     * These are static and shared with PrilanorIap.verifyConsumedSku. init must run first, since
     * mSkuList is null until then.
     */
    private static List<String> mSkuList;
    private static PrilanorIapQueryListener mIapQueryListener;

    /**
     *
     * @param context
     * @param skuList Product id list
     * @param prilanorIapQueryListener
     * @param apiPublicKey
     */
    public static void init(Context context, List<String> skuList, PrilanorIapQueryListener prilanorIapQueryListener, String apiPublicKey) {
        mIapQueryListener = prilanorIapQueryListener;
        if (skuList == null) {
            // A null list becomes empty, so no pending purchase is consumed and verifyConsumedSku
            // always returns false.
            mSkuList = new ArrayList<String>();
        } else {
            // The caller's list is kept by reference, so later changes to it affect which SKUs are
            // consumed.
            mSkuList = skuList;
        }
        // Device type has to be set first, because initConsumePurchase skips everything on a
        // Kindle.
        initDeviceType();
        initConsumePurchase(context, apiPublicKey);
    }

    /**
     * Verify this is a kindle device
     */
    private static void initDeviceType() {
        if (Build.BRAND.equals("Amazon")) {
            PrilanorIap.IS_KINDLE_DEVICE = true;
        }
    }

    /**
     * Initialize Google Play iap activities
     * @param context
     * @param apiPublicKey
     */
    public static void initConsumePurchase(Context context, String apiPublicKey) {
        if (!PrilanorIap.IS_KINDLE_DEVICE) {
            // The application context keeps this helper from holding the caller's activity.
            final IabHelper helper = new IabHelper(context.getApplicationContext(), apiPublicKey);
            helper.enableDebugLogging(false);

            final IabHelper.OnConsumeFinishedListener consumeFinishedListener =
                    new IabHelper.OnConsumeFinishedListener() { //Pick up item you purchase before, not completed
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            if (purchase != null) {
                                String sku = purchase.getSku();
                                String ori = purchase.getOriginalJson();
                                if (result.isSuccess()) {
                                    mIapQueryListener.onGoogleConsumeFinished(sku, ori);
                                }
                            }
                        }
                    };

            final IabHelper.QueryInventoryFinishedListener gotInventoryListener =
                    new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isSuccess()) {
                                /**
                                 * Check if any of the action sku is available in the query inventory. Start consume.
                                 */
                                if ((mSkuList != null) && (!mSkuList.isEmpty())) {
                                    // Every listed SKU that the inventory still holds is consumed,
                                    // with each one reported separately through the listener.
                                    for (String sq : mSkuList) {
                                        if (inventory.getPurchase(sq) != null) {
                                            helper.consumeAsync(inventory.getPurchase(sq), consumeFinishedListener);
                                        }
                                    }
                                }
                            }

                        }
                    };

            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        // With no SKUs there is nothing to query, so setup ends without touching
                        // the inventory.
                        if ((mSkuList != null) && (!mSkuList.isEmpty())) {
                            helper.queryInventoryAsync(true, mSkuList, gotInventoryListener);
                        }
                    }
                }
            });
        }
    }

    /** @return true if the current purchase item does match action sku list */
    public static boolean verifyConsumedSku(String sku) {
        boolean verified = false;
        // This uses exact, case-sensitive matching, and an empty list always returns false.
        if (!mSkuList.isEmpty()) {
            for (String skuDef : mSkuList) {
                if (sku.equals(skuDef)) {
                    verified = true;
                    break;
                }
            }
        }
        return verified;
    }
}
