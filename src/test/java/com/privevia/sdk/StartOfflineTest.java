/*
 * Starts the game with no active network and a busy settings endpoint, then taps 重连 while still
 * offline. It then restores the saved network and taps 重连 again. Once a settings request has
 * reached the server, login must still open the login screen.
 */
package com.privevia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.game.GameActivity;
import com.example.game.GameApp;
import com.example.game.GameTest;
import com.example.game.Host;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Offline at start: the 退出/重连 dialog; 重连 once online loads the settings; a failed settings load still lets login open. */
public class StartOfflineTest extends GameTest {
    @Test
    public void reconnectAfterOfflineStartThenSettingsFailureStillOpensLogin() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the same network can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what makes the device read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.busy("/sdkv3/sdkinit/sdkSettings");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Host.click(Host.dialog().getWindow().getDecorView(), "重连");
        Host.dialog();

        shadowOf(cm).setActiveNetworkInfo(online);
        Host.click(Host.dialog().getWindow().getDecorView(), "重连");
        Host.waitFor(() -> !server.requests("/sdkv3/sdkinit/sdkSettings").isEmpty());
        GameApp.PLUGIN.login(game);
        Host.next(XYLoginThemeActivity.class);
    }
}
