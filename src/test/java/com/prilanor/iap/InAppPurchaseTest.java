/*
 * Tests IapPurchase on Google Play and on Amazon. One RSA key pair serves every test: its public
 * key goes to IapPurchase.init with a semicolon-separated sku list and script callback id 9, and
 * BillingServiceStandIn is bound as Play's billing service when wanted. A Google buy starts the
 * buy screen, then feeds onActivityResult a purchase signed with the private key. Purchases that
 * pass are consumed and reach the scripts as JSON with sku and purchase_data. Bad signatures,
 * cancels, error codes, unpaid Amazon purchases and a missing Play service send nothing to the
 * scripts.
 */
package com.prilanor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.prilanor.follow.HostTest;
import com.prilanor.follow.iap.IapPurchase;
import com.prilanor.pinssibleiap.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest extends HostTest {
    /**
     * Static, so the RSA pair is generated once and reused by every test in the class.
     */
    private static KeyPair keys;
    private BillingServiceStandIn billing;

    @Before
    public void resetStores() throws Exception {
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        // PrilanorIap keeps Play availability and the device kind in static fields, so each test
        // resets them before init.
        ReflectionHelpers.setStaticField(PrilanorIap.class, "mGoogleIapAvailable", false);
        PrilanorIap.IS_KINDLE_DEVICE = false;
        // A fresh billing service per test, so no owned purchase carries over between tests.
        billing = new BillingServiceStandIn(activity);
    }

    /** As the scripts do; Google Play is there when bound. */
    private void init(String skus, boolean playThere) {
        if (playThere) {
            // The service is bound only for this action in the com.android.vending package;
            // without it Google Play counts as missing, as the last test checks.
            shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "BillingService"), billing);
        }
        // The public key is passed as Base64 of its X.509 encoding; 9 is the id that purchases
        // reach the scripts with.
        IapPurchase.init(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), skus, 9);
        // Idling the main looper delivers the bind and any work init posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String purchaseData(String sku, String payload, String token) throws Exception {
        return new JSONObject().put("productId", sku).put("developerPayload", payload)
                .put("purchaseToken", token).toString();
    }

    /**
     * Produces the signature that is checked against the public key given to init: SHA1withRSA
     * with the private key, Base64 encoded.
     */
    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Buys sku: the buy screen starts, and Play's signed answer comes back to the activity. */
    private void buy(String sku, String token, int resultCode, int response, boolean signed) throws Exception {
        IapPurchase.purchase(sku);
        Intent buyScreen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(sku, buyScreen.getStringExtra("sku"));
        // Reuses the developer payload that the buy intent carried, so the purchase data matches
        // what IapPurchase asked for.
        String data = purchaseData(sku, buyScreen.getStringExtra("developerPayload"), token);
        // Only a paid, successful answer makes Play own the purchase; a cancel or an error leaves
        // nothing to consume.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            billing.addOwnedPurchase(data, sign(data));
        }
        shadowOf(activity).callOnActivityResult(IapPurchase.BUY_CREDITS_REQUEST, resultCode, new Intent()
                .putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signed ? sign(data) : sign("{}")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject lastPurchase() throws Exception {
        String call = lua().get(lua().size() - 1);
        // Every script call starts with the callback id 9 and a space; substring(2) leaves the
        // JSON that was sent.
        assertTrue(call, call.startsWith("9 "));
        return new JSONObject(call.substring(2));
    }

    @Test
    public void googlePurchaseIsConsumedThenReachesLua() throws Exception {
        init("coins;gems", true);
        buy("gems", "t1", Activity.RESULT_OK, 0, true);
        waitFor(() -> lua().size() == 1);
        // Consuming removes the token from the owned purchases, so Play no longer owns it by the
        // time the scripts hear of it.
        assertFalse(billing.owns("t1"));
        assertEquals("gems", lastPurchase().getString("sku"));
        assertEquals("t1", new JSONObject(lastPurchase().getString("purchase_data")).getString("purchaseToken"));
    }

    @Test
    public void pendingPurchasesOfListedSkusAreConsumedAtInit() throws Exception {
        // Both are owned before init, as if bought earlier; only coins is in the sku list, ads is
        // not.
        String pending = purchaseData("coins", "", "t2");
        String unlisted = purchaseData("ads", "", "t3");
        billing.addOwnedPurchase(pending, sign(pending));
        billing.addOwnedPurchase(unlisted, sign(unlisted));
        init("coins;gems", true);
        waitFor(() -> lua().size() == 1);
        assertEquals(pending, lastPurchase().getString("purchase_data"));
        // A purchase whose sku is not in the list stays owned and is never consumed.
        assertTrue(billing.owns("t3"));
    }

    @Test
    public void amazonPurchaseReachesLuaOnlyWhenPaid() throws Exception {
        // Set before init, with Play unbound, so that IapPurchase takes the Amazon path.
        ShadowBuild.setBrand("Amazon");
        // Each mark pays for one purchase only, so the second purchase below fails.
        PurchasingManager.markPaid("coins");
        init("coins", false);
        IapPurchase.purchase("coins");
        // Amazon's answers are posted to the main looper, so the looper is idled before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject receipt = new JSONObject(lastPurchase().getString("purchase_data"));
        assertEquals("coins", lastPurchase().getString("sku"));
        assertEquals("coins", receipt.getString("sku"));
        // The receipt JSON carries the user id and purchase token alongside the sku.
        assertTrue(receipt.has("userId") && receipt.has("purchaseToken"));

        IapPurchase.purchase("coins");
        shadowOf(Looper.getMainLooper()).idle();
        // The unpaid second purchase reaches no script and shows no toast.
        assertEquals(1, lua().size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void failedPurchasesSendNothingAndToastUnlessCancelled() throws Exception {
        init("coins", true);
        buy("coins", "t4", Activity.RESULT_OK, 0, false);
        // A bad signature leaves the purchase unconsumed and still owned by Play, and shows the
        // failure toast.
        assertTrue(billing.owns("t4"));
        assertEquals(activity.getString(R.string.iap_failure), ShadowToast.getTextOfLatestToast());

        // A cancel (RESULT_CANCELED, response 1) is followed by an error (response 6); a toast
        // count of 2 means the cancel showed none and the error did.
        buy("coins", "t5", Activity.RESULT_CANCELED, 1, true);
        buy("coins", "t6", Activity.RESULT_OK, 6, true);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, lua().size());
    }

    @Test
    public void withoutGooglePlayPurchaseShowsNeedGooglePlay() {
        init("coins", false);
        IapPurchase.purchase("coins");
        // Without the bound service no intent sender is started for the buy screen; only the
        // need-Google-Play toast appears.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(activity.getString(R.string.iap_need_googleplay), ShadowToast.getTextOfLatestToast());
    }
}
