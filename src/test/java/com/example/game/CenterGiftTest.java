/*
 * Claims a gift from the user centre. The test opens the gift page and waits for the claimable
 * row. It taps the claim button and waits for the row to show as claimed. The shown code, the
 * clipboard and the code the server stored must all match.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.xy.common.xysdk.ui.XYGiftActivity;

import org.junit.Test;

/** Job 3: from the user centre to a claimed gift — code shown, copied, and kept by the server for this player. */
public class CenterGiftTest extends CenterBase {
    @Test
    public void claimingAGiftShowsAndCopiesItsCode() {
        GameActivity game = startLoggedIn("gift01");
        tap(openCentre(game), "gird_usercenter", "游戏礼包");
        XYGiftActivity gifts = Host.next(XYGiftActivity.class);
        View row = giftRow(gifts, "新手礼包", "1");
        assertEquals("领取", text(row, "xy_bt_giftbag_state").getText().toString());
        text(row, "xy_bt_giftbag_state").performClick();

        // The row is waited for again, because the status changes only after the server answers.
        View claimed = giftRow(gifts, "新手礼包", "2");
        String code = server.account("gift01").get("gift.101");
        assertEquals("兑换码：" + code, text(claimed, "xy_tv_giftbag_content").getText().toString());
        // The claim itself copies the code; no copy tap comes first.
        assertEquals(code, clipboard());
        toast("领取成功，兑换码已复制");
    }
}
