/*
 * Checks that the phone form refuses an empty number and a ten-digit one, and that a wrong code
 * shows an error. After going back, a second send within the minute is refused without a second
 * request, and no login result arrives.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;

/** The phone form's refusals: empty, not 11 digits, a wrong code, a second send within a minute. */
public class LoginPhoneRefusalTest extends LoginBase {
    @Test
    public void phoneFormRefusals() {
        XYLoginThemeActivity login = openLogin(startGame());
        click(login, "xy_btn_action_login");
        toast("请输入手机号");
        // Ten digits, one short of the eleven required.
        type(login, "xy_et_phone_login", "1380000000");
        click(login, "xy_btn_action_login");
        toast("手机号格式错误");
        type(login, "xy_et_phone_login", "13800000002");
        click(login, "xy_btn_action_login");
        shown(login, "xy_cv_code_login");
        // Picks a code that cannot be the sent one: "111111" if the server sent "000000",
        // otherwise "000000".
        typeCode(login, "xy_cv_code_login", "000000".equals(server.lastSms("13800000002")) ? "111111" : "000000");
        toast("验证码错误或已过期");
        // Back from the code view returns to the phone form.
        login.onBackPressed();
        shown(login, "xy_et_phone_login");
        click(login, "xy_btn_action_login");
        // Only a few seconds of clock time have passed since the first send, one per tap, so the
        // minute has not run out.
        toast("操作频繁，请一分钟后再试");
        // Only the first send reached the server.
        assertEquals(1, server.requests("/sdkv3/account/sendMobileCode").size());
        assertFalse(Host.results.contains("login:1"));
    }
}
