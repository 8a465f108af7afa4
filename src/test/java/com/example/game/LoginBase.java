package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.json.JSONException;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Helpers of the login-screen tests: taps, typing and the screen's state as a player sees it. */
public abstract class LoginBase extends GameTest {
    /** The host's login call, which opens the login screen on its phone form. */
    protected static XYLoginThemeActivity openLogin(GameActivity game) {
        GameApp.PLUGIN.login(game);
        return Host.next(XYLoginThemeActivity.class);
    }

    /** A second of the player's time, then a tap on the view. */
    protected static void click(Activity screen, String id) {
        idle(1);
        Host.view(screen, id).performClick();
    }

    protected static void type(Activity screen, String id, String text) {
        ((EditText) Host.view(screen, id)).setText(text);
    }

    /** A second of the player's time, then the code typed into the code view's first box (it spreads over the boxes, as pasting does). */
    protected static void typeCode(Activity screen, String id, String code) {
        idle(1);
        ((EditText) ((ViewGroup) Host.view(screen, id)).getChildAt(0)).setText(code);
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) Host.view(screen, id)).getText().toString();
    }

    /** Waits until the view is shown (the screen's state has changed to one that shows it). */
    protected static void shown(Activity screen, String id) {
        Host.waitFor(() -> Host.view(screen, id).isShown());
    }

    /** Waits for the toast with this text, then forgets the toasts. */
    protected static void toast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** A tap on the dialog's view that reads exactly this text. */
    protected static void tapDialog(String label) {
        ArrayList<View> found = new ArrayList<>();
        Host.dialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !label.equals(((TextView) v).getText().toString()));
        found.get(0).performClick();
    }

    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The host's code 1 and its login data holding that account's uid. */
    protected static void loggedIn(String account) throws JSONException {
        Host.awaitResult("login:1");
        org.junit.Assert.assertEquals(server.account(account).get("uid"), GameApp.PLUGIN.getLoginData().getString("uid"));
    }
}
