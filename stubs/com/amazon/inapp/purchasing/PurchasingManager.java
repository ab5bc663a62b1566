/*
 * Stand-in for Amazon's in-app purchasing manager (billing). It answers unpaid: a purchase request
 * fails unless markPaid, a test's own call, has marked its sku paid, and each mark pays for one
 * purchase. Answers reach the registered observer on the main thread, as the SDK's do.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchasingManager {
    private static final String USER_ID = UUID.randomUUID().toString();
    private static final List<String> sPaidSkus = new ArrayList<String>();
    private static BasePurchasingObserver sObserver;
    private static int sRequests = 0;

    /** A test's own call: the user has paid for one purchase of sku. */
    public static synchronized void markPaid(String sku) {
        sPaidSkus.add(sku);
    }

    public static void registerObserver(final BasePurchasingObserver observer) {
        sObserver = observer;
        post(new Runnable() {
            public void run() {
                // Always claims sandbox mode here; Amazon's SDK passes whether it really runs in
                // its sandbox.
                observer.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        post(new Runnable() {
            public void run() {
                sObserver.onGetUserIdResponse(new GetUserIdResponse());
            }
        });
        return nextRequestId();
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        final String requestId = nextRequestId();
        final PurchaseResponse response = sPaidSkus.remove(sku)
                ? new PurchaseResponse(USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                        new Receipt(sku, Item.ItemType.CONSUMABLE, "token-" + requestId))
                : new PurchaseResponse(USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        post(new Runnable() {
            public void run() {
                sObserver.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    private static synchronized String nextRequestId() {
        return String.valueOf(++sRequests);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
