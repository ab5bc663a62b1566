package com.prilanor.iap.listener;

/** Purchase and consume events of a Google Play purchase started by PrilanorIap. */
public interface GooglePurchaseStateListener {

    /**
     * Purchase failures carry only the product id; both consume events also get the purchase data.
     */
    void onGooglePurchaseFinished(String productId, String purchaseData);

    void onGooglePurchaseFailed(String productId);

    void onGoogleConsumeFinished(String productId, String purchaseData);

    void onGoogleConsumeFailed(String productId, String purchaseData);
}
