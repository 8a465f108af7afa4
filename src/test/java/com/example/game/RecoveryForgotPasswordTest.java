/*
 * Resets a password through the login screen's forgot-password link and the SMS sent to the bound
 * phone. It waits for the automatic login that follows the reset and checks that the server stores
 * the new password. It then logs out, logs in again through the account switcher with the old
 * password, and expects that attempt to be refused.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYForgetPWActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;

/** Job 1: forgot password from the login screen's link, SMS to the bound phone, new password, automatic login. */
public class RecoveryForgotPasswordTest extends RecoveryBase {
    @Test
    public void resetThroughBoundPhoneLogsInWithNewPasswordAndRefusesOldOne() {
        GameActivity game = startGame();
        server.addAccount("player01", "oldpass1", "13800001111");
        XYForgetPWActivity pw = forgotPassword(game, "player01");
        // The account typed on the login form is carried into the forgot-password screen.
        assertEquals("player01", text(pw, "xy_et_account_forgetpw"));
        resetPassword(pw, "13800001111", "newpass9");
        Host.awaitResult("login:1");
        assertEquals("newpass9", server.account("player01").get("password"));

        // The logout is confirmed by result 7; clearing the recorded results then lets the final
        // assert see only results from the old-password attempt.
        GameApp.PLUGIN.logout();
        Host.awaitResult("result:7");
        Host.results.clear();
        GameApp.PLUGIN.login(game);
        // After the earlier login, the host's login call opens the account switcher, and its
        // other-account link leads back to the login screen.
        click(Host.next(XYChangeAccountActivity.class), "xy_tv_other_changeAccount");
        XYLoginThemeActivity login = accountForm(Host.next(XYLoginThemeActivity.class), "player01");
        type(login, "xy_et_password_login", "oldpass1");
        ((CheckBox) Host.view(login, "xy_cb_select_accountlogin")).setChecked(true);
        click(login, "xy_btn_action_login");
        toast("账号或密码错误");
        assertFalse(Host.results.contains("login:1"));
    }
}
