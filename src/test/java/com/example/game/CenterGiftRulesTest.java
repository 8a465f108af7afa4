/*
 * Covers the gift page rules in one test. A first gift page is closed and a second one opened.
 * Claiming there sends exactly one request and turns the button to copy. Tapping copy puts the
 * stored code on the clipboard. The open gift starts a view intent for its page. With the claim
 * endpoint busy, a claim shows the server's message and stores no code.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xy.common.xysdk.ui.XYGiftActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;

import org.junit.Test;

/** Gift rules: a closed gift page no longer claims, a claimed gift copies its code, the official-account gift opens its link, a refused claim. */
public class CenterGiftRulesTest extends CenterBase {
    @Test
    public void closedPagesStayDeafClaimedGiftsCopyOpenGiftsLinkAndRefusalsShowTheServersWord() {
        GameActivity game = startLoggedIn("gift02");
        XYUserCenterActivity centre = openCentre(game);
        tap(centre, "gird_usercenter", "游戏礼包");
        XYGiftActivity first = Host.next(XYGiftActivity.class);
        giftRow(first, "新手礼包", "1");
        // The first page is closed and left unused, and every later action goes through the second
        // page.
        Host.view(first, "xy_iv_close").performClick();
        tap(centre, "gird_usercenter", "游戏礼包");
        XYGiftActivity gifts = Host.next(XYGiftActivity.class);
        text(giftRow(gifts, "每日签到礼包", "1"), "xy_bt_giftbag_state").performClick();
        // The row is waited for in status 2, which comes after the claim is answered.
        String code = text(giftRow(gifts, "每日签到礼包", "2"), "xy_bt_giftbag_state").getText().toString();
        assertEquals("复制", code);
        // One tap sends exactly one claim request.
        assertEquals("one tap, one claim", 1, server.requests("/sdkv3/profile/harvestGift").size());

        // Cleared first, so only this tap's copy can match.
        clipboardClear();
        text(giftRow(gifts, "每日签到礼包", "2"), "xy_bt_giftbag_state").performClick();
        assertEquals(server.account("gift02").get("gift.102"), clipboard());
        toast("复制成功，进入游戏兑换~");

        // A status-3 gift has a link instead of a code, and tapping it starts a view intent from
        // the game screen.
        text(giftRow(gifts, "公众号礼包", "3"), "xy_bt_giftbag_state").performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/page/wechat.html", open.getDataString());

        // From here on the claim endpoint answers busy.
        server.busy("/sdkv3/profile/harvestGift");
        text(giftRow(gifts, "新手礼包", "1"), "xy_bt_giftbag_state").performClick();
        toast("服务繁忙，请稍后再试");
        // The refused claim stores no code for gift 101.
        assertNull(server.account("gift02").get("gift.101"));
    }
}
