/*
 * Exercises host calls that need no login screen. A login or account switch passed null before any
 * activity setup gets result codes 2 and 10. The splash opens GameActivity, and init is complete
 * once its latch reaches zero. The exit dialog is then answered twice, cancel first and confirm
 * second, and the listener must receive those answers in that order.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;

import com.example.game.GameActivity;
import com.example.game.GameApp;
import com.example.game.GameSplash;
import com.example.game.GameTest;
import com.example.game.Host;
import com.shjuhe.sdk.callback.ExitListener;
import com.xy.common.xysdk.ui.XYLoginCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The host's calls that need no login screen: login before initActivity, account switch, the splash, exit. */
public class StartGameTest extends GameTest {
    @Test
    public void hostCallsWithoutLogin() {
        // Called before the splash has opened GameActivity, so the SDK answers with login:2
        // instead of showing a screen.
        GameApp.PLUGIN.login(null);
        Host.awaitResult("login:2");
        GameApp.PLUGIN.accountSwitch(null);
        Host.awaitResult("result:10");

        Robolectric.buildActivity(GameSplash.class).setup();
        Host.next(GameActivity.class);
        // Init runs asynchronously after GameActivity opens; a latch count of zero means it has
        // finished.
        Host.waitFor(() -> XYLoginCenter.instance().initCountDownLatch.getCount() == 0);

        List<String> answers = new ArrayList<>();
        ExitListener listener = new ExitListener() {
            @Override
            public void onConfirm() {
                answers.add("confirm");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        GameApp.PLUGIN.onExit(listener);
        Host.click(Host.dialog().getWindow().getDecorView(), "取消");
        GameApp.PLUGIN.onExit(listener);
        Host.click(Host.dialog().getWindow().getDecorView(), "退出");
        // Each onExit call shows a new dialog, so the two answers must arrive in tap order.
        assertEquals(List.of("cancel", "confirm"), answers);
    }
}
