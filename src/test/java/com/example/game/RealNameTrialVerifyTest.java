/*
 * During the trial, filling the reminder's own fields and pressing "bt_oknew" verifies the player
 * and closes the reminder. The quota and play-time requests are then made, which were absent
 * before.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYRealNameActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1 in the trial (settings give 5 minutes without real name): "立即实名" on the trial reminder verifies the player,
 * closes the reminder and then loads the real-named player's pay quota and play time, as a login with real name does.
 */
public class RealNameTrialVerifyTest extends RealNameBase {
    @BeforeClass
    public static void trial() {
        server.setting("nonage_limit_login", "5");
    }

    @Test
    public void realNameFromTheTrialReminderLoadsQuotaAndPlayTime() {
        startLoggedIn("player08");
        XYRealNameActivity remind = Host.next(XYRealNameActivity.class);
        // The quota is not fetched while the player is not real-named.
        assertTrue(server.requests("/sdkv3/antiaddiction/surPayNum").isEmpty());
        type(remind, "et_name", "王五");
        type(remind, "et_card", ADULT_ID);
        // The reminder has its own confirm button, separate from the bt_ok that realName presses.
        click(remind, "bt_oknew");
        Host.waitFor(remind::isFinishing);
        assertEquals(ADULT_ID, server.account("player08").get("idNumber"));
        // Both the quota and the online-time requests must follow the verification.
        Host.waitFor(() -> !server.requests("/sdkv3/antiaddiction/surPayNum").isEmpty()
                && !server.requests("/sdkv3/antiaddiction/onlineTime").isEmpty());
    }
}
