package com.prilanor.iap.listener;

/** Events of the pending Google Play purchases that PrilanorIapQuery consumes. */
public interface PrilanorIapQueryListener {

    /**
     * Both events carry the product id and the purchase data.
     */
    void onGoogleConsumeFinished(String productId, String purchaseData);

    void onGoogleConsumefailed(String productId, String purchaseData);
}
