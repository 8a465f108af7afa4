/*
 * Configures the reporter channels before any game starts, then follows one player session through
 * them. At start-up each reporter logs its init with the configured app id and name, and the
 * attribution request carries the device's ANDROID_ID. After login and two role reports the
 * matching events are logged and the server gets game-action requests. A paid purchase is then
 * logged by one reporter and posted to the server's pay-report endpoint. The private helper logged
 * reads Robolectric's captured log lines, which is how every reporter call is observed.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.paychannel.PayChannel;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** Job 5: with the config naming them, the channel reporters receive init, login, game events and the purchase. */
@Config(application = PackedApp.class)
public class ReporterTest extends GameTest {
    /**
     * The config must be in place before the class's game starts, because the reporters read it
     * while initialising.
     */
    @BeforeClass
    public static void channelsConfigured() {
        PackedApp.xyconfig = "{\"onEvent\":true}";
        // Holds key-value pairs: even indexes are keys and odd indexes their values, so the 20
        // strings give ten settings.
        String[] kv = {"tappid", "tt1", "tappname", "ttgame", "gdtappid", "gdt1", "gdtappname", "gdtgame", "ucappid", "uc1",
                "ucappname", "ucgame", "kappid", "ks1", "kappname", "ksgame", "baiduappid", "12345", "baiduappname", "bdgame"};
        for (int i = 0; i < kv.length; i += 2) {
            server.config(kv[i], kv[i + 1]);
        }
    }

    private static boolean logged(String tag, String start) {
        // True when any line logged under the tag begins with the prefix; the prefix match also
        // lets the caller ignore the rest of the line.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void reportersReceiveInitLoginEventsAndPurchase() throws Exception {
        // ANDROID_ID is set before the game starts, so the attribution request below can carry it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        GameActivity game = startGame();
        assertTrue(logged("AppLog", "init"));
        assertTrue(logged("GdtReporter", "init appid=gdt1 appname=gdtgame"));
        assertTrue(logged("UcReporter", "init appid=uc1") && logged("UcReporter", "start"));
        assertTrue(logged("TurboAgent", "init appid=ks1"));
        assertTrue(logged("BaiduReporter", "init appid=12345") && logged("BaiduReporter", "start"));
        // Attribution runs after start-up, so the test polls until the SDK's stored result
        // contains code 0.
        Host.waitFor(() -> StringUtils.tt_attribution.contains("\"code\":0"));
        assertEquals("a1b2c3d4", server.requests("/sdk/app/attribution").get(0).get("android_id"));

        String uid = server.addAccount("player09", "secret123", null);
        loginWithPassword(game, "player09", "secret123");
        Host.awaitResult("login:1");
        Host.waitFor(() -> logged("AppLog", "event log_in"));

        Map<String, Object> role = new HashMap<>();
        role.put("type", "create");
        role.put("role_id", "r9");
        role.put("role_name", "法师");
        GameApp.PLUGIN.uploadRole(role);
        // The wait ends when the game-action endpoint holds two requests, and the created role's
        // id is read from the first.
        Host.waitFor(() -> server.requests("/mgsdk/account/gameAction").size() == 2);
        assertTrue(logged("AppLog", "event create_gamerole"));
        assertEquals("r9", server.requests("/mgsdk/account/gameAction").get(0).get("role_id"));
        // Called before the level-10 upgrade; the assert after it expects a game_addiction event
        // carrying that level and the player's uid.
        XYSdkPresenter.setSubQdLevel(true, 10);
        role.put("type", "upgrade");
        role.put("level", "10");
        GameApp.PLUGIN.uploadRole(role);
        assertTrue(logged("AppLog", "event game_addiction {\"level\":\"10\",\"uid\":\"" + uid + "\"}"));

        PayChannel.setPaid(true);
        PayTest.payOnScreen("D1");
        Host.awaitResult("pay:1");
        // The purchase line is awaited, not read at once, because it is logged after the host sees
        // pay:1.
        Host.waitFor(() -> logged("GdtReporter", "purchase uid=" + uid + " orderid=D1 cents=600"));
        Host.waitFor(() -> !server.requests("/sdkv3/mediapostback/payReport").isEmpty());
        // The pay report is posted separately, so it is polled before its is_same field is
        // checked.
        assertEquals("1", server.requests("/sdkv3/mediapostback/payReport").get(0).get("is_same"));
    }
}
