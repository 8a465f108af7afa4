/*
 * Walks the change-password screen through each refusal, shown as a toast. First the phone option
 * for an account added with no phone, then a too-short and a wrong old password, then, after the
 * right old password, a too-short new password. The same edit field takes the old password and
 * later the new one. The final assert proves that none of these refusals changed the stored
 * password.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import com.xy.common.xysdk.ui.XYSetthePasswordActivity;

import org.junit.Test;

/** Changing a password: no security phone to prove with, short and wrong old passwords, a short new one. */
public class RecoveryChangePasswordRulesTest extends RecoveryBase {
    @Test
    public void refusalsLeaveThePasswordUnchanged() {
        GameActivity game = startGame();
        server.addAccount("rules001", "oldpass1", null);
        loginWithPassword(game, "rules001", "oldpass1");
        Host.awaitResult("login:1");
        XYSetthePasswordActivity sp = accountManagement(game);
        click(sp, "xyyou_rl_password_change_options_phone");
        toast("未设置密保手机");

        click(sp, "xyyou_rl_password_change_options_password");
        type(sp, "xyyou_edit_account_setnewpassword", "abc");
        click(sp, "xyyou_bt_confirm");
        toast("密码格式错误");
        type(sp, "xyyou_edit_account_setnewpassword", "wrongpw1");
        click(sp, "xyyou_bt_confirm");
        toast("原密码错误");
        type(sp, "xyyou_edit_account_setnewpassword", "oldpass1");
        click(sp, "xyyou_bt_confirm");
        // Only this title change shows the old password was accepted; the next typing then goes to
        // the new password.
        Host.waitFor(() -> "请设置新密码".equals(text(sp, "xyyou_tv_title")));
        type(sp, "xyyou_edit_account_setnewpassword", "abc");
        click(sp, "xyyou_bt_confirm");
        toast("密码格式错误\n6~20位字母数字符号");
        assertEquals("oldpass1", server.account("rules001").get("password"));
    }
}
