/*
 * Wraps two in-app purchase back ends behind one object: on devices flagged as Kindle it registers
 * an Amazon purchasing observer, and otherwise it builds an IabHelper for Google Play. Static
 * flags record which back end finished setup, and setOfficialIapAvailable copies the one matching
 * the device into mIapAvailable. A Google purchase starts with launchPurchaseFlow, then
 * onIabPurchaseFinished checks the payload, notifies the listener and, for SKUs in
 * PrilanorIapQuery's list, consumes through consumeAsync, ending in onConsumeFinished, with a
 * progress dialog covering the consume. Amazon results arrive through the observer's
 * onPurchaseResponse. IS_KINDLE_DEVICE is read in the constructor, so PrilanorIapQuery.init must
 * run before any instance is built.
 */
package com.prilanor.iap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.prilanor.iap.libs.IabHelper;
import com.prilanor.iap.libs.IabResult;
import com.prilanor.iap.libs.Purchase;
import com.prilanor.iap.listener.AmazonPurchaseStateListener;
import com.prilanor.iap.listener.GooglePurchaseStateListener;
import com.prilanor.iap.util.IapToastUtils;
import com.prilanor.pinssibleiap.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/** Supports both Google Android IAP & Amazon Kindle IAP. */
public class PrilanorIap implements IabHelper.OnConsumeFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Static, so whichever instance completes setup sets them for all instances; they are only
     * ever assigned true here, never reset.
     */
    private static boolean mGoogleIapAvailable = false;
    private static boolean mAmazonIapAvailable = false;
    private static boolean mIapAvailable = false;

    /**
     * PrilanorIapQuery.initDeviceType sets this to true when Build.BRAND is "Amazon"; it has to be
     * set before construction for the Amazon path to be chosen.
     */
    protected static boolean IS_KINDLE_DEVICE = false;
    /**
     * Holds the sandbox mode reported by onSdkAvailable.
     */
    private static boolean IS_KINDLE_SANDBOX = true;

    private AmazonPurchaseStateListener mAmazonPurchaseStateListener;
    private GooglePurchaseStateListener mGooglePurchaseStateListener;

    /**
     * Makes show and dismiss each take effect once per transaction; repeated calls do nothing.
     */
    private boolean isProgressTransaction = false;
    /**
     * Holds the payload sent with the latest Google purchase; it stays empty until onCreatePayload
     * first runs, and while it is empty verifyDeveloperPayload accepts any payload.
     */
    private static String IAP_PAYLOAD = "";
    private final static String IAP_PAYLOAD_BASE = "HT1PX8SY0U";
    private final static SecureRandom PAYLOAD_RANDOM = new SecureRandom();
    private IabHelper mHelper = null;
    /**
     * Holds the SKU last handled; the Amazon failure branches report this value because they read
     * no receipt.
     */
    private static String mSku = "";
    private Activity mActivity;
    private BasePurchasingObserver mPurchaseObserver;
    private ProgressDialog mProgressDialog;

    /**
     * Only one back end is initialised, chosen by IS_KINDLE_DEVICE at construction time; the
     * activity is used for the dialog, toasts and the Google purchase flow.
     */
    public PrilanorIap(Activity activity, String apiPublicKey) {
        mActivity = activity;

        initProgressDialog();

        if (IS_KINDLE_DEVICE) {
            initAmazonIap();
        } else {
            initGoogleIabHelper(apiPublicKey);
        }
    }

    /**
     * @return true if this is a kindle device
     */
    public static boolean isKindleDevice() {
        return IS_KINDLE_DEVICE;
    }

    /**
     * Google Play or Amazon Kindle official IAP is ready
     */
    private void setOfficialIapAvailable() {
        // On a non-Kindle device the Amazon flag is ignored, so mIapAvailable becomes true only
        // once Google setup succeeds.
        mIapAvailable = IS_KINDLE_DEVICE ? mAmazonIapAvailable : mGoogleIapAvailable;
    }


    /**
     * @return true if iap is available on certain device.
     */
    public static boolean isOfficialIapAvailable() {
        return mIapAvailable;
    }

    /**
     * @return true if google iap is available
     */
    public static boolean isGoogleIapAvailable() {
        return mGoogleIapAvailable;
    }

    /**
     * @return true if amazon iap is available
     */
    public static boolean isAmazonIapAvailable() {
        return mAmazonIapAvailable;
    }

    /**
     * Start google Iap purchase process
     *
     * @param sku
     * @param reqcode            request code
     * @param prilanorIapListener listener for purchase state
     */
    public void initiateGooglePurchase(String sku, int reqcode, GooglePurchaseStateListener prilanorIapListener) {
        // A null sku does nothing; otherwise the sku and listener are stored even when Google IAP
        // is unavailable, and in that case only a toast is shown.
        if (sku != null) {
            mSku = sku;
            mGooglePurchaseStateListener = prilanorIapListener;
            if (mGoogleIapAvailable && (!IS_KINDLE_DEVICE)) {
                // onCreatePayload stores the new payload in IAP_PAYLOAD so that
                // verifyDeveloperPayload can compare it when the result comes back to
                // onIabPurchaseFinished.
                mHelper.launchPurchaseFlow(mActivity, sku, reqcode, this, onCreatePayload());
            } else {
                showUnavailable(R.string.iap_need_googleplay);
            }
        }
    }

    /**
     * Start amazon Iap purchase process
     *
     * @param sku
     * @param prilanorIapListener listener for purchase state
     */
    public void initiateAmazonPurchase(String sku, AmazonPurchaseStateListener prilanorIapListener) {
        // Mirrors the Google path, but the outcome arrives later in the observer's
        // onPurchaseResponse instead of a direct callback.
        if (sku != null) {
            mSku = sku;
            mAmazonPurchaseStateListener = prilanorIapListener;
            if (mAmazonIapAvailable && IS_KINDLE_DEVICE) {
                PurchasingManager.initiatePurchaseRequest(sku);
            } else {
                showUnavailable(R.string.iap_need_amazonsdk);
            }
        }
    }

    /** Display toast for unavailable Iap */
    private void showUnavailable(int resId) {
        if (mActivity != null) {
            IapToastUtils.showShort(mActivity, resId);
        }
    }

    /** Progress dialog */
    private void showProgressDialog() {
        if (!isProgressTransaction) {
            mProgressDialog.show();
            isProgressTransaction = true;
        }
    }

    private void dismissProgressDialog() {
        if (isProgressTransaction) {
            mProgressDialog.dismiss();
            isProgressTransaction = false;
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so only dismissProgressDialog closes it.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getString(R.string.iap_progressing_transaction));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }


    /** Initiate Google Iab Helper */
    private void initGoogleIabHelper(String apiPublicKey) {
        // Setup is asynchronous: mGoogleIapAvailable stays false until the callback reports
        // success, so a purchase started earlier only shows the unavailable toast.
        mHelper = new IabHelper(mActivity, apiPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if ((result != null) && (result.isSuccess())) {
                    mGoogleIapAvailable = true;
                    setOfficialIapAvailable();
                }
            }
        });
    }

    /**
     * Handle purchase event of Google Play Iap
     *
     * @param result
     * @param purchase
     */
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // After onDisposeIabHelper sets mHelper to null, late purchase results are dropped here.
        if (mHelper == null)
            return;
        // A purchase whose payload fails verification is dropped with no listener call and no
        // toast.
        if ((!(result.isFailure())) && (purchase != null)) {
            if (verifyDeveloperPayload(purchase)) {
                // The dialog is shown before the listener is called and stays up until
                // onConsumeFinished, or the non-consumable branch below, dismisses it.
                showProgressDialog();
                mSku = purchase.getSku();
                String ori = purchase.getOriginalJson();
                mGooglePurchaseStateListener.onGooglePurchaseFinished(mSku, ori);
                // Only SKUs in PrilanorIapQuery's list are consumed; any other SKU is reported at
                // once as a consume failure.
                if (PrilanorIapQuery.verifyConsumedSku(purchase.getSku())) {
                    mHelper.consumeAsync(purchase, this);
                } else {
                    mGooglePurchaseStateListener.onGoogleConsumeFailed(mSku, ori);
                    dismissProgressDialog();
                }
            }
        } else {
            // Ends IabHelper's pending async operation so another purchase or consume can start
            // after a failure.
            mHelper.flagEndAsync();
            // -1005: purchase cancelled by the user, no failure toast
            if (result.getResponse() != -1005) {
                IapToastUtils.show(mActivity, R.string.iap_failure);
            }
        }
    }

    /**
     * Handle consume event of Google Play Iap
     *
     * @param purchase
     * @param result
     */
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Each branch finishes by dismissing the dialog; a null purchase reports the last stored
        // mSku with an empty JSON string.
        if (purchase != null) {
            mSku = purchase.getSku();
            String originalJson = purchase.getOriginalJson();
            if ((!(result.isFailure())) && (mHelper != null)) {
                if (result.isSuccess()) {
                    mGooglePurchaseStateListener.onGoogleConsumeFinished(mSku, originalJson);
                } else {
                    mGooglePurchaseStateListener.onGoogleConsumeFailed(mSku, originalJson);
                }
                dismissProgressDialog();
            } else {
                mGooglePurchaseStateListener.onGoogleConsumeFailed(mSku, originalJson);
                dismissProgressDialog();
            }
        } else {
            mGooglePurchaseStateListener.onGoogleConsumeFailed(mSku, "");
            dismissProgressDialog();
        }
    }

    /**
     * Verify the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        // Accepts a null payload, an exact match, or any payload when none has been generated yet;
        // for example, stored and returned payloads that are both the base string plus "42" pass.
        String s = purchase.getDeveloperPayload();
        return ((s == null) || (s.equals(IAP_PAYLOAD)) || (IAP_PAYLOAD.equals("")));
    }

    /**
     * Generate IAP_PAYLOAD to verify with developer payload
     */
    private static String onCreatePayload() {
        // nextInt(10000) gives 0 to 9999, so a draw of 42 yields the base string with "42"
        // appended; the result is kept in IAP_PAYLOAD.
        int value = PAYLOAD_RANDOM.nextInt(10000);
        String s = IAP_PAYLOAD_BASE;
        IAP_PAYLOAD = s + String.valueOf(value);
        return IAP_PAYLOAD;
    }

    /**
     * Google IabHelper needs to handle activity result
     *
     * @param reqcode
     * @param respcode
     */
    public boolean handleActivityResult(int reqcode, int respcode, Intent intent) {
        // Returns false on Kindle devices or after disposal, which tells the caller the result was
        // not consumed here.
        if (((mHelper != null) && (!(IS_KINDLE_DEVICE))))
            return mHelper.handleActivityResult(reqcode, respcode, intent);
        return false;
    }

    /**
     * Dispose IabHelper
     */
    public void onDisposeIabHelper() {
        // mHelper is cleared even when it was not disposed, so later Google callbacks return
        // early.
        if (mGoogleIapAvailable && (mHelper != null)) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    /**
     * Initiate Amazon Iap feature
     */
    private void initAmazonIap() {
        initAmazonPurchaseObserver();
        // mAmazonIapAvailable only becomes true once the registered observer receives
        // onSdkAvailable.
        PurchasingManager.registerObserver(mPurchaseObserver);
    }

    /**
     * Init observer for Amazon Iap
     */
    private void initAmazonPurchaseObserver() {
        mPurchaseObserver = new BasePurchasingObserver(mActivity) {

            @Override
            public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
                super.onGetUserIdResponse(getUserIdResponse);
            }


            @Override
            public void onItemDataResponse(ItemDataResponse itemDataResponse) {
                super.onItemDataResponse(itemDataResponse);
            }


            @Override
            public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
                super.onPurchaseResponse(purchaseResponse);
                String userId = purchaseResponse.getUserId();
                // INVALID_SKU and FAILED report the mSku stored by initiateAmazonPurchase; any
                // other status is ignored.
                switch (purchaseResponse.getPurchaseRequestStatus()) {
                    case SUCCESSFUL:
                        Receipt r = purchaseResponse.getReceipt();
                        String ori = getAmazonResponseJsonString(r.getSku(), userId, r.getPurchaseToken());
                        /** Consumable Iap product only */
                        switch (r.getItemType()) {
                            case CONSUMABLE:
                                mSku = r.getSku();
                                mAmazonPurchaseStateListener.onAmazonPurchaseFinished(mSku, ori);
                                break;
                            default:
                                break;
                        }
                        break;
                    case INVALID_SKU:
                        mAmazonPurchaseStateListener.onAmazonPurchaseFailed(mSku);
                        break;
                    case FAILED:
                        mAmazonPurchaseStateListener.onAmazonPurchaseFailed(mSku);
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
                super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
            }


            @Override
            public void onSdkAvailable(boolean isSandboxMode) {
                super.onSdkAvailable(isSandboxMode);
                // Marks Amazon as available before requesting the user id, and the id response is
                // handled only by the base observer.
                IS_KINDLE_SANDBOX = isSandboxMode;
                mAmazonIapAvailable = true;
                PurchasingManager.initiateGetUserIdRequest();
                setOfficialIapAvailable();
            }
        };
    }


    /**
     * @param sku
     * @param userId
     * @param purchaseToken
     * @return json string
     */
    private String getAmazonResponseJsonString(String sku, String userId, String purchaseToken) {
        // Builds an object with sku, userId and purchaseToken keys for the listener; a
        // JSONException is rethrown unchecked.
        try {
            JSONObject json = new JSONObject();
            json.put("sku", sku);
            json.put("userId", userId);
            json.put("purchaseToken", purchaseToken);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
