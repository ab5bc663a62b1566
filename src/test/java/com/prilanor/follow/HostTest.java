package com.prilanor.follow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the game's activity before each test, as Android would, with no Lua call yet made. */
public abstract class HostTest {
    protected ActivityController<AppActivity> host;
    protected AppActivity activity;

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(AppActivity.class).setup();
        activity = host.get();
        // Cleared after setup, so that calls made while the activity starts are not counted.
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    /** Runs the main thread's tasks until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        // The main looper runs every 5 ms, because background work posts its answers to it.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This fails the test if done still does not hold at the deadline.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The Lua calls made so far. */
    public static List<String> lua() {
        // The bridge's own list is returned, so the clear in startHost empties what tests read.
        return Cocos2dxLuaJavaBridge.CALLS;
    }
}
