/*
 * Drives the forgot-password screen through each refusal in turn. These are an empty account, an
 * unknown account, an account without a phone, a wrong code and a password that is too short. A
 * repeat lookup soon after a successful one is also refused. Between steps the screen's back arrow
 * returns to the earlier step, and the account field keeps its text. The test ends at the
 * customer-service link.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xy.common.xysdk.ui.XYForgetPWActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;

import org.junit.Test;

/** The forgot-password screen's refusals: no account, unknown account, no bound phone, wrong code, short password, repeat lookup. */
public class RecoveryForgotPasswordRulesTest extends RecoveryBase {
    @Test
    public void refusalsKeepThePlayerOnTheStepAndThePasswordUnchanged() {
        GameActivity game = startGame();
        server.addAccount("nophone1", "oldpass1", null);
        server.addAccount("hasphone", "oldpass2", "13800004444");
        XYForgetPWActivity pw = forgotPassword(game, "");
        click(pw, "xy_btn_action_forgetpw");
        toast("请输入账号");
        type(pw, "xy_et_account_forgetpw", "ghost99");
        click(pw, "xy_btn_action_forgetpw");
        toast("账号不存在");

        type(pw, "xy_et_account_forgetpw", "nophone1");
        click(pw, "xy_btn_action_forgetpw");
        // For an account with no phone, a status line replaces the code step, and the assert below
        // shows the code view stays hidden.
        Host.waitFor(() -> "该账号未绑定手机".equals(text(pw, "xy_tv_status_forgetpw")));
        assertFalse(Host.view(pw, "xy_cv_code_forgetpw").isShown());
        // Back returns to account entry so another account can be typed.
        click(pw, "iv_query_back");

        type(pw, "xy_et_account_forgetpw", "hasphone");
        click(pw, "xy_btn_action_forgetpw");
        Host.waitFor(() -> server.lastSms("13800004444") != null);
        shown(pw, "xy_cv_code_forgetpw");
        String code = server.lastSms("13800004444");
        // Chooses whichever of the two codes differs from the one sent, so this attempt is always
        // wrong.
        typeCode(pw, "xy_cv_code_forgetpw", code.equals("000000") ? "111111" : "000000");
        toast("验证码错误或已过期");
        typeCode(pw, "xy_cv_code_forgetpw", code);
        shown(pw, "xy_et_password_login");
        type(pw, "xy_et_password_login", "abc");
        click(pw, "xy_btn_action_forgetpw");
        toast("密码须为6-20位");
        // The short password was refused before any change reached the server.
        assertEquals("oldpass2", server.account("hasphone").get("password"));

        // Two backs leave the password step and then the code step; the field still holds
        // "hasphone", so the next tap repeats the lookup.
        click(pw, "iv_query_back");
        click(pw, "iv_query_back");
        click(pw, "xy_btn_action_forgetpw");
        // The repeat lookup comes right after the earlier send, and the server refuses it as too
        // frequent.
        toast("操作频繁，请一分钟后再试");
        click(pw, "xy_tv_rengong_forgetpw");
        Host.nextIntent(XYServiceActivity.class);
    }
}
