/*
 * Drives one full login through the example game under Robolectric. startServer runs once before
 * the test and brings up SdkServer and the result listener; run then walks the splash,
 * GameActivity, the plug-in's login screen and the SMS-code step. Each step waits on Host, which
 * advances the main looper until the next Activity, view or callback appears, so the steps must
 * keep this order. The test ends only when the host callback "login:1" arrives.
 */
package com.example.game;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.view.ViewGroup;
import android.widget.EditText;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

/**
 * The program's start: the game's splash, the game Activity with the plug-in, then the host's login call, against the
 * SDK's server stand-in, and a phone + SMS-code login to the host's login code 1. Prints the server's requests and
 * the host's callbacks; saves each screen (and each login-screen state passed) under target/screens.
 * Run with: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
@GraphicsMode(NATIVE)
public class ExampleRun {
    @BeforeClass
    public static void startServer() throws IOException {
        Host.startServer();
        // Set after startServer, so screenshots are always written here whatever -Dshots says;
        // Host.shot skips saving only when shotDir is null.
        Host.shotDir = new File("target/screens");
    }

    @Test
    public void run() {
        // setup() runs create, start and resume, so GameSplash's splash flow begins here; its
        // onJHSplashFinish starts GameActivity, which Host.next then picks up.
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        Host.shot(splash, "GameSplash");
        GameActivity game = Host.next(GameActivity.class);
        // Login is started on the plug-in with the running GameActivity, and it launches
        // XYLoginThemeActivity, which the next line waits for and opens.
        GameApp.PLUGIN.login(game);
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        // 手机号 + 短信验证码登录：验证码从服务端替身的短信记录里读，就像玩家看短信
        ((EditText) Host.view(login, "xy_et_phone_login")).setText("13800138000");
        Host.shot(login, "login_state1_phone");
        Host.view(login, "xy_btn_action_login").performClick();
        // The code field is shown only after the click's posted work has run, so the looper is
        // advanced until it is visible.
        Host.waitFor(() -> Host.view(login, "xy_cv_code_login").isShown());
        ((EditText) ((ViewGroup) Host.view(login, "xy_cv_code_login")).getChildAt(0)).setText(Host.server.lastSms("13800138000"));
        Host.shot(login, "login_state4_code");
        Host.awaitResult("login:1");
        System.out.println("[example] logged in " + GameApp.PLUGIN.getLoginData() + "; screens saved in " + Host.shotDir.getAbsolutePath());
    }
}
