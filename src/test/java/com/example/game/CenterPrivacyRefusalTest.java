/*
 * Checks refusing an updated agreement after login. The stored version is older than the server's,
 * so a password login brings up the update screen. Refusing opens a dialog, and its cancel button
 * leads to the account list. The update screen finishes, no tanPrivacy report is sent and no login
 * result reaches the host.
 */
package com.example.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Refusing the agreement update: the logout question, then the account list; no report, no login. */
public class CenterPrivacyRefusalTest extends CenterBase {
    @BeforeClass
    public static void newVersion() {
        // Together with version 2 this makes the server's agreement newer than the stored one.
        server.setting("agreementSet", "1");
        server.setting("agreementVersion", "2");
    }

    @Test
    public void refusingTheUpdateLeavesForTheAccountList() {
        // Version 1 is stored before the game starts, so it is older than the server's version 2
        // when login finishes.
        PreferenceUtils.setAgreementVersion(RuntimeEnvironment.getApplication(), "1");
        GameActivity game = startGame();
        server.addAccount("update02", "secret123", null);
        loginWithPassword(game, "update02", "secret123");
        XYUserAgreementPortraitActivity update = Host.next(XYUserAgreementPortraitActivity.class);
        Host.view(update, "tv_xyyou_disagree").performClick();
        // The dialog's button is found by its id name.
        Host.dialog().findViewById(ResourceUtils.getResId(update, "id", "xyyou_tv_cancel_dialog")).performClick();
        Host.next(XYChangeAccountActivity.class);
        assertTrue(update.isFinishing());
        // Refusing sends no agreement report to the server.
        assertTrue(server.requests("/sdkv3/notice/tanPrivacy").isEmpty());
        assertFalse(Host.results.contains("login:1"));
    }
}
