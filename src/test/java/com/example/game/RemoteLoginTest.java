/*
 * Runs two logins that the test server flags as coming from an unusual place. The account without
 * a phone is refused with a toast before any login request reaches the server. The account with a
 * phone is shown its masked number and verified by SMS, first with a wrong code and then with the
 * right one. It then confirms the usual-location screen, and the login finishes with host code 1.
 * The server has then cleared the account's flag, and it records exactly this account in its first
 * login request.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.xy.common.xysdk.ui.XYAllopatryRiskActivity;
import com.xy.common.xysdk.ui.XYAllopatryRiskVerifyCodeActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSetUsuallyLocationActivity;

import org.junit.Test;

/**
 * Job 6: an account login flagged as from an unusual place. Without a bound phone it is refused; with one, the bound phone's
 * SMS code, then "set as usual location", and the login goes on to host code 1.
 */
public class RemoteLoginTest extends RealNameBase {
    @Test
    public void unusualPlaceLoginVerifiesTheBoundPhone() {
        GameActivity game = startGame();
        server.addAccount("nophone1", "secret123", null);
        server.setRemoteLogin("nophone1", true);
        XYLoginThemeActivity login = loginWithPassword(game, "nophone1", "secret123");
        toast("风控拒绝：1021，请联系客服。");
        // The refusal happens before the account login endpoint is called, so its request list
        // stays empty.
        assertTrue(server.requests("/sdkv3/account/login").isEmpty());

        server.addAccount("remote01", "secret123", "13800000009");
        server.setRemoteLogin("remote01", true);
        // The login screen left open after the refusal is reused for the second account.
        retype(login, "remote01", "secret123");
        XYAllopatryRiskActivity notice = Host.next(XYAllopatryRiskActivity.class);
        // The masked number keeps the first three and last four digits: "13800000009" is shown as
        // "138****0009".
        assertEquals("138****0009", ((TextView) Host.view(notice, "xy_tv_phone_allopatry_risk")).getText().toString());
        Host.view(notice, "xy_btn_verify_allopatry_risk").performClick();
        XYAllopatryRiskVerifyCodeActivity verify = Host.next(XYAllopatryRiskVerifyCodeActivity.class);
        Host.waitFor(() -> server.lastSms("13800000009") != null);
        // Chooses whichever of the two codes differs from the one sent, so this attempt is always
        // wrong.
        typeCode(verify, "xy_cv_code_forget_risk_verify_code", "000000".equals(server.lastSms("13800000009")) ? "111111" : "000000");
        toast("验证码错误或已过期");
        ((com.xy.common.xysdk.widget.XY_CodeView) Host.view(verify, "xy_cv_code_forget_risk_verify_code")).clearCode();
        typeCode(verify, "xy_cv_code_forget_risk_verify_code", server.lastSms("13800000009"));
        XYSetUsuallyLocationActivity location = Host.next(XYSetUsuallyLocationActivity.class);
        Host.view(location, "xy_btn_set_usually_location").performClick();
        Host.awaitResult("login:1");
        // Setting the usual location makes the server clear the account's remoteLogin flag.
        assertEquals("false", server.account("remote01").get("remoteLogin"));
        assertEquals("remote01", server.requests("/sdkv3/account/login").get(0).get("account"));
    }
}
