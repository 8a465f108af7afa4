/*
 * Runs the packed game configured for channel DY with the cloud-run property set, so the login
 * goes through the cloud chain. The test checks the game-code and cloud login requests, that the
 * host's login data carries the same uid, and that a registration event for that uid is logged
 * under the AppLog tag. A role report then carries the login token, and pay returns code 2 with a
 * toast and sends no pay report. The class setup runs before the app is created, and the property
 * is cleared after the class.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the game packed for channel "DY" running in the cloud logs in through the cloud-game chain (a new account is
 * reported as a registration to the configured Toutiao reporter); role reports carry the cloud login's token; pay is then refused. */
@Config(application = PackedApp.class)
public class CloudTest extends GameTest {
    @BeforeClass
    public static void douyinCloud() {
        // The packed app reads this config when it is created; onEvent is off and the channel is
        // DY.
        PackedApp.xyconfig = "{\"onEvent\":false,\"channel\":\"DY\"}";
        // The cloud path is chosen by this system property; leaveCloud clears it after the class.
        System.setProperty("cloudgame.run", "true");
        // These config values make the reporter configured, which the registration-event check
        // below relies on.
        server.config("tappid", "tt1");
        server.config("tappname", "ttgame");
    }

    @AfterClass
    public static void leaveCloud() {
        System.clearProperty("cloudgame.run");
    }

    @Test
    public void cloudLoginReachesTheHostThenPayIsRefused() throws Exception {
        GameActivity game = startGame();
        GameApp.PLUGIN.login(game);
        Host.awaitResult("login:1");
        // The uid is taken from the first game-code request and then compared with the host's
        // login data.
        String uid = server.requests("/sdkv3/dycloudgame/getDyGameCode").get(0).get("uid");
        assertTrue(server.requests("/sdkv3/dycloudgame/login").get(0).get("dy_token").startsWith("gp-"));
        assertEquals(uid, GameApp.PLUGIN.getLoginData().getString("uid"));
        // The line must start with the register event and end with this user's uid.
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.startsWith("event register") && l.msg.endsWith("user=" + uid)));

        RoleTest.role("start", "1");
        // The role report is awaited, because it is not sent before this call returns.
        Host.waitFor(() -> !server.requests("/sdkv3/role/report").isEmpty());
        assertEquals(GameApp.PLUGIN.getLoginData().getString("token"), server.requests("/sdkv3/role/report").get(0).get("token"));

        GameApp.PLUGIN.pay(PayTest.order("C1"));
        // Pay is refused with code 2, and no pay postback reaches the server.
        Host.awaitResult("pay:2");
        assertEquals("云端不支持支付", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/sdkv3/mediapostback/paySend").isEmpty());
    }
}
