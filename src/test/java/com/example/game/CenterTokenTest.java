/*
 * Logs a player in, then has the server refuse that account's tokens, so the status query fails
 * when the user centre opens. The test expects the expired notice with its text, and both the menu
 * grid and the real-name row hidden.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.xy.common.xysdk.ui.XYUserCenterActivity;

import org.junit.Test;

/** Job 2, expired token: the status query refused, the centre shows the notice instead of the real-name row and the menu. */
public class CenterTokenTest extends CenterBase {
    @Test
    public void refusedTokenShowsTheExpiredNoticeAndHidesTheMenu() {
        GameActivity game = startLoggedIn("token01");
        // The tokens expire after the login, so the login itself succeeds and only the centre's
        // later query is refused.
        server.expireTokens("token01");
        XYUserCenterActivity centre = openCentre(game);
        // The notice appears only after the query's reply arrives, so it is awaited.
        shown(centre, "tv_token_old");
        assertEquals("登录信息已过期，请重新登录", text(centre, "tv_token_old"));
        assertEquals(View.GONE, Host.view(centre, "gird_usercenter").getVisibility());
        assertEquals(View.GONE, Host.view(centre, "rl_usercenter_realname_bck").getVisibility());
    }
}
