/*
 * Covers three ways a pay is refused, all in one game session with pay_smz "2". An order missing
 * extend throws before the SDK is called. A pay with no login answers pay:2. A logged-in pay with
 * the real-name form closed also finishes with pay:2 and never pay:1.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;

import com.xy.common.xysdk.ui.XYPayDialogActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Pay refusals: an incomplete order, no login, and real name required first (pay_smz "2") with the real-name screen closed. */
public class PayRefusalTest extends GameTest {
    @BeforeClass
    public static void payNeedsRealName() {
        // Real name is required before paying, so closing the form cannot lead back to the pay
        // screen.
        server.setting("pay_smz", "2");
    }

    @Test
    public void incompleteOrderNoLoginAndClosedRealNameAreRefused() throws Exception {
        GameActivity game = startGame();
        JSONObject noExtend = PayTest.order("B1");
        noExtend.remove("extend");
        // Dropping extend makes reading the order throw JSONException inside the host's pay call.
        assertThrows(JSONException.class, () -> GameApp.PLUGIN.pay(noExtend));
        // One second of main-looper time lets any queued result arrive before the empty check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Host.results.isEmpty()); // the SDK was not called: it would answer pay 2 (not logged in)

        GameApp.PLUGIN.pay(PayTest.order("B2"));
        // No login has happened yet, so this first pay:2 comes from the not-logged-in case.
        Host.awaitResult("pay:2");

        server.addAccount("payer02", "secret123", null);
        loginWithPassword(game, "payer02", "secret123");
        Host.awaitResult("login:1");
        GameApp.PLUGIN.pay(PayTest.order("B3"));
        XYPayDialogActivity pay = Host.next(XYPayDialogActivity.class);
        // The container stays hidden while the real-name form is required.
        assertEquals(View.INVISIBLE, Host.view(pay, "xyyou_ll_pay_container").getVisibility());
        XYRealNameActivity realName = Host.next(XYRealNameActivity.class);
        Host.view(realName, "xyyou_iv_close").performClick();
        // Closing the form also finishes the pay screen, unlike the pay_smz "1" case.
        assertTrue(pay.isFinishing());
        new Instrumentation().callActivityOnDestroy(pay); // as the system does with a finishing screen
        // Two pay:2 results in all: one from B2 and one from B3 after the pay screen is destroyed.
        Host.waitFor(() -> Host.results.stream().filter("pay:2"::equals).count() == 2);
        assertFalse(Host.results.contains("pay:1"));
    }
}
