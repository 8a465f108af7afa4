/*
 * Base of every job test. It starts a local SDK server once per class, and startGame starts the
 * game activity under Robolectric and waits until the SDK's initialisation latch reaches zero. The
 * helpers act as a player would: typing, tapping, waiting for toasts and shown views, choosing
 * dialog items and letting clock time pass on the main looper. Tests call startGame or
 * startLoggedIn first, because the login and centre helpers rely on the activity and settings it
 * prepares. The server and the game controller are static, so the class hooks and the helpers
 * share them.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.widget.XY_CodeView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import server.SdkServer;

/**
 * Base of the job tests: the example game started as the program starts it, against the server stand-in.
 * Each test class runs in its own JVM (surefire reuseForks=false), so the SDK's static state starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public abstract class GameTest {
    /**
     * Set in startServer before any test of the class runs and stopped after the last one; every
     * helper reaches the server through it.
     */
    protected static SdkServer server;
    /** The game Activity's lifecycle driver (pause, resume …), set by startGame. */
    protected static org.robolectric.android.controller.ActivityController<GameActivity> gameController;

    @BeforeClass
    public static void startServer() throws IOException {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The game Activity created, the plug-in's initActivity done and the SDK's settings loaded. */
    protected static GameActivity startGame() {
        // setup() drives the activity through create, start and resume before returning.
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        // The latch reaches zero once the SDK has finished initialising; waiting here keeps later
        // screens from reading settings that are not loaded yet.
        Host.waitFor(() -> com.xy.common.xysdk.ui.XYLoginCenter.instance().initCountDownLatch.getCount() == 0);
        return game;
    }

    /** The host's login call, then account and password typed into the login screen's account form. */
    protected static XYLoginThemeActivity loginWithPassword(GameActivity game, String account, String password) {
        GameApp.PLUGIN.login(game);
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        // The login screen opens on its phone form, so the account form is chosen first and its
        // field awaited before typing.
        Host.view(login, "xy_ll_btnaccount_login").performClick();
        Host.waitFor(() -> Host.view(login, "xy_et_account_login").isShown());
        ((EditText) Host.view(login, "xy_et_account_login")).setText(account);
        ((EditText) Host.view(login, "xy_et_password_login")).setText(password);
        ((CheckBox) Host.view(login, "xy_cb_select_accountlogin")).setChecked(true);
        // The fields and the tick are set directly on the views before this tap. The result is
        // left for callers to await, and the screen is returned so they can check toasts or go on.
        Host.view(login, "xy_btn_action_login").performClick();
        return login;
    }

    /** The game started and a new account (password secret123) logged in through the host's login: code 1. */
    protected static GameActivity startLoggedIn(String account) {
        GameActivity game = startGame();
        server.addAccount(account, "secret123", null);
        loginWithPassword(game, account, "secret123");
        // Blocks until the host receives login code 1, so callers start with a logged-in player.
        Host.awaitResult("login:1");
        return game;
    }

    /** A second of the player's time, then a tap on the view. */
    protected static void click(Activity screen, String id) {
        // One second of clock time runs queued main-thread work before the tap.
        idle(1);
        Host.view(screen, id).performClick();
    }

    protected static void type(Activity screen, String id, String text) {
        ((EditText) Host.view(screen, id)).setText(text);
    }

    /** A second of the player's time, then the code typed into the emptied code view's first box (it spreads over the boxes, as pasting does). */
    protected static void typeCode(Activity screen, String id, String code) {
        // After the second passes, the boxes are emptied, so a code typed earlier (as in
        // LoginPhoneRefusalTest) does not mix with the new one; the whole code then goes into the
        // first box only.
        idle(1);
        ((XY_CodeView) Host.view(screen, id)).clearCode();
        ((EditText) ((ViewGroup) Host.view(screen, id)).getChildAt(0)).setText(code);
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) Host.view(screen, id)).getText().toString();
    }

    /** Waits until the view is shown (the screen's state has changed to one that shows it). */
    protected static void shown(Activity screen, String id) {
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // view on a hidden form counts as not shown.
        Host.waitFor(() -> Host.view(screen, id).isShown());
    }

    /** Waits for the toast with this text, then forgets the toasts. */
    protected static void toast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset keeps a later toast() call from matching this same toast again.
        ShadowToast.reset();
    }

    /** A tap on the dialog's view that reads exactly this text. */
    protected static void tapDialog(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively by containment, so the list is narrowed to
        // exact matches next.
        Host.dialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !label.equals(((TextView) v).getText().toString()));
        // The first exact match is tapped; with none, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    /** The float ball's action: the user centre of the logged-in player. */
    protected static XYUserCenterActivity userCentre(GameActivity game) {
        // getXYUserCenter needs the player's info, which is set after login, so the centre is
        // opened only once it is there.
        Host.waitFor(() -> XYSdkPresenter.userInfo != null);
        XYSdkPresenter.getXYUserCenter(game);
        return Host.next(XYUserCenterActivity.class);
    }

    /** The user centre's account-management cell (tag 1), then the item of its list that holds that text. */
    protected static void manageAccount(GameActivity game, String item) {
        GridView grid = Host.view(userCentre(game), "gird_usercenter");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a map, and the cell whose "tag" equals Integer 1 is clicked;
            // the loop goes on past a match, so every such cell would be clicked.
            if (Integer.valueOf(1).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("tag"))) {
                // getChildAt(i) gives the cell at adapter position i only while the grid shows its
                // items from the first one.
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        chooseItem(item);
    }

    /** Taps the item of the shown list dialog that holds that text. */
    protected static void chooseItem(String item) {
        // The shown dialog is cast to AlertDialog, so this works only for list dialogs.
        ListView list = ((AlertDialog) Host.dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by containment on their toString. Only the first match is tapped,
            // and when nothing matches nothing is tapped.
            if (list.getAdapter().getItem(i).toString().contains(item)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
    }

    /** Lets that many seconds of clock time pass on the main thread. */
    protected static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs every task due in that span;
        // for example, idle(60) lets a one-minute resend wait run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
