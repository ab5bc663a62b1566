package com.prilanor.iap.listener;

/** Events of an Amazon purchase started by PrilanorIap. */
public interface AmazonPurchaseStateListener {

    /**
     * A failure carries only the product id; a finished purchase also gets its data.
     */
    void onAmazonPurchaseFinished(String productId, String purchaseData);

    void onAmazonPurchaseFailed(String productId);
}
