/*
 * A member account at level 2 logs in and opens the user centre. Its level card shows V2 and opens
 * the gift screen listing the member gift. Closing that screen and tapping the card are each
 * logged to the click endpoint with their events. The service list then shows the member's
 * exclusive row, whose button starts a view intent for the member service page.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYGiftActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.ui.XYVIPServiceTwoActivity;

import org.junit.Test;

/** A member's user centre: level card opening the member gifts (events with the level), the exclusive service contact. */
public class CenterVipTest extends CenterBase {
    @Test
    public void membersSeeTheirLevelCardGiftsAndExclusiveService() {
        GameActivity game = startGame();
        server.addAccount("vip01", "secret123", null);
        // Membership is set before the login, so the centre opened afterwards shows level 2.
        server.setMembership("vip01", 2);
        loginWithPassword(game, "vip01", "secret123");
        Host.awaitResult("login:1");
        XYUserCenterActivity centre = openCentre(game);
        assertEquals("V2", ((TextView) Host.view(centre, "tv_vip_level")).getText().toString());
        Host.view(centre, "xyyou_rl_usercenter_title").performClick();
        XYGiftActivity gifts = Host.next(XYGiftActivity.class);
        giftRow(gifts, "VIP专属礼包", "1");
        Host.view(gifts, "xy_iv_close").performClick();
        // The close event is awaited; the card-tap event is then expected among the same click
        // requests, with value "2", the member level.
        Host.waitFor(() -> server.requests("/sdkv3/log/click").stream().anyMatch(r -> "closeCardGift".equals(r.get("event"))));
        assertTrue(server.requests("/sdkv3/log/click").stream().anyMatch(r -> "clickPrivilegeCard".equals(r.get("event")) && "2".equals(r.get("value"))));

        tap(centre, "gird_usercenter", "客服");
        XYVIPServiceTwoActivity service = Host.next(XYVIPServiceTwoActivity.class);
        // The exclusive row is shown only after the list's reply, so its visibility is awaited.
        Host.waitFor(() -> Host.view(service, "rl_serivce_wx").getVisibility() == View.VISIBLE);
        Host.view(service, "tv_open_wx").performClick();
        // Robolectric records the started intent instead of launching it, so its data can be
        // compared with the page address.
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/page/vip_service.html", open.getDataString());
    }
}
