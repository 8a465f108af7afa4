/*
 * Checks the landscape agreement screen that the game opens directly while the SDK settings
 * request fails. Tapping agree must run the game's callback and close the screen. It must also
 * store 1 as the user-agreement flag.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserAgreementLandActivity;
import com.xy.common.xysdk.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The landscape agreement the game asks for while the SDK's settings failed to load: its buttons still work, agreeing reports success. */
@Config(qualifiers = "+land")
public class CenterAgreementLandNoSettingsTest extends CenterBase {
    @BeforeClass
    public static void settingsFail() {
        // The settings endpoint answers busy for the whole class, so the SDK runs without its
        // settings.
        server.busy("/sdkv3/sdkinit/sdkSettings");
    }

    @Test
    public void agreeingWithoutSettingsReportsSuccessAndCloses() {
        GameActivity game = startGame();
        // A one-element array, because the lambda can only change state it does not reassign.
        boolean[] agreed = new boolean[1];
        XYSdkPresenter.showUserAgrement(game, () -> agreed[0] = true);
        XYUserAgreementLandActivity gate = Host.next(XYUserAgreementLandActivity.class);
        Host.view(gate, "tv_xyyou_agree").performClick();
        assertTrue(agreed[0]);
        assertTrue(gate.isFinishing());
        // Agreement is stored even without settings.
        assertEquals(1, PreferenceUtils.getUserAgreem(game));
    }
}
