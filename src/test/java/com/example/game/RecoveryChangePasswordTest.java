/*
 * Proves the old password on the change-password screen and sets a new one. It then taps "好的" in
 * the relogin dialog and waits for host result 7. Finally it checks that the server holds the new
 * password.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import com.xy.common.xysdk.ui.XYSetthePasswordActivity;

import org.junit.Test;

/** Job 4: change the password after proving the old one, then the "log in again" dialog logs out (host code 7). */
public class RecoveryChangePasswordTest extends RecoveryBase {
    @Test
    public void oldPasswordProvesIdentityThenReloginLogsOut() {
        GameActivity game = startGame();
        server.addAccount("changer1", "oldpass1", null);
        loginWithPassword(game, "changer1", "oldpass1");
        Host.awaitResult("login:1");

        XYSetthePasswordActivity sp = accountManagement(game);
        assertEquals("修改密码", text(sp, "xyyou_tv_title"));
        click(sp, "xyyou_rl_password_change_options_password");
        type(sp, "xyyou_edit_account_setnewpassword", "oldpass1");
        click(sp, "xyyou_bt_confirm");
        // One edit field serves both steps, so the test waits for the title to change before
        // typing the new password into it.
        Host.waitFor(() -> "请设置新密码".equals(text(sp, "xyyou_tv_title")));
        type(sp, "xyyou_edit_account_setnewpassword", "newpass2");
        click(sp, "xyyou_bt_confirm");
        Host.click(dialog("是否立即重新登录？").getWindow().getDecorView(), "好的");
        Host.awaitResult("result:7");
        assertEquals("newpass2", server.account("changer1").get("password"));
    }
}
