/*
 * A minor, real-named at login, pays 60 yuan against a 50-yuan quota. The pay screen refuses with
 * the quota message, stays open and reports no pay result.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xy.common.xysdk.ui.XYPayDialogActivity;

import org.junit.Test;

/** A real-named minor (aged 8 to 15: quota 50 yuan from /sdkv3/antiaddiction/surPayNum) is refused an order above the quota. */
public class PayQuotaTest extends RealNameBase {
    @Test
    public void minorsOrderAboveTheQuotaIsRefused() throws Exception {
        GameActivity game = startGame();
        server.addAccount("payer04", "secret123", null);
        server.setRealName("payer04", "赵六", MINOR_ID);
        loginWithPassword(game, "payer04", "secret123");
        Host.awaitResult("login:1");
        // Waits for the quota request, so the pay is not tried before the quota is known.
        Host.waitFor(() -> !server.requests("/sdkv3/antiaddiction/surPayNum").isEmpty());
        // An amount of 60 against a quota of 50 gives 60 > 50, so the order is over the quota.
        GameApp.PLUGIN.pay(PayTest.order("F1").put("amount", "60"));
        XYPayDialogActivity pay = Host.next(XYPayDialogActivity.class);
        click(pay, "xyyou_bt_pay");
        toast("根据国家防沉迷规定，本次充值超出您的剩余额度（50元）");
        idle(2);
        assertFalse(pay.isFinishing());
        // Two seconds on, the results still hold only the login result, with no pay:1 or pay:2.
        assertEquals(java.util.List.of("login:1"), Host.results);
    }
}
