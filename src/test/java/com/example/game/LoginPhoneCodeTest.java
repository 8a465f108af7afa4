/*
 * Types a phone number, taps send, reads the code the server sent to that number and types it. The
 * code alone completes the login with no further tap, and the send request is of type "1".
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;

/** Job 1: phone number, the SMS code the server sends, then the game logged in (states 1 → 4). */
public class LoginPhoneCodeTest extends LoginBase {
    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        XYLoginThemeActivity login = openLogin(startGame());
        assertFalse(Host.view(login, "xy_ll_mianmi_login").isShown()); // no SIM number: no one-click entry
        type(login, "xy_et_phone_login", "13800000001");
        Host.shot(login, "login_state1_phone");
        click(login, "xy_btn_action_login");
        shown(login, "xy_cv_code_login");
        // Typing the full code logs in without a button tap; loggedIn waits for the host's result.
        typeCode(login, "xy_cv_code_login", server.lastSms("13800000001"));
        Host.shot(login, "login_state4_code");
        loggedIn("13800000001");
        assertEquals("1", server.requests("/sdkv3/account/sendMobileCode").get(0).get("type"));
    }
}
