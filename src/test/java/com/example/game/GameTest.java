package com.example.game;

import android.widget.CheckBox;
import android.widget.EditText;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import server.SdkServer;

/**
 * Base of the job tests: the example game started as the program starts it, against the server stand-in.
 * Each test class runs in its own JVM (surefire reuseForks=false), so the SDK's static state starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public abstract class GameTest {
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
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        Host.waitFor(() -> com.xy.common.xysdk.ui.XYLoginCenter.instance().initCountDownLatch.getCount() == 0);
        return game;
    }

    /** The host's login call, then account and password typed into the login screen's account form. */
    protected static XYLoginThemeActivity loginWithPassword(GameActivity game, String account, String password) {
        GameApp.PLUGIN.login(game);
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        Host.view(login, "xy_ll_btnaccount_login").performClick();
        Host.waitFor(() -> Host.view(login, "xy_et_account_login").isShown());
        ((EditText) Host.view(login, "xy_et_account_login")).setText(account);
        ((EditText) Host.view(login, "xy_et_password_login")).setText(password);
        ((CheckBox) Host.view(login, "xy_cb_select_accountlogin")).setChecked(true);
        Host.view(login, "xy_btn_action_login").performClick();
        return login;
    }
}
