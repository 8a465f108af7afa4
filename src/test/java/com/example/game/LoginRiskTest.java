/*
 * Walks a password login under MOBILE_VERIFY with risk control on. The phone-entry state comes
 * first, then the code state for a new number, then the login completes. Screenshots of both
 * states are saved by name.
 */
package com.example.game;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: risk control on; MOBILE_VERIFY asks for a phone (state 9), the captcha, then its SMS code (state 10), then logs in. */
public class LoginRiskTest extends LoginBase {
    @BeforeClass
    public static void riskOn() {
        server.setting("risk_control_status", "1");
    }

    @Test
    public void mobileVerifyGoesThroughStates9And10ThenLogsIn() throws Exception {
        server.addAccount("player06", "secret123", null);
        server.setRisk("player06", "MOBILE_VERIFY");
        XYLoginThemeActivity login = loginWithPassword(startGame(), "player06", "secret123");
        // The bind tip marks the phone-entry state, since the account was added with no phone.
        shown(login, "xy_tv_bindtip_login");
        type(login, "xy_et_phone_login", "13800000006");
        Host.shot(login, "login_state9_risk_phone");
        click(login, "xy_btn_action_login");
        shown(login, "xy_cv_code_login");
        // The code is the one the server sent to the number just typed, not to any phone stored on
        // the account.
        typeCode(login, "xy_cv_code_login", server.lastSms("13800000006"));
        Host.shot(login, "login_state10_risk_code");
        loggedIn("player06");
    }
}
