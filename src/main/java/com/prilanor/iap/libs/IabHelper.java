/*
 * startSetup binds to the service and fills mService once connected; launchPurchaseFlow,
 * consumeAsync and queryInventoryAsync all call mService, so setup must finish first. A purchase
 * runs in two halves joined by mRequestCode and mPurchaseListener: launchPurchaseFlow sets them
 * and opens Play's screen, and handleActivityResult, fed by the activity, checks them, clears them
 * and reports. Both handleActivityResult and queryInventoryAsync pass purchase data through
 * verifiedPurchase, so no unverified Purchase is handed out. Consume and query make their service
 * calls on a new thread and post the listener call to mMainHandler.
 */
package com.prilanor.iap.libs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of Google Play's in-app billing service, API version 3. It binds to the service, starts
 * the buy flow, checks every purchase's signature with the app's base64 public key, and consumes
 * and lists owned purchases. Consume and query run off the main thread and answer on it.
 */
public class IabHelper {

    /**
     * Non-negative codes come from the billing service, and isSuccess treats only 0 as success.
     * The negative codes are made by this helper for failures it finds itself, so they cannot
     * clash with the service's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * The item type and bundle keys of billing API version 3, as the service reads and writes
     * them.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Tied to the main looper, so listener calls that the worker threads post here run on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * This stays 0 until launchPurchaseFlow runs, but mPurchaseListener is then null, so
     * handleActivityResult still declines.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so binding and unbinding use one context and no
        // activity is held.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds to Google Play's billing service and asks whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection is kept in a field because dispose must unbind with the same object.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Play's process went away, and mService stays null until the system reconnects
                // and onServiceConnected runs again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // isBillingSupported answers 0 when in-app items are supported; any other code
                    // reaches the listener as a failure.
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, "Setup finished.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }
        };
        // Android refuses implicit intents for bindService from API 21 on, so the intent names the
        // Play Store's package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, no connection callback will come, so the listener is told at once,
        // within startSetup's own call.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds from the billing service. */
    public void dispose() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // call is skipped when nothing was bound, and dispose can be called twice.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts Google Play's buy screen for sku. Its result comes back to the activity with
     * requestCode and must be passed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // mService must be set, so startSetup must have reported success first.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // These are kept only once Play has given a buy intent; a refused buy returns above
            // without touching a flow in progress.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty fill-in intent and zero flags start the pending intent as Play built it,
            // and the answer comes back through the activity's onActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // This clears any listener stored for this flow, so a late result for the request code
            // is declined rather than reported a second time.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /** Ends the purchase flow in progress: a later result for it is no longer awaited. */
    public void flagEndAsync() {
        mPurchaseListener = null;
    }

    /**
     * Reads the buy screen's result and reports the purchase once its signature checks out.
     *
     * @return false when the result is not the awaited purchase flow's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Example: with no flow started the listener is null, so any result returns false and
        // AppActivity hands it to Cocos2dxActivity.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // The listener is cleared before it runs, so it can start a new purchase and a repeated
        // result is declined.
        flagEndAsync();
        Purchase purchase = null;
        IabResult result;
        // Cancel is checked first, so a cancel reports -1005 whatever data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else {
            // getResponseCode treats a missing code, or missing extras, as 0, so such a result
            // goes on to verification.
            int response = getResponseCode(data.getExtras());
            if (response == BILLING_RESPONSE_RESULT_OK) {
                purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                // A good response whose data fails the check becomes -1003; a non-zero response
                // from Play is passed on unchanged, with a null purchase.
                response = purchase != null ? response : IABHELPER_VERIFICATION_FAILED;
            }
            result = new IabResult(response, purchase != null ? "Success." : "Purchase not made or not verified.");
        }
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // Purchase turns a missing token into the empty string, so that case gets
                    // -1007 and the service is not called.
                    int response = purchase.getToken().length() == 0 ? IABHELPER_MISSING_TOKEN
                            : mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, "Consume " + purchase.getSku() + ".");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult answer = result;
                logDebug(answer.toString());
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Lists the in-app purchases that the user owns and whose signature checks out. Sku details
     * are not asked for, so querySkuDetails and moreSkus change nothing.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
                try {
                    // The first page is asked for with a null token; each page's continuation
                    // token asks for the next, and a null token ends the loop.
                    String continueToken = null;
                    do {
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(),
                                ITEM_TYPE_INAPP, continueToken);
                        int response = getResponseCode(owned);
                        // On an error the loop stops, but purchases from earlier pages stay in the
                        // inventory, so the listener gets both the error and them.
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory.");
                            break;
                        }
                        ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                        ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                        // The data and signature lists are read in pairs by index. Each pair is
                        // checked on its own, and one that fails is left out while the rest are
                        // kept.
                        for (int i = 0; i < dataList.size(); i++) {
                            Purchase purchase = verifiedPurchase(dataList.get(i), signatureList.get(i));
                            if (purchase != null) {
                                inventory.addPurchase(purchase);
                            }
                        }
                        continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
                    } while (continueToken != null);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                final IabResult answer = result;
                logDebug(answer.toString());
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inventory);
                    }
                });
            }
        }).start();
    }

    /** @return the purchase, or null when the data is missing or its signature is not the key's */
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        // With either part missing nothing can be checked, so the answer is null, the same as for
        // a bad signature.
        if (purchaseData == null || signature == null) {
            return null;
        }
        try {
            // The key is decoded from base64 on every call into an X.509 SubjectPublicKeyInfo, the
            // form KeyFactory reads for RSA.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform's default charset, which is UTF-8 on Android.
            sig.update(purchaseData.getBytes());
            // The JSON is parsed into a Purchase only when the signature verifies.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(purchaseData) : null;
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            Log.e("IabHelper", "Purchase not verified: " + e);
            return null;
        }
    }

    /** A missing response code means OK; Play sends it as an int or a long. */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // The code may arrive as Integer or Long and Number reads both, so a Long 1 gives 1; any
        // other type gives -1002.
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
