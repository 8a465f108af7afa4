/*
 * With real name required at login, closing the form asks whether to switch account. Confirming
 * opens the change-account screen with no login reported and no ID saved.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2 with real name required at login by the settings: the close icon asks to switch account, which logs out. */
public class RealNameDeclineTest extends RealNameBase {
    @BeforeClass
    public static void requireRealName() {
        // Value "0" makes real name required at login.
        server.setting("nonage_limit_login", "0");
    }

    @Test
    public void closingTheRequiredFormOffersAnotherAccount() {
        GameActivity game = startGame();
        server.addAccount("player02", "secret123", null);
        loginWithPassword(game, "player02", "secret123");
        XYRealNameActivity form = Host.next(XYRealNameActivity.class);
        Host.view(form, "xyyou_iv_close").performClick();
        Dialog dialog = Host.dialog();
        assertEquals("确定切换其他账号？", dialogText(dialog));
        // Pressing "确定" confirms the switch.
        Host.click(dialog.getWindow().getDecorView(), "确定");
        Host.next(XYChangeAccountActivity.class);
        // No login success reached the host.
        assertFalse(Host.results.contains("login:1"));
        // The account still has no ID number.
        assertEquals("", server.account("player02").get("idNumber"));
    }
}
