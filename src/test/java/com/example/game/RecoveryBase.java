/*
 * Shared helpers that the recovery tests chain together. forgotPassword drives the host's login
 * call into the login screen and leaves it through the forgot-password link, reusing accountForm
 * for the typing. resetPassword then finishes that screen with the SMS code read back from the
 * test server. dialog polls the latest shown dialog until its content view carries the wanted
 * text, so that tests can tap its buttons, and accountManagement opens the password item of the
 * user centre. Each helper waits for the screen it needs, so the helpers must be called in the
 * order the SDK opens its screens.
 */
package com.example.game;

import android.app.Dialog;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYForgetPWActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSetthePasswordActivity;
import com.xy.common.xysdk.util.ResourceUtils;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the recovery tests: the forgot-password link of the login screen, the user centre's
 * account management, typing and toasts. */
abstract class RecoveryBase extends GameTest {
    /** The host's login call, the account form with the account typed, then its forgot-password link. */
    static XYForgetPWActivity forgotPassword(GameActivity game, String account) {
        GameApp.PLUGIN.login(game);
        click(accountForm(Host.next(XYLoginThemeActivity.class), account), "xy_tv_forgetpw_login");
        return Host.next(XYForgetPWActivity.class);
    }

    /** On the forgot-password screen: looks up the typed account, types the SMS code sent to its phone, then the new password. */
    static void resetPassword(XYForgetPWActivity pw, String phone, String password) {
        // The last code already sent to this phone is remembered, so the wait below ends only on a
        // fresh SMS; an earlier code for the same phone would otherwise end it at once.
        String before = server.lastSms(phone);
        click(pw, "xy_btn_action_forgetpw");
        Host.waitFor(() -> server.lastSms(phone) != null && !server.lastSms(phone).equals(before));
        // The code view is awaited before typing, because it only appears after the lookup
        // answers.
        shown(pw, "xy_cv_code_forgetpw");
        typeCode(pw, "xy_cv_code_forgetpw", server.lastSms(phone));
        shown(pw, "xy_et_password_login");
        type(pw, "xy_et_password_login", password);
        click(pw, "xy_btn_action_forgetpw");
    }

    /** The login screen's account form with the account typed. */
    static XYLoginThemeActivity accountForm(XYLoginThemeActivity login, String account) {
        click(login, "xy_ll_btnaccount_login");
        shown(login, "xy_et_account_login");
        type(login, "xy_et_account_login", account);
        return login;
    }

    /** Waits for the SDK's dialog that says that text (not its loading dialog). */
    static Dialog dialog(String text) {
        Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing or hidden dialog, or one without the SDK's content view such as a loading
            // dialog, yields null and keeps the wait going.
            TextView content = d == null || !d.isShowing() ? null : d.findViewById(ResourceUtils.getResId(d.getContext(), "id", "xyyou_tv_content_dialog"));
            return content != null && text.contentEquals(content.getText());
        });
        // Reads the latest dialog again after the wait, which is the one just matched unless
        // another opened in between.
        return ShadowDialog.getLatestDialog();
    }

    /** The user centre's account management, its password item. */
    static XYSetthePasswordActivity accountManagement(GameActivity game) {
        manageAccount(game, "密码");
        return Host.next(XYSetthePasswordActivity.class);
    }
}
