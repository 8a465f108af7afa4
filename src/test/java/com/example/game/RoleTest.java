/*
 * Logs in and sends role reports through the host's uploadRole, then reads back what the test
 * server received at its role-report endpoint. A start report carries the player's uid, the game
 * id and the role fields, and it also reaches the risk module's log because the class turns that
 * module on. A create, an upgrade and a guide report add four more reports. One minute of looper
 * time later, a delayed tutorial report follows. Reports with an unknown or null type send
 * nothing.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Job 2: the host's role reports (start, create with the delayed tutorial, upgrade, guide) reach the server; other types are ignored. */
public class RoleTest extends GameTest {
    /**
     * Event names of the role reports, in the order the server received them.
     */
    private static List<String> events() {
        return server.requests("/sdkv3/role/report").stream().map(p -> p.get("event")).collect(Collectors.toList());
    }

    static void role(String type, String level) {
        // Only the type and level vary; the server and role fields stay fixed, so the asserts can
        // compare them with known values.
        Map<String, Object> role = new HashMap<>();
        role.put("type", type);
        role.put("level", level);
        role.put("server_id", "s1");
        role.put("server_name", "一区");
        role.put("role_id", "r7");
        role.put("role_name", "勇者");
        GameApp.PLUGIN.uploadRole(role);
    }

    @BeforeClass
    public static void riskSdkOn() {
        // Set before the class's game starts, so the HTProtect log line below is produced.
        server.setting("risk_control_status", "1");
    }

    @Test
    public void roleReportsReachTheServerAndTheRiskSdk() {
        GameActivity game = startGame();
        String uid = server.addAccount("player05", "secret123", null);
        loginWithPassword(game, "player05", "secret123");
        Host.awaitResult("login:1");

        role("start", "3");
        Host.waitFor(() -> events().size() == 1);
        Map<String, String> start = server.requests("/sdkv3/role/report").get(0);
        assertEquals("playLog", start.get("event"));
        assertEquals(uid, start.get("uid"));
        assertEquals("1001", start.get("gameid"));
        assertEquals("s1", start.get("serverid"));
        assertEquals("r7", start.get("roleid"));
        assertEquals("勇者", start.get("rolename"));
        assertEquals("3", start.get("level"));
        assertTrue(ShadowLog.getLogsForTag("HTProtect").stream().anyMatch(l -> l.msg.startsWith("role demo-report|r7|勇者|")));

        role("create", "1");
        // A create report yields two server reports, so the count goes from one to three.
        Host.waitFor(() -> events().size() == 3);
        role("upgrade", "4");
        role("guide", "4");
        Host.waitFor(() -> events().size() == 5);
        // The five names are sorted before comparing, because their arrival order is not fixed.
        assertEquals(List.of("createRole", "playLog", "tutorial", "upgrade", "upgrade"), events().stream().sorted().collect(Collectors.toList()));
        assertTrue(server.requests("/sdkv3/role/report").stream()
                .anyMatch(p -> "upgrade".equals(p.get("event")) && "4".equals(p.get("level")) && "一区".equals(p.get("servername"))));

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the tutorial report one minute after creation
        // The tutorial report comes only after that minute, which makes it the sixth and last
        // report.
        Host.waitFor(() -> events().size() == 6);
        assertEquals("tutorial", events().get(5));

        role("levelup", "5");
        role(null, "5");
        // One more second of looper time lets any posted report run before the count is checked
        // again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Still six: neither "levelup" nor a null type produced a report.
        assertEquals(6, events().size());
    }
}
