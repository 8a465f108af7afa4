/*
 * Walks the account form through each refusal in turn, waiting for each toast: empty account,
 * empty password, a five-character password and a wrong password. It then logs in with the right
 * password and checks that the first risk-control request carries the account.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;

/** Job 2: the account form refuses empty fields, a password outside 6-20 and a wrong one, then logs in. */
public class LoginAccountTest extends LoginBase {
    @Test
    public void accountFormRefusesThenLogsIn() throws Exception {
        server.addAccount("player02", "secret123", null);
        // loginWithPassword types an empty account and taps login, so the first refusal is about
        // the account.
        XYLoginThemeActivity login = loginWithPassword(startGame(), "", "secret123");
        toast("请输入账号");
        type(login, "xy_et_account_login", "player02");
        type(login, "xy_et_password_login", "");
        click(login, "xy_btn_action_login");
        toast("请输入密码");
        // Five characters, one short of the six the form requires.
        type(login, "xy_et_password_login", "abc12");
        click(login, "xy_btn_action_login");
        toast("密码格式错误");
        // Right format but not the stored password, so the refusal comes from the server.
        type(login, "xy_et_password_login", "wrong1234");
        click(login, "xy_btn_action_login");
        toast("账号或密码错误");
        type(login, "xy_et_password_login", "secret123");
        // Saves a picture of this state when shots are enabled.
        Host.shot(login, "login_state2_account");
        click(login, "xy_btn_action_login");
        loggedIn("player02");
        assertEquals("player02", server.requests("/sdkv3/remotelogin/riskControl").get(0).get("account"));
    }
}
