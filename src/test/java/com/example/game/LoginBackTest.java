/*
 * From the account form, checks that forgot-password passes the typed account to its screen. It
 * then checks that back leaves the register state for the account form, and that the form's back
 * button returns to the phone form. On that first state, back asks to exit, and exiting finishes
 * the game.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYForgetPWActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;

/** Job 9: forgot-password with the typed account, back through the states, and the exit dialog on the first. */
public class LoginBackTest extends LoginBase {
    @Test
    public void forgotPasswordBackThroughStatesAndExit() {
        GameActivity game = startGame();
        XYLoginThemeActivity login = openLogin(game);
        click(login, "xy_ll_btnaccount_login");
        type(login, "xy_et_account_login", "player09");
        // The typed account is handed on to the forgot-password screen as the "account" extra.
        click(login, "xy_tv_forgetpw_login");
        assertEquals("player09", Host.nextIntent(XYForgetPWActivity.class).getStringExtra("account"));
        click(login, "xy_tv_register_login");
        // The refresh icon shows that the screen is in its register state.
        shown(login, "xy_iv_refresh_login");
        // Back from registering returns to the account form, where the forgot link is shown.
        login.onBackPressed();
        shown(login, "xy_tv_forgetpw_login");
        click(login, "xy_btn_back_login");
        shown(login, "xy_et_phone_login");
        // On the first state, back shows the exit dialog instead of closing the screen.
        login.onBackPressed();
        tapDialog("退出");
        // Exiting finishes the game activity itself, not only the login screen.
        assertTrue(game.isFinishing());
    }
}
