package com.example.game;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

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
 * SDK's server stand-in. Prints the server's requests and the host's callbacks; saves each screen under target/screens.
 * Run with: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
@GraphicsMode(NATIVE)
public class ExampleRun {
    @BeforeClass
    public static void startServer() throws IOException {
        Host.startServer();
        Host.shotDir = new File("target/screens");
    }

    @Test
    public void run() {
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        Host.shot(splash, "GameSplash");
        GameActivity game = Host.next(GameActivity.class);
        GameApp.PLUGIN.login(game);
        Host.next(XYLoginThemeActivity.class);
        System.out.println("[example] login screen open; screens saved in " + Host.shotDir.getAbsolutePath());
    }
}
