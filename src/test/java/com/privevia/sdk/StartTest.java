/*
 * Starts the game and checks the sdkConfig and sdkSettings requests. It then logs in with a
 * password account added to the test server and checks the uid, token and ext that the plugin
 * exposes. Finally it logs out and waits for the host's result.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.game.GameActivity;
import com.example.game.GameApp;
import com.example.game.GameTest;
import com.example.game.Host;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The start: init, the first login screen, login data and the host's logout (jobs of the start issue). */
public class StartTest extends GameTest {
    @Test
    public void initFetchesConfigAndSettingsThenLoginOpensTheLoginScreen() throws Exception {
        GameActivity game = startGame();
        assertEquals("1001", server.requests("/sdkv3/sdkinit/sdkConfig").get(0).get("gameid"));
        assertFalse(server.requests("/sdkv3/sdkinit/sdkSettings").isEmpty());
        assertFalse(GameApp.PLUGIN.getLoginData().has("uid"));

        String uid = server.addAccount("player01", "secret123", null);
        XYLoginThemeActivity login = loginWithPassword(game, "player01", "secret123");
        // Login completes asynchronously, so the login data is read only after the host has
        // received login:1.
        Host.awaitResult("login:1");
        JSONObject data = GameApp.PLUGIN.getLoginData();
        assertEquals(uid, data.getString("uid"));
        assertTrue(data.getString("token").length() > 0);
        assertEquals("3.0.0", GameApp.PLUGIN.getLoginExt().get("channel_sdk_version"));

        GameApp.PLUGIN.logout();
        Host.awaitResult("result:7");
    }
}
