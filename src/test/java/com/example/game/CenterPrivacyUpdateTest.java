/*
 * Checks the agreement-update prompt that appears during a password login when the locally stored
 * agreement version is older than the server's. The class setup turns agreements on and sets the
 * server version to 2 before any test runs. The test stores version 1, logs in, expects the update
 * screen with its title and page, and agrees. It then waits for the host's login result and checks
 * the report request and the newly stored version.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.xy.common.xysdk.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Job 6: a changed agreement version asks the logged-in player again; agreeing reports it and the login completes. */
public class CenterPrivacyUpdateTest extends CenterBase {
    /**
     * Runs once before the test, so these settings are already in place when startGame loads them.
     */
    @BeforeClass
    public static void newVersion() {
        server.setting("agreementSet", "1");
        server.setting("agreementVersion", "2");
    }

    @Test
    public void agreeingToTheUpdateReportsItAndCompletesTheLogin() {
        // Stored before the game starts, so the local "1" differs from the server's "2"; that
        // difference is what makes the update screen expected here.
        PreferenceUtils.setAgreementVersion(RuntimeEnvironment.getApplication(), "1");
        GameActivity game = startGame();
        server.addAccount("update01", "secret123", null);
        loginWithPassword(game, "update01", "secret123");
        // The update screen opens after the login request and before the host receives its login
        // result.
        XYUserAgreementPortraitActivity update = Host.next(XYUserAgreementPortraitActivity.class);
        assertEquals("用户协议更新提示", ((TextView) Host.view(update, "xyyou_tv_title")).getText().toString());
        assertEquals(server.baseUrl() + "/page/privacy_update.html", shadowOf((WebView) Host.view(update, "xyyou2_web_Activity")).getLastLoadedUrl());
        Host.view(update, "tv_xyyou_agree").performClick();
        // The host's "login:1" is awaited only after the agree tap, because the login completes
        // once the player agrees.
        Host.awaitResult("login:1");
        // The first request to the privacy report endpoint is the one carrying the agreement; its
        // answer, version and uid are checked next.
        Map<String, String> report = server.requests("/sdkv3/notice/tanPrivacy").get(0);
        assertEquals("yes", report.get("is_agree"));
        assertEquals("2", report.get("privacy_version"));
        assertEquals(server.account("update01").get("uid"), report.get("uid"));
        // After agreeing, the stored version is the server's "2".
        assertEquals("2", PreferenceUtils.getAgreementVersion(game));
    }
}
