/*
 * With agreements on, checks that the phone form's two agreement links open the agreement screen
 * with codes "2" and "3". It also checks that ticking the phone form's box ticks the account
 * form's box too. Finally, logging in unticked shows a tip, and its confirm button ticks the box
 * and finishes the login.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPrivacyActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: the agreement links, the tick shared by the forms, and the tip whose "确定" ticks it and goes on with the login. */
public class LoginAgreementTest extends LoginBase {
    @BeforeClass
    public static void agreementsOn() {
        server.setting("agreementSet", "1");
    }

    @Test
    public void linksSharedTickAndTipContinuingTheLogin() throws Exception {
        server.addAccount("player08", "secret123", null);
        XYLoginThemeActivity login = openLogin(startGame());
        TextView links = Host.view(login, "xy_tv_xieyi_phonelogin");
        // The links are clickable spans in the text; spans[0] and spans[1] are the two agreements
        // in order.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        assertEquals("2", Host.nextIntent(XYUserAgreementPrivacyActivity.class).getStringExtra("code"));
        spans[1].onClick(links);
        assertEquals("3", Host.nextIntent(XYUserAgreementPrivacyActivity.class).getStringExtra("code"));
        click(login, "xy_cb_select_phonelogin");
        click(login, "xy_ll_btnaccount_login");
        // Ticked on the phone form and read on the account form, so the assertion shows that the
        // forms share the tick.
        CheckBox accountTick = Host.view(login, "xy_cb_select_accountlogin");
        assertTrue(accountTick.isChecked());
        // Unticked again, so the login below meets the tip.
        click(login, "xy_cb_select_accountlogin");
        type(login, "xy_et_account_login", "player08");
        type(login, "xy_et_password_login", "secret123");
        click(login, "xy_btn_action_login");
        // The confirm tap both ticks the box (checked at the end) and carries the login on without
        // another tap.
        tapDialog("确定");
        loggedIn("player08");
        assertTrue(accountTick.isChecked());
    }
}
