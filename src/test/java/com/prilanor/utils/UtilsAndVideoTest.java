/*
 * Checks PSUtils helpers and VideoHelper. The PSUtils tests cover the debuggable flag, logging
 * under a [PSLog][tag] tag, loading assets as bitmaps or bytes, reading files, hex encoding,
 * joining strings and reading manifest meta-data, with null or empty results for missing input.
 * VideoHelper keeps its video views by the string form of an int id, each inside a FrameLayout.
 * One view is walked through visibility, placement, source, playback, touches, JSON-built
 * animations and removal, and the script listener's events are checked in order.
 */
package com.prilanor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.prilanor.follow.HostTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class UtilsAndVideoTest extends HostTest {

    @Test
    public void utilitiesReadAssetsFilesAndMetaData() throws Exception {
        // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE; the helper must agree with the app's own
        // flags.
        assertTrue(PSUtils.isApkDebugable(activity) == ((activity.getApplicationInfo().flags & 2) != 0));
        PSUtils.PSLog("iap", "ready");
        // The log tag is built as [PSLog][ followed by the given tag and ].
        assertEquals("ready", ShadowLog.getLogsForTag("[PSLog][iap]").get(0).msg);
        assertEquals(2, PSUtils.getImageFromAssetsFile(activity, "share.png").getWidth());
        byte[] asset = PSUtils.getByteArrayFromAssetsFile(activity, "share.png");
        // These are the first four bytes of the PNG signature, in lower-case hex with two digits
        // per byte.
        assertEquals("89504e47", PSUtils.convertToHex(Arrays.copyOf(asset, 4)));
        File file = new File(activity.getFilesDir(), "data.bin");
        Files.write(file.toPath(), asset);
        assertArrayEquals(asset, PSUtils.getByteArrayFromFile(file.getPath()));

        Bundle metaData = new Bundle();
        metaData.putString("CHANNEL", "play");
        // Replaces the meta-data that the package manager reports for this app, which the
        // one-argument getMetaValue reads.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("play", PSUtils.getMetaValue("CHANNEL"));
    }

    @Test
    public void utilitiesEdgeCases() {
        // A missing file or asset gives null, not an empty array.
        assertNull(PSUtils.getByteArrayFromFile(new File(activity.getFilesDir(), "none").getPath()));
        assertNull(PSUtils.getByteArrayFromAssetsFile(activity, "none.png"));
        assertEquals("", PSUtils.convertToHex(new byte[0]));
        // Bytes are read unsigned and padded to two digits: 0 gives 00, -1 gives ff, 127 gives 7f.
        assertEquals("00ff7f", PSUtils.convertToHex(new byte[] {0, -1, 127}));
        Vector<String> words = new Vector<String>();
        // An empty vector joins to ""; one element gets no separator; two get one separator
        // between them.
        assertEquals("", PSUtils.componentsJoinedByString(words, ","));
        words.add("a");
        assertEquals("a", PSUtils.componentsJoinedByString(words, ","));
        words.add("b");
        assertEquals("a,b", PSUtils.componentsJoinedByString(words, ","));
        // A null context gives "" instead of throwing.
        assertEquals("", PSUtils.getMetaValue(null, "CHANNEL"));
    }

    @Test
    public void videoViewPlaysMovesAnimatesAndTellsLua() throws Exception {
        int id = VideoHelper.createVideoView();
        // Views are keyed by String.valueOf(id), not by the int itself.
        VideoView view = VideoHelper.mVideoViewMap.get(String.valueOf(id));
        // The parent FrameLayout must be left with no children once the view is removed.
        FrameLayout layer = (FrameLayout) view.getParent();
        // A new view starts hidden.
        assertFalse(VideoHelper.isVideoVisiblity(id));
        VideoHelper.setVideoVisiblity(true, id);
        assertTrue(VideoHelper.isVideoVisiblity(id));
        // setRect takes left, top, width and height, so 10, 20, 300, 200 become the left and top
        // margins and the layout size.
        VideoHelper.setRect(10, 20, 300, 200, id);
        FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(rect.leftMargin, rect.topMargin, rect.width, rect.height));

        // PATH_TYPE_URI sets a URI, while PATH_TYPE_LOCAL sets a file path.
        VideoHelper.setVideoPath("http://127.0.0.1/intro.mp4", VideoHelper.PATH_TYPE_URI, id);
        assertEquals("http://127.0.0.1/intro.mp4", shadowOf(view).getVideoURIString());
        VideoHelper.setVideoPath("/sdcard/intro.mp4", VideoHelper.PATH_TYPE_LOCAL, id);
        assertEquals("/sdcard/intro.mp4", shadowOf(view).getVideoPath());
        // Every event below is reported under listener id 12.
        VideoHelper.setLuaListener(12, id);
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        VideoHelper.play(id);
        VideoHelper.pause(id);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        // Resume changes the view's state but, as the final list shows, reports no event.
        VideoHelper.resume(id);
        assertEquals(ShadowVideoView.RESUME, shadowOf(view).getCurrentVideoState());
        long now = SystemClock.uptimeMillis();
        // The two touches add no entry to the expected list.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        VideoHelper.stop(id);
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());

        // The four JSON entries become one AnimationSet of four; arg4 of translate is given as the
        // string "25" and is still accepted.
        VideoHelper.runAnimations("[{\"key\":\"alpha\",\"arg1\":0,\"arg2\":1,\"duration\":300},"
                + "{\"key\":\"scale\",\"arg1\":1,\"arg2\":2,\"arg3\":1,\"arg4\":2,\"duration\":300},"
                + "{\"key\":\"translate\",\"arg1\":0,\"arg2\":50,\"arg3\":0,\"arg4\":\"25\",\"duration\":300},"
                + "{\"key\":\"rotate\",\"arg1\":0,\"arg2\":90,\"arg3\":1,\"arg4\":0.5,\"arg5\":1,\"arg6\":0.5,\"duration\":300}]", id);
        assertEquals(4, ((AnimationSet) view.getAnimation()).getAnimations().size());
        // An unknown key gives null instead of an animation.
        assertNull(ViewAnimationHelper.createAnimation(new JSONObject("{\"key\":\"spin\",\"duration\":1}")));
        VideoHelper.resetVideoAnimation(id);
        assertNull(view.getAnimation());

        // Removal reports release to the listener, the last entry in the list.
        VideoHelper.removeVideoView(id);
        assertEquals(0, layer.getChildCount());
        assertEquals(Arrays.asList("12 prepared", "12 play", "12 pause", "12 stop", "12 release"), lua());
    }
}
