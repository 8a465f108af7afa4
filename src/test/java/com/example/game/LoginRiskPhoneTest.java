/*
 * Logs in by phone with risk control on and MOBILE_VERIFY set on that phone. The first SMS code
 * clears the risk check and returns the form to phone entry. Submitting the same phone again then
 * sends a second code that finishes the login.
 */
package com.example.game;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6 from the phone form: MOBILE_VERIFY for the phone being logged in, verified with that phone; the risk SMS
 * leaves the login code usable, so the login held for after the check goes through. */
public class LoginRiskPhoneTest extends LoginBase {
    @BeforeClass
    public static void riskOn() {
        server.setting("risk_control_status", "1");
    }

    @Test
    public void riskCodeToTheSamePhoneKeepsTheLoginCode() throws Exception {
        // The phone serves as both the login identity and the risk key, so no account is added.
        String phone = "13800000016";
        server.setRisk(phone, "MOBILE_VERIFY");
        XYLoginThemeActivity login = openLogin(startGame());
        type(login, "xy_et_phone_login", phone);
        click(login, "xy_btn_action_login");
        shown(login, "xy_cv_code_login");
        typeCode(login, "xy_cv_code_login", server.lastSms(phone));
        // After the risk code the phone form is shown again, and the same number must be submitted
        // a second time.
        shown(login, "xy_tv_bindtip_login");
        type(login, "xy_et_phone_login", phone);
        click(login, "xy_btn_action_login");
        shown(login, "xy_cv_code_login");
        // The last SMS to the phone is now the login code, and typing it completes the held login.
        typeCode(login, "xy_cv_code_login", server.lastSms(phone));
        loggedIn(phone);
    }
}
