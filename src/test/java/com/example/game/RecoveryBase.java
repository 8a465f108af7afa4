package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYForgetPWActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYSetthePasswordActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.widget.XY_CodeView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Shared steps of the recovery tests: the forgot-password link of the login screen, the user centre's
 * account management, typing and toasts. */
abstract class RecoveryBase extends GameTest {
    /** A second of the player's time, then a tap on the view. */
    static void click(Activity screen, String id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.view(screen, id).performClick();
    }

    static void type(Activity screen, String id, String text) {
        ((EditText) Host.view(screen, id)).setText(text);
    }

    /** The code typed into an XY_CodeView's first box (emptied first; the digits spread over the boxes, as pasting does). */
    static void typeCode(Activity screen, String id, String code) {
        ((XY_CodeView) Host.view(screen, id)).clearCode();
        ((EditText) ((ViewGroup) Host.view(screen, id)).getChildAt(0)).setText(code);
    }

    static String text(Activity screen, String id) {
        return ((TextView) Host.view(screen, id)).getText().toString();
    }

    static void shown(Activity screen, String id) {
        Host.waitFor(() -> Host.view(screen, id).isShown());
    }

    /** Waits for the toast with this text, then forgets the toasts. */
    static void toast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The host's login call, the account form with the account typed, then its forgot-password link. */
    static XYForgetPWActivity forgotPassword(GameActivity game, String account) {
        GameApp.PLUGIN.login(game);
        click(accountForm(Host.next(XYLoginThemeActivity.class), account), "xy_tv_forgetpw_login");
        return Host.next(XYForgetPWActivity.class);
    }

    /** On the forgot-password screen: looks up the typed account, types the SMS code sent to its phone, then the new password. */
    static void resetPassword(XYForgetPWActivity pw, String phone, String password) {
        String before = server.lastSms(phone);
        click(pw, "xy_btn_action_forgetpw");
        Host.waitFor(() -> server.lastSms(phone) != null && !server.lastSms(phone).equals(before));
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
            TextView content = d == null || !d.isShowing() ? null : d.findViewById(ResourceUtils.getResId(d.getContext(), "id", "xyyou_tv_content_dialog"));
            return content != null && text.contentEquals(content.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The user centre the game opens for the logged-in player, then its account-management cell (tag 1). */
    static XYSetthePasswordActivity accountManagement(GameActivity game) {
        XYSdkPresenter.getXYUserCenter(game);
        XYUserCenterActivity centre = Host.next(XYUserCenterActivity.class);
        GridView grid = Host.view(centre, "gird_usercenter");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Integer.valueOf(1).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("tag"))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return Host.next(XYSetthePasswordActivity.class);
    }
}
