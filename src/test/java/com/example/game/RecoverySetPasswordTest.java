/*
 * Creates an account with a phone and no password, logs in by SMS, and opens account management.
 * Its title shows the set-password mode. The test then asks for a new code on the bound phone and
 * sets a password. The asserts check that the relogin dialog appears, that the server stores the
 * password, and that the SDK's saved login list gets an entry for the new session.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYSetthePasswordActivity;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;

/** Job 3: a player who logged in by SMS sets a password from the user centre's account management; the saved login is updated. */
public class RecoverySetPasswordTest extends RecoveryBase {
    @Test
    public void phoneAccountSetsPasswordThroughItsBoundPhone() {
        GameActivity game = startGame();
        // A null password gives an account that can only log in by phone, which puts the password
        // screen into its set-password mode.
        server.addAccount("smsonly1", null, "13700003333");
        GameApp.PLUGIN.login(game);
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        type(login, "xy_et_phone_login", "13700003333");
        ((CheckBox) Host.view(login, "xy_cb_select_phonelogin")).setChecked(true);
        click(login, "xy_btn_action_login");
        shown(login, "xy_cv_code_login");
        typeCode(login, "xy_cv_code_login", server.lastSms("13700003333"));
        Host.awaitResult("login:1");

        XYSetthePasswordActivity sp = accountManagement(game);
        assertEquals("设置密码", text(sp, "xyyou_tv_title"));
        // The code from the SMS login is remembered, so the wait below ends only when the new code
        // arrives.
        String first = server.lastSms("13700003333");
        click(sp, "xyyou_bt_inbind_phone");
        Host.waitFor(() -> !first.equals(server.lastSms("13700003333")));
        shown(sp, "xyyou_verificationcodeview");
        typeCode(sp, "xyyou_verificationcodeview", server.lastSms("13700003333"));
        shown(sp, "xyyou_edit_account_setnewpassword");
        type(sp, "xyyou_edit_account_setnewpassword", "mypass77");
        click(sp, "xyyou_bt_confirm");
        dialog("是否立即重新登录？");
        assertEquals("mypass77", server.account("smsonly1").get("password"));
        // The SDK's isetpass flag turns "1" after the password is set; the saved-account check
        // waits for it.
        Host.waitFor(() -> "1".equals(StringUtils.isetpass));
        // A saved entry matches when its getUserName holds the new password and its getCode holds
        // the current session token.
        assertTrue(new AccountDao(game).getAccounts().stream()
                .anyMatch(saved -> "mypass77".equals(saved.getUserName()) && XYSdkPresenter.userInfo.token.equals(saved.getCode())));
    }
}
