/*
 * Shared steps for tests that go through real name or phone login. They fill the real-name form,
 * retype a login, read an SDK dialog's message and log in by phone with the server's SMS code.
 * Each step works on views looked up by resource name.
 */
package com.example.game;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

/** Helpers of the real-name, phone, remote-login and blacklist tests. */
public abstract class RealNameBase extends GameTest {
    /** Valid ID numbers (GB 11643 check digit): an adult born 1990 and a minor born 2015. */
    protected static final String ADULT_ID = "110101199003071233", MINOR_ID = "110101201501011233";

    /** Types name and ID number into the real-name form (a second passes, more than the screens' repeat-tap guard) and presses "确定". */
    protected static void realName(Activity form, String name, String id) {
        ((EditText) Host.view(form, "et_name")).setText(name);
        ((EditText) Host.view(form, "et_card")).setText(id);
        // Advancing Robolectric's main looper by one second also runs tasks queued on the screen
        // before the press.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Host.view(form, "bt_ok").performClick();
    }

    /** Types another account and password into the login screen's account form and presses login again, a second later. */
    protected static void retype(Activity login, String account, String password) {
        ((EditText) Host.view(login, "xy_et_account_login")).setText(account);
        ((EditText) Host.view(login, "xy_et_password_login")).setText(password);
        // The same one-second advance keeps the second press from falling inside the repeat-tap
        // window.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Host.view(login, "xy_btn_action_login").performClick();
    }

    /** The message of a dialog built on the SDK's xyyou_dialog_select layout. */
    protected static String dialogText(android.app.Dialog dialog) {
        // The SDK's ids are resolved by name at runtime through ResourceUtils, not through a
        // generated R field.
        return ((android.widget.TextView) dialog.findViewById(com.xy.common.xysdk.util.ResourceUtils.getResId(dialog.getContext(), "id",
                "xyyou_tv_content_dialog"))).getText().toString();
    }

    /** The host's login, then phone login on the login screen's first form with the SMS code the server sent. */
    protected static XYLoginThemeActivity loginWithPhone(GameActivity game, String phone) {
        GameApp.PLUGIN.login(game);
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        ((EditText) Host.view(login, "xy_et_phone_login")).setText(phone);
        ((CheckBox) Host.view(login, "xy_cb_select_phonelogin")).setChecked(true);
        Host.view(login, "xy_btn_action_login").performClick();
        // Waits for both the recorded SMS and the visible code view, so the code typed is the one
        // just sent.
        Host.waitFor(() -> server.lastSms(phone) != null && Host.view(login, "xy_cv_code_login").isShown());
        typeCode(login, "xy_cv_code_login", server.lastSms(phone));
        // The screen is returned so later steps can go on using it.
        return login;
    }
}
