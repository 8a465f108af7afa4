/*
 * Runs two password logins on one login screen with risk control on for the class. A REJECT
 * account must be stopped before any account login request is made. A VERIFY account then gets
 * through after the captcha request.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Risk control's other answers: REJECT shows its message; VERIFY runs the captcha, which lets the login on. */
public class LoginRiskBranchTest extends LoginBase {
    @BeforeClass
    public static void riskOn() {
        server.setting("risk_control_status", "1");
    }

    @Test
    public void rejectIsRefusedAndVerifyPassesByCaptcha() throws Exception {
        server.addAccount("player61", "secret123", null);
        server.addAccount("player62", "secret123", null);
        server.setRisk("player61", "REJECT");
        server.setRisk("player62", "VERIFY");
        XYLoginThemeActivity login = loginWithPassword(startGame(), "player61", "secret123");
        toast("风控拒绝：账号存在安全风险，请联系客服");
        // An empty request list for /sdkv3/account/login shows that REJECT is decided before the
        // account login call.
        assertTrue(server.requests("/sdkv3/account/login").isEmpty());
        // The same screen is reused and only the account field changes, since both accounts share
        // a password.
        type(login, "xy_et_account_login", "player62");
        click(login, "xy_btn_action_login");
        loggedIn("player62");
        // The captcha request carried the second account, not the rejected one.
        assertEquals("player62", server.requests("/sdkv3/account/captchaVerify").get(0).get("account"));
    }
}
