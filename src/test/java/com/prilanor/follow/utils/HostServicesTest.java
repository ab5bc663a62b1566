/*
 * Exercises three host services the scripts call. RateUsHelper starts a view intent for the app's
 * store page. PSAdsUtils gives an empty advertising id until its lookup has finished.
 * PSShareManager copies a photo, from the assets or from a file, to GetFollowers/share.png on
 * external storage and starts a send intent for Instagram. Each test also checks the failure
 * paths: a null context, a missing path and no app to receive the intent.
 */
package com.prilanor.follow.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.prilanor.follow.HostTest;
import com.prilanor.follow.rate.RateUsHelper;
import com.prilanor.utils.PSUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Rate us, the advertising id and sharing, each as the scripts call them once the game runs. */
@RunWith(RobolectricTestRunner.class)
public class HostServicesTest extends HostTest {

    @Test
    public void rateUsOpensTheStorePageOfThisApp() {
        RateUsHelper.rateUs();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.prilanor.pinssibleiap"), store.getData());

        RateUsHelper.init(null);
        RateUsHelper.rateUs();
        assertEquals("I got an error", ShadowLog.getLogsForTag("YOUR_APP_LOG_TAG").get(0).msg);
        // The helper is initialised through a static call, so the activity is put back for the
        // tests that follow.
        RateUsHelper.init(activity);
    }

    @Test
    public void advertisingIdIsThereOnceTheLookupHasFinished() throws Exception {
        PSAdsUtils.init(activity);
        // Straight after init the id reads as an empty string, not the real id, so the test waits
        // for the lookup instead of asserting the id at once.
        assertEquals("", PSAdsUtils.getAdvertisingId());
        // The expected id is read from AdvertisingIdClient directly, so the test does not depend
        // on any fixed value.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        waitFor(() -> PSAdsUtils.getAdvertisingId().equals(id));
    }

    @Test
    public void photoIsCopiedFromAssetsOrAFileAndSentToInstagram() throws Exception {
        // Both shares below write to this one destination, so the second overwrites what the first
        // copied.
        File shared = new File(Environment.getExternalStorageDirectory(), "GetFollowers/share.png");
        HashMap<String, String> photo = new HashMap<String, String>();
        // With no isPhotoPathInAssets entry, photoPath is treated as an asset name.
        photo.put("photoPath", "share.png");
        assertTrue(PSShareManager.sharePhotoToInstagram(photo));
        byte[] asset = PSUtils.getByteArrayFromAssetsFile(activity, "share.png");
        assertArrayEquals(asset, Files.readAllBytes(shared.toPath()));
        Intent send = shadowOf(activity).getNextStartedActivity();
        // The send intent is aimed at the Instagram package and carries a file URI of the copy as
        // its stream extra.
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));

        File file = new File(activity.getFilesDir(), "photo.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        photo.put("photoPath", file.getPath());
        // "false" makes photoPath a plain file path; the three bytes written above must replace
        // the earlier asset copy.
        photo.put("isPhotoPathInAssets", "false");
        assertTrue(PSShareManager.sharePhotoToInstagram(photo));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void shareNeedsAPathInitAndInstagram() {
        // An empty map has no photoPath, so sharing returns false.
        assertFalse(PSShareManager.sharePhotoToInstagram(new HashMap<String, String>()));
        HashMap<String, String> photo = new HashMap<String, String>();
        photo.put("photoPath", "share.png");
        // checkActivities(true) makes starting an activity with no resolver fail, as on a phone
        // without Instagram, and sharing must then report false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(PSShareManager.sharePhotoToInstagram(photo));
        // With no context set, sharing fails with false as well.
        PSShareManager.init(null);
        assertFalse(PSShareManager.sharePhotoToInstagram(photo));
    }
}
