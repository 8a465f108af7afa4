/*
 * Registers the suggested trial account, then binds a phone from the success state. The number is
 * sent and the code view appears, then a minute passes so the resend link works. The resent code
 * is typed, the server stores the phone on the account, and the start button logs in.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;

/** Job 4: after registering, bind a phone (states 7 → 8, the code resent after a minute), back to state 5, start. */
public class LoginBindPhoneTest extends LoginBase {
    @Test
    public void registeredAccountBindsAPhoneWithTheResentCode() throws Exception {
        XYLoginThemeActivity login = openLogin(startGame());
        click(login, "xy_ll_btnaccount_login");
        click(login, "xy_tv_register_login");
        // The trial name is filled in from a server reply, so it is awaited and then kept for the
        // checks.
        Host.waitFor(() -> !text(login, "xy_et_account_login").isEmpty());
        String trial = text(login, "xy_et_account_login");
        click(login, "xy_btn_action_login");
        shown(login, "xy_btn_bindPhone_login");
        click(login, "xy_btn_bindPhone_login");
        type(login, "xy_et_phone_login", "13800000004");
        Host.shot(login, "login_state7_bind_phone");
        click(login, "xy_btn_action_login");
        shown(login, "xy_cv_code_login");
        // Sixty seconds let the resend wait run out; a second send sooner is refused, as
        // LoginPhoneRefusalTest shows.
        idle(60);
        click(login, "xy_tv_send_login");
        // The link's text leaves its idle value once the resend has started.
        Host.waitFor(() -> !text(login, "xy_tv_send_login").equals("重发验证码"));
        // lastSms is read after the resend, so the newest code is typed.
        typeCode(login, "xy_cv_code_login", server.lastSms("13800000004"));
        Host.shot(login, "login_state8_bind_code");
        // A correct code returns to the success state with its bind button, from which the start
        // tap logs in.
        shown(login, "xy_btn_bindPhone_login");
        assertEquals("13800000004", server.account(trial).get("phone"));
        click(login, "xy_btn_action_login");
        loggedIn(trial);
    }
}
