/*
 * Drives the host's pay call through the SDK pay screen. The order fields must show on screen.
 * While PayChannel is unpaid the answer is pay:2 and no postback is sent. After setPaid(true) a
 * second order answers pay:1 and the postback carries the order's fields. order and payOnScreen
 * are shared with the other pay tests.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.paychannel.PayChannel;
import com.xy.common.xysdk.ui.XYPayDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Job 1: the host's pay call opens the SDK's pay screen; the billing stand-in answers unpaid (code 2), paid only when set (code 1). */
public class PayTest extends GameTest {
    /** The host's order JSON with every field BlankPlugin.pay reads. */
    static JSONObject order(String id) throws Exception {
        // Amount "6" shows as ¥6 and is posted as money "6". product_id, role_name, extend and
        // notify_url come back in the postback as productid, rolename, extra1 and extra2.
        return new JSONObject().put("amount", "6").put("order", id).put("product_id", "p60").put("product_name", "60元宝")
                .put("server_id", "s1").put("server_name", "一区").put("role_id", "r7").put("role_name", "勇者")
                .put("notify_url", "http://game.example/notify").put("extend", "ext1");
    }

    /** The pay screen the host's pay call opens, paid with its pre-selected type. */
    static XYPayDialogActivity payOnScreen(String id) throws Exception {
        GameApp.PLUGIN.pay(order(id));
        XYPayDialogActivity pay = Host.next(XYPayDialogActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the player reads the order (a tap within 1 s of the last is dropped)
        // The pay type is left as the screen pre-selected it.
        Host.view(pay, "xyyou_bt_pay").performClick();
        // The screen is returned so callers can read its views or wait on it.
        return pay;
    }

    @Test
    public void payIsUnpaidUntilTheBillingStandInIsSetPaidThenPostedBack() throws Exception {
        GameActivity game = startGame();
        // The returned uid is compared with the uid in the postback.
        String uid = server.addAccount("payer01", "secret123", null);
        loginWithPassword(game, "payer01", "secret123");
        Host.awaitResult("login:1");

        XYPayDialogActivity pay = payOnScreen("A1");
        assertEquals("商品：60元宝", ((TextView) Host.view(pay, "xyyou_tv_pay_product")).getText().toString());
        assertEquals("¥6", ((TextView) Host.view(pay, "xyyou_tv_pay_amount")).getText().toString());
        RadioGroup types = Host.view(pay, "xyyou_rg_pay_type");
        // Exactly two pay types are offered, and the checked one is tagged alipay.
        assertEquals(2, types.getChildCount());
        assertEquals("alipay", ((RadioButton) types.findViewById(types.getCheckedRadioButtonId())).getTag());
        Host.awaitResult("pay:2");
        assertFalse(Host.results.contains("pay:1"));
        // An unpaid result must send no paySend postback.
        assertTrue(server.requests("/sdkv3/mediapostback/paySend").isEmpty());

        // The channel answers paid only from here on, so only order A2 can succeed.
        PayChannel.setPaid(true);
        payOnScreen("A2");
        Host.awaitResult("pay:1");
        // paySend is read once sendLog has arrived, so the test relies on paySend being recorded
        // no later than sendLog.
        Host.waitFor(() -> !server.requests("/sdkv3/mediapostback/sendLog").isEmpty());
        Map<String, String> post = server.requests("/sdkv3/mediapostback/paySend").get(0);
        // The postback is for A2, the paid order, not the unpaid A1.
        assertEquals("A2", post.get("orderid"));
        assertEquals(uid, post.get("uid"));
        assertEquals("6", post.get("money"));
        assertEquals("p60", post.get("productid"));
        assertEquals("勇者", post.get("rolename"));
        assertEquals("ext1", post.get("extra1"));
        assertEquals("http://game.example/notify", post.get("extra2"));
    }
}
