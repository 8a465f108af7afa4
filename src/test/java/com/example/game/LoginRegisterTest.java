/*
 * Opens registration and keeps the suggested trial name. An all-digit name and an already
 * registered name are refused first. Then the suggested name registers, the success state shows
 * and the game starts logged in.
 */
package com.example.game;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;

/** Job 3: the suggested trial account registers (after a taken and an all-digit name are refused) and starts the game. */
public class LoginRegisterTest extends LoginBase {
    @Test
    public void trialAccountRegistersAndStartsTheGame() throws Exception {
        // Added first, so this name counts as taken when it is tried below.
        server.addAccount("player03", "secret123", null);
        XYLoginThemeActivity login = openLogin(startGame());
        click(login, "xy_ll_btnaccount_login");
        click(login, "xy_tv_register_login");
        // The suggested name arrives from a server reply, so it is awaited and kept.
        Host.waitFor(() -> !text(login, "xy_et_account_login").isEmpty());
        String trial = text(login, "xy_et_account_login");
        Host.shot(login, "login_state3_register");
        type(login, "xy_et_account_login", "12345678");
        click(login, "xy_btn_action_login");
        toast("账号不能是纯数字");
        type(login, "xy_et_account_login", "player03");
        click(login, "xy_btn_action_login");
        toast("该账号已被注册");
        type(login, "xy_et_account_login", trial);
        click(login, "xy_btn_action_login");
        shown(login, "xy_btn_bindPhone_login");
        Host.shot(login, "login_state5_register_success");
        // In the success state the action button starts the game; the bind button is left alone.
        click(login, "xy_btn_action_login");
        loggedIn(trial);
    }
}
