package com.example.game;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYDynamicPaswActivity;
import com.xy.common.xysdk.widget.XY_CodeView;

import org.junit.Test;

/** Job 4: a saved account whose login answer asks for the dynamic password (status 4) logs in after the six digits pass. */
public class AccountSecondStepTest extends AccountBase {
    @Test
    public void dynamicPasswordPassesTheSecondStepToHostCode1() throws Exception {
        GameActivity game = savedLogins("player01", "player02");
        // Set before the list is opened, so the switch's login answer already carries status 4.
        server.setCheck("player01", "4");
        XYChangeAccountActivity list = accountList(game);
        // Row 1 is player01; the list opens on player02, as AccountSwitchTest asserts.
        row(list, 1).performClick();
        Host.view(list, "xy_btn_action_changeAccount").performClick();
        XYDynamicPaswActivity dynamic = Host.next(XYDynamicPaswActivity.class);
        XY_CodeView code = Host.view(dynamic, "xyyou_verification_codeview");
        ((EditText) code.getChildAt(0)).setText(server.dynamicCode("player01"));
        Host.awaitResult("login:1");
        assertEquals(server.account("player01").get("uid"), GameApp.PLUGIN.getLoginData().getString("uid"));
        // Exactly one request shows the code was sent once.
        assertEquals(1, server.requests("/sdkv3/account/secureLogin").size());
    }
}
