/*
 * With 5 minutes of trial and pay_smz "1", an account that is not real-named gets the trial
 * reminder, closes it and pays. The form raised at pay can be closed back to the pay screen, which
 * goes on to the channel's unpaid answer. The trial timer keeps running after its reminder is
 * closed and ends in a logout.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.xy.common.xysdk.ui.XYPayDialogActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 2, declining when the server allows it: settings give 5 minutes of trial without real name, so login completes and
 * the trial reminder closes; at pay (pay_smz "1") the server's answer (antiAddictionLoginType/unsmzLimitLogin 1) lets the
 * close icon go back to the pay screen, which goes on to the billing stand-in. The trial still ends after its minutes.
 */
public class RealNameTrialTest extends RealNameBase {
    @BeforeClass
    public static void trial() {
        // 5 trial minutes, which is also the reminder's countdown.
        server.setting("nonage_limit_login", "5");
        server.setting("pay_smz", "1");
    }

    @Test
    public void decliningRealNameKeepsPlayingAndPaying() throws Exception {
        GameActivity game = startLoggedIn("player07");
        XYRealNameActivity remind = Host.next(XYRealNameActivity.class);
        // The countdown shows the 5 minutes from the settings.
        assertEquals("试玩倒计时：5分钟", text(remind, "xyyou_tv_title"));
        click(remind, "bt_closeremind");
        assertTrue(remind.isFinishing());

        GameApp.PLUGIN.pay(PayTest.order("E1"));
        XYPayDialogActivity pay = Host.next(XYPayDialogActivity.class);
        // The real-name form opens over the pay screen because of pay_smz "1".
        XYRealNameActivity form = Host.next(XYRealNameActivity.class);
        assertTrue(StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1); // the server's answer allows it
        click(form, "xyyou_iv_close");
        // Closing the form leaves the pay screen open and goes back to it.
        assertTrue(form.isFinishing() && !pay.isFinishing());
        assertEquals(View.VISIBLE, Host.view(pay, "xyyou_ll_pay_container").getVisibility());
        click(pay, "xyyou_bt_pay");
        // PayChannel is not set paid here, so the pay answers code 2.
        Host.awaitResult("pay:2");
        assertEquals("", server.account("player07").get("idNumber"));

        // 5 minutes × 60 s = 300 s, so idle(300) reaches the end of the trial.
        idle(300); // the trial runs out although its reminder was closed: the player is logged out
        tapDialog("退出登录");
        // Confirming the logout dialog reports result code 7 to the host.
        Host.awaitResult("result:7");
    }
}
