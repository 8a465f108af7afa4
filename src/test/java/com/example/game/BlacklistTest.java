/*
 * Checks a phone login the server marks as blacklisted. The test expects the notice screen and
 * taps the appeal button, which must start the service screen. It then taps the new-account button
 * and expects a toast, the notice closing and the phone cleared on the server. The login screen
 * stays open and no result reaches the host.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYBlackListActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;

import org.junit.Test;

/** Job 7: a phone login the server marks as blacklisted stops at the notice; "申诉" opens service, "new account" unbinds the phone. */
public class BlacklistTest extends RealNameBase {
    @Test
    public void blacklistedLoginStopsAtTheNotice() {
        GameActivity game = startGame();
        server.addAccount("black01", "secret123", "13800000010");
        // Marked before the login, so the server's answer carries the blacklist.
        server.setBlacklisted("black01", true);
        XYLoginThemeActivity login = loginWithPhone(game, "13800000010");
        XYBlackListActivity notice = Host.next(XYBlackListActivity.class);
        Host.view(notice, "xy_btn_shensu_blacklist").performClick();
        // The service screen is only checked as started, not driven.
        Host.nextIntent(XYServiceActivity.class);
        Host.view(notice, "xy_btn_new_blacklist").performClick();
        toast("创建新号成功");
        assertTrue(notice.isFinishing());
        // The account's phone is now empty, so the number no longer leads to this account.
        assertEquals("", server.account("black01").get("phone"));
        // No login result is sent; the player stays on the login screen.
        assertTrue(!login.isFinishing() && Host.results.isEmpty());
    }
}
