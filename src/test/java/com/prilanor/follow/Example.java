/*
 * Runs every job in one test on one activity, in the order of the step titles, so later steps
 * inherit earlier state such as the billing binding and publicKey. Each step calls the bridges as
 * the scripts would, then shown() runs the main looper and prints what Android was asked to start
 * or show.
 */
package com.prilanor.follow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.android.vending.billing.BillingServiceStandIn;
import com.prilanor.follow.iap.IapPurchase;
import com.prilanor.follow.offerwall.SponsorPayHelper;
import com.prilanor.follow.offerwall.SupersonicHelper;
import com.prilanor.follow.rate.RateUsHelper;
import com.prilanor.follow.utils.PSAdsUtils;
import com.prilanor.follow.utils.PSShareManager;
import com.prilanor.http.PSHttpRequest;
import com.prilanor.iap.PrilanorIap;
import com.prilanor.utils.PSUtils;
import com.prilanor.utils.VideoHelper;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sun.net.httpserver.HttpServer;
import com.supersonicads.sdk.SSAFactory;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.cocos2dx.utils.PSCrypto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: Android (Robolectric) starts the game's activity, and this plays the Lua scripts'
 * part, calling each job's bridge with handler ids and input of its own. Every Lua call prints
 * itself ("Lua <- id answer"); this prints each intent and toast that results. Google Play is bound
 * as on a phone; nothing is paid. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private AppActivity activity;

    @Test
    public void playTheScriptsPart() throws Exception {
        ActivityController<AppActivity> host = Robolectric.buildActivity(AppActivity.class).setup();
        activity = host.get();
        // This registers a service for Play's billing bind intent, so IabHelper.startSetup's
        // bindService succeeds and its connection callback runs.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn(activity));

        step("2, 3: Google Play purchase, the buyer cancels");
        // A fresh RSA public key, X.509 encoded and then base64 encoded, which is the form
        // verifiedPurchase decodes.
        String publicKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        IapPurchase.init(activity, publicKey, "coins;gems", 1);
        // Setup answers through the service connection on the main looper, so the test runs the
        // looper until billing is reported available.
        HostTest.waitFor(() -> PrilanorIap.isGoogleIapAvailable());
        IapPurchase.purchase("coins");
        shown();
        // RESULT_CANCELED with no data goes through AppActivity.onActivityResult to IapPurchase,
        // as the buy screen would answer on a cancel.
        shadowOf(activity).callOnActivityResult(IapPurchase.BUY_CREDITS_REQUEST, Activity.RESULT_CANCELED, null);
        shown();

        step("5, 6, 7: SponsorPay offer wall, rewarded video and coins");
        SponsorPayHelper.init(activity, "example-app", "example-token", 2);
        SponsorPayHelper.showOfferWall();
        SponsorPayHelper.requestRewardedVideo();
        SponsorPayHelper.showRewardedVideo();
        shown();
        SponsorPayPublisher.creditCoins(30);
        // Pausing and resuming calls SponsorPayHelper.onActivityResume, where the 30 credited
        // coins are expected to reach Lua, as OfferWallTest checks with 25.
        host.pause().resume();

        step("8: Supersonic rewarded video");
        // This adds one ad unit worth 15 credits. The first show is expected to credit and close
        // it, and the second to find no more offers, as OfferWallTest checks with 10.
        SSAFactory.getPublisherInstance(activity).addAdUnit(15);
        SupersonicHelper.initParams("example-key", "player-1", 3);
        SupersonicHelper.showRewardedVideo();
        SupersonicHelper.showRewardedVideo();

        step("9, 10, 11: rate us, advertising id, share");
        RateUsHelper.rateUs();
        shown();
        // The advertising id arrives asynchronously, so the test waits until it is non-empty.
        HostTest.waitFor(() -> PSAdsUtils.getAdvertisingId().length() > 0);
        System.out.println("advertising id: " + PSAdsUtils.getAdvertisingId());
        HashMap<String, String> photo = new HashMap<String, String>();
        photo.put("photoPath", "share.png");
        System.out.println("shared: " + bridge(PSShareManager.class, "sharePhotoToInstagram", photo));
        shown();

        step("12: HTTP GET from a server on 127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"followers\":42}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PSHttpRequest.create("http://127.0.0.1:" + server.getAddress().getPort() + "/profile", "GET", 5, null, null, null, 4);
        // The answer is the Lua call under handler id 4, and the server is stopped only after it
        // arrives.
        HostTest.waitFor(() -> HostTest.lua().stream().anyMatch(call -> call.startsWith("4 ")));
        server.stop(0);

        step("13: utilities");
        System.out.println("hex of the asset's first bytes: "
                + PSUtils.convertToHex(Arrays.copyOf(PSUtils.getByteArrayFromAssetsFile(activity, "share.png"), 4)));
        System.out.println("debuggable: " + PSUtils.isApkDebugable(activity));

        step("14: video");
        int video = VideoHelper.createVideoView();
        VideoHelper.setLuaListener(5, video);
        VideoHelper.setVideoPath("/sdcard/intro.mp4", VideoHelper.PATH_TYPE_LOCAL, video);
        VideoHelper.setVideoVisiblity(true, video);
        VideoHelper.play(video);
        // Content's first child is the FrameLayout that AppActivity.onCreate set, and that
        // layout's first child is the video view just made.
        ViewGroup layer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric plays no media, so the prepared callback is fired by hand.
        shadowOf((VideoView) layer.getChildAt(0)).getOnPreparedListener().onPrepared(null);
        VideoHelper.runAnimations("[{\"key\":\"alpha\",\"arg1\":0,\"arg2\":1,\"duration\":500}]", video);
        VideoHelper.removeVideoView(video);

        step("15: AES-256");
        String key = "example-key";
        // 9 is the length of coins=120; the second call passes the first result back with its own
        // length.
        Object cipher = bridge(PSCrypto.class, "cryptAES256", false, "coins=120", 9, key, key.length());
        System.out.println("encrypted: " + cipher + ", decrypted: "
                + bridge(PSCrypto.class, "cryptAES256", true, cipher, ((String) cipher).length(), key, key.length()));

        step("4: Amazon purchase on an Amazon device, unpaid");
        // The build brand stays changed for the rest of the test, and IapPurchase.init runs again
        // under it, so this step comes last.
        ShadowBuild.setBrand("Amazon");
        IapPurchase.init(activity, publicKey, "coins", 1);
        shown();
        IapPurchase.purchase("coins");
        shown();
        System.out.println("nothing was paid, so nothing reached Lua");
    }

    private static void step(String title) {
        System.out.println("== job " + title);
    }

    /** Prints the intents started and the toasts shown since the last call. */
    private void shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads every activity started since the last call, oldest first.
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("intent: " + i + (i.getExtras() != null ? " " + i.getExtras() : ""));
        }
        // Only the latest toast is printed, and reset keeps the next call from printing it again.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    /** Calls a static bridge method by name, as the engine's Lua bridge does whatever its access. */
    private static Object bridge(Class<?> bridge, String name, Object... args) throws Exception {
        // The first method with that name is taken, so overloads are not told apart.
        for (Method method : bridge.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // setAccessible lets non-public bridge methods be called too.
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
