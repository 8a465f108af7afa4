/*
 * Logs in with a password, opens the password item of account management and picks the
 * security-phone option. It then types the code the test server sent, sets a new password and
 * answers "not now" in the relogin dialog. The asserts check that the server stores the new
 * password, that no old-password check request was made, and that the host never received result
 * code 7.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYSetthePasswordActivity;

import org.junit.Test;

/** Changing a password by the security phone's SMS code, then "not now" in the relogin dialog: the player stays logged in. */
public class RecoveryChangePasswordByPhoneTest extends RecoveryBase {
    @Test
    public void securityPhoneProvesIdentityAndNotNowKeepsTheGame() {
        GameActivity game = startGame();
        server.addAccount("byphone1", "oldpass1", "13500006666");
        loginWithPassword(game, "byphone1", "oldpass1");
        Host.awaitResult("login:1");
        XYSetthePasswordActivity sp = accountManagement(game);
        click(sp, "xyyou_rl_password_change_options_phone");
        click(sp, "xyyou_bt_securecellphoneverification");
        // The account has no other phone flow before this point, so the first SMS recorded for the
        // phone is the one this tap requested.
        Host.waitFor(() -> server.lastSms("13500006666") != null);
        shown(sp, "xyyou_verificationcodeview");
        typeCode(sp, "xyyou_verificationcodeview", server.lastSms("13500006666"));
        // The title change marks the new-password step; typing before it would land in the
        // verification step.
        Host.waitFor(() -> "请设置新密码".equals(text(sp, "xyyou_tv_title")));
        type(sp, "xyyou_edit_account_setnewpassword", "phonepw9");
        click(sp, "xyyou_bt_confirm");
        Host.click(dialog("是否立即重新登录？").getWindow().getDecorView(), "暂不");
        Host.waitFor(sp::isFinishing);
        assertEquals("phonepw9", server.account("byphone1").get("password"));
        // Proving identity by phone must leave the old-password endpoint untouched.
        assertTrue(server.requests("/sdkv3/profile/verifyPwd").isEmpty());
        assertFalse(Host.results.contains("result:7"));
    }
}
