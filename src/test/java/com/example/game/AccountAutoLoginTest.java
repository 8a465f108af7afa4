/*
 * Saves player01, then a host login shows the auto-login screen, which switch account interrupts
 * so player02 logs in by password instead. A second host login then auto-logs the newest saved
 * account, player02, and the uid the plugin reports must equal the server's.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: with auto-login on, the login logs the last account in after the delay, unless "switch account" is pressed first. */
public class AccountAutoLoginTest extends AccountBase {
    /**
     * Set once before the tests run, so the first login already sees auto-login enabled.
     */
    @BeforeClass
    public static void autoLoginOn() {
        server.setting("yd_autologin", "1");
    }

    @Test
    public void autoLoginUsesTheLastAccountUnlessSwitchIsPressedInTime() throws Exception {
        GameActivity game = savedLogins("player01");
        server.addAccount("player02", "secret123", null);
        // Token of the last login, kept to tell when the auto-login has reached the server.
        String token = XYSdkPresenter.userInfo.token;
        login(game);
        XYAutoLoginActivity auto = Host.next(XYAutoLoginActivity.class);
        assertTrue(((TextView) Host.view(auto, "xy_tv_account_autologin")).getText().toString().endsWith("player01"));
        Host.waitFor(() -> !token.equals(XYSdkPresenter.userInfo.token)); // the server took the saved token
        Host.view(auto, "xy_btn_switch_autologin").performClick();
        Host.view(Host.next(XYChangeAccountActivity.class), "xy_tv_other_changeAccount").performClick();
        // No login result may appear after the switch, even once the auto-login delay would have
        // passed.
        idle(3);
        assertFalse(Host.results.contains("login:1"));
        typePassword(Host.next(XYLoginThemeActivity.class), "player02", "secret123");
        Host.awaitResult("login:1");
        // Logout resets the session, and clearing the results keeps the next awaitResult from
        // matching the earlier "login:1".
        GameApp.PLUGIN.logout();
        Host.awaitResult("result:7");
        Host.results.clear();

        login(game);
        auto = Host.next(XYAutoLoginActivity.class);
        // Saved accounts are newest first, so the second login offers player02.
        assertTrue(((TextView) Host.view(auto, "xy_tv_account_autologin")).getText().toString().endsWith("player02"));
        Host.awaitResult("login:1");
        assertEquals(server.account("player02").get("uid"), GameApp.PLUGIN.getLoginData().getString("uid"));
    }
}
