/*
 * Checks refusing the first-launch agreement. The refuse button is disabled after one tap. A
 * countdown toast follows, and the screen then finishes. The stored agreement flag stays 0 and no
 * login result is sent.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.xy.common.xysdk.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/** Refusing the first-launch agreement: the exit countdown, then the screen closes for the exit; no login. */
public class CenterAgreementRefusalTest extends CenterBase {
    @BeforeClass
    public static void agreementFirst() {
        server.setting("agreementSet", "2");
    }

    @Test
    public void refusingCountsDownAndExits() {
        GameActivity game = startGame();
        GameApp.PLUGIN.login(game);
        XYUserAgreementPortraitActivity gate = Host.next(XYUserAgreementPortraitActivity.class);
        Host.view(gate, "tv_xyyou_disagree").performClick();
        // Disabled after the first tap, so the countdown cannot be started twice.
        assertFalse(Host.view(gate, "tv_xyyou_disagree").isEnabled());
        // The toast shows the countdown value 3.
        toast("拒绝将无法使用应用，即将退出APP（3）");
        Host.waitFor(gate::isFinishing);
        // Refusing stores nothing, so the flag keeps its default of 0.
        assertEquals(0, PreferenceUtils.getUserAgreem(game));
        assertFalse(Host.results.contains("login:1"));
    }
}
