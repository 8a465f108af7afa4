/*
 * With pay_smz "1", paying as an account that is not real-named puts the real-name form over the
 * pay screen. The pay container stays hidden until the form is done. The pay screen then shows its
 * content and carries the pay on to the channel.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.xy.common.xysdk.ui.XYPayDialogActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pay with pay_smz "1" for an account not real-named: real name first (pay mode), then the pay screen resumes to the billing stand-in. */
public class PayRealNameTest extends RealNameBase {
    @BeforeClass
    public static void payNeedsRealName() {
        // Set once for the class, before any test starts the game.
        server.setting("pay_smz", "1");
    }

    @Test
    public void realNameFirstThenThePayGoesOn() throws Exception {
        GameActivity game = startLoggedIn("payer03");
        GameApp.PLUGIN.pay(PayTest.order("D1"));
        XYPayDialogActivity pay = Host.next(XYPayDialogActivity.class);
        // The container is hidden while real name is pending, so the player cannot pay yet.
        assertEquals(View.INVISIBLE, Host.view(pay, "xyyou_ll_pay_container").getVisibility());
        XYRealNameActivity form = Host.next(XYRealNameActivity.class);
        realName(form, "王五", ADULT_ID);
        // The container turning visible is the sign that the pay screen resumed after real name.
        Host.waitFor(() -> Host.view(pay, "xyyou_ll_pay_container").getVisibility() == View.VISIBLE);
        assertTrue(form.isFinishing() && !pay.isFinishing());
        // The ID reached the server account before the pay went on.
        assertEquals(ADULT_ID, server.account("payer03").get("idNumber"));
        click(pay, "xyyou_bt_pay");
        // PayChannel is not set paid in this test, so the answer is code 2.
        Host.awaitResult("pay:2");
    }
}
