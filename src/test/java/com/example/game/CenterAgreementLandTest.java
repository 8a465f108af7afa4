/*
 * Checks the first-launch agreement gate in landscape. The server settings ask for the gate, and
 * login must open the landscape screen with the guide page loaded from the server. After agreeing,
 * a password login must reach the host.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.xy.common.xysdk.ui.XYUserAgreementLandActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 6 in landscape: the first-launch gate opens the landscape agreement; agreeing lets the login go on. */
@Config(qualifiers = "+land")
public class CenterAgreementLandTest extends CenterBase {
    @BeforeClass
    public static void agreementFirst() {
        // This setting value makes the gate appear on login in these tests.
        server.setting("agreementSet", "2");
    }

    @Test
    public void landscapeGateOpensTheLandScreenAndAgreeingLetsTheLoginGoOn() {
        GameActivity game = startGame();
        server.addAccount("land01", "secret123", null);
        GameApp.PLUGIN.login(game);
        XYUserAgreementLandActivity gate = Host.next(XYUserAgreementLandActivity.class);
        // The guide page is loaded from the server's base URL.
        assertEquals(server.baseUrl() + "/page/guide.html", shadowOf((WebView) Host.view(gate, "xyyou2_web_Activity")).getLastLoadedUrl());
        Host.view(gate, "tv_xyyou_agree").performClick();
        // The login goes on only after agreeing.
        loginWithPassword(game, "land01", "secret123");
        Host.awaitResult("login:1");
    }
}
