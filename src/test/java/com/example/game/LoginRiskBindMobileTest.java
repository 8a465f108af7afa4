/*
 * Runs a password login with risk control on for the class, where the server answers
 * BIND_MOBILE_VERIFY for an account that already has a phone, and checks that the code sent to
 * that phone completes the login.
 */
package com.example.game;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Risk control's BIND_MOBILE_VERIFY: the code goes to the account's phone, state 10 takes it, then the login goes on. */
public class LoginRiskBindMobileTest extends LoginBase {
    @BeforeClass
    public static void riskOn() {
        server.setting("risk_control_status", "1");
    }

    @Test
    public void bindMobileVerifyTakesTheCodeSentToTheAccountsPhone() throws Exception {
        server.addAccount("player63", "secret123", "13800000063");
        server.setRisk("player63", "BIND_MOBILE_VERIFY");
        XYLoginThemeActivity login = loginWithPassword(startGame(), "player63", "secret123");
        shown(login, "xy_cv_code_login");
        // The code is read from the last SMS sent to the account's own number, and the code view
        // shows straight after login with no phone entry first.
        typeCode(login, "xy_cv_code_login", server.lastSms("13800000063"));
        loggedIn("player63");
    }
}
