/*
 * Opens the forgot-password screen with an empty account and follows its forgot-account link. It
 * enters a phone bound to a single account and types the code the test server sent. The list then
 * holds that one account, and tapping it opens the success screen with its name. That screen's
 * button returns to a login screen whose account field is already filled. Every step waits for the
 * next activity, so the screens are checked in the order the SDK opens them.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.xy.common.xysdk.ui.XYForgetAccountActivity;
import com.xy.common.xysdk.ui.XYForgetAccountListActivity;
import com.xy.common.xysdk.ui.XYForgetPWActivity;
import com.xy.common.xysdk.ui.XYForgetSuccessActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYVerifyCodeActivity;

import org.junit.Test;

/** Job 2: forgot account from the forgot-password screen: phone, SMS code, the phone's account, back to login with it. */
public class RecoveryForgotAccountTest extends RecoveryBase {
    @Test
    public void phoneWithOneAccountFindsItAndFillsTheLoginScreen() {
        GameActivity game = startGame();
        server.addAccount("gamer_one", "secret12", "13900002222");
        XYForgetPWActivity pw = forgotPassword(game, "");
        click(pw, "xy_tv_forgetaccount_forgetpw");
        XYForgetAccountActivity fa = Host.next(XYForgetAccountActivity.class);
        type(fa, "xy_et_account_forgetaccount", "13900002222");
        click(fa, "xy_btn_action_forgetaccount");
        XYVerifyCodeActivity vc = Host.next(XYVerifyCodeActivity.class);
        // The SMS is sent asynchronously after the tap, so the code is read only once the server
        // holds one.
        Host.waitFor(() -> server.lastSms("13900002222") != null);
        typeCode(vc, "xy_cv_code_forget_verify_code", server.lastSms("13900002222"));
        XYForgetAccountListActivity list = Host.next(XYForgetAccountListActivity.class);
        ListView rows = Host.view(list, "xy_lv_list_forgetaccountlist");
        // Rows appear only after the list is loaded, so their count is polled rather than read
        // once.
        Host.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        XYForgetSuccessActivity done = Host.next(XYForgetSuccessActivity.class);
        assertEquals("gamer_one", text(done, "xy_tv_account_forgetaccountsuccess"));
        click(done, "xy_btn_action_forgetaccountsuccess");
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        // Filling the login field shows that the success screen hands the found account back to
        // login.
        assertEquals("gamer_one", text(login, "xy_et_account_login"));
    }
}
