/*
 * Checks that a credit event given to the started activity reaches Lua under the handler id from
 * initParams.
 */
package com.prilanor.follow;

import static org.junit.Assert.assertEquals;

import com.prilanor.follow.offerwall.SupersonicHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends HostTest {

    @Test
    public void startedActivityPassesRewardedVideoEventsToLua() {
        SupersonicHelper.initParams("", "", 7);
        activity.onRVAdCredited(5);
        // Only the last call is checked, since initParams with empty values may report to Lua
        // first.
        assertEquals("7 {callback=onRVAdCredited, credits=5}", lua().get(lua().size() - 1));
    }
}
