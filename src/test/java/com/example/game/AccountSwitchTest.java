/*
 * Covers choosing a saved account, and how saved accounts are stored. The first test switches to
 * player01 and expects a login through sdkAutoLogin with that account's uid. It then logs out,
 * expires player02's tokens and switches to player02. This time the login screen comes back with
 * the name filled in and no login result. The second test inserts the same account twice straight
 * into the DAO.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: choosing a saved account logs in with its stored token; an expired token goes back to the login screen. */
public class AccountSwitchTest extends AccountBase {
    @Test
    public void switchLogsInWithTheSavedTokenOrReturnsToLoginWhenItExpired() throws Exception {
        GameActivity game = savedLogins("player01", "player02");
        XYChangeAccountActivity list = accountList(game);
        // The list opens on player02 before any row is chosen.
        assertEquals("player02", ((TextView) Host.view(list, "xy_tv_account_changeAccount")).getText().toString());
        row(list, 1).performClick();
        assertEquals("player01", ((TextView) Host.view(list, "xy_tv_account_changeAccount")).getText().toString());
        Host.view(list, "xy_btn_action_changeAccount").performClick();
        Host.awaitResult("login:1");
        assertEquals(server.account("player01").get("uid"), GameApp.PLUGIN.getLoginData().getString("uid"));
        // The auto-login request carried the chosen account's uid, so the stored token was used
        // rather than a password.
        assertEquals(server.account("player01").get("uid"), server.requests("/sdkv3/account/sdkAutoLogin").get(0).get("uid"));

        GameApp.PLUGIN.logout();
        // A logout is reported to the host as result 7 before the second round starts.
        Host.awaitResult("result:7");
        server.expireTokens("player02");
        // Cleared so the check at the end sees only what the expired switch produced.
        Host.results.clear();
        list = accountList(game);
        // Row 1 is now player02, which the next line checks.
        row(list, 1).performClick();
        assertEquals("player02", ((TextView) Host.view(list, "xy_tv_account_changeAccount")).getText().toString());
        Host.view(list, "xy_btn_action_changeAccount").performClick();
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        // The expired account is not logged in; its name is carried over into the login field.
        assertEquals("player02", ((EditText) Host.view(login, "xy_et_account_login")).getText().toString());
        assertFalse(Host.results.contains("login:1"));
    }

    /** An account saved again without its password (a code login) at a later time keeps the saved password. */
    @Test
    public void savingAgainWithoutPasswordKeepsTheSavedOne() {
        AccountDao dao = new AccountDao(RuntimeEnvironment.getApplication());
        dao.insert(new SessionInfo("player01", "secret123", 1000L, "10001", "t1", "0"));
        // Same name and uid, a later time, an empty second field and a new token: the case this
        // test's doc describes.
        dao.insert(new SessionInfo("player01", "", 2000L, "10001", "t2", "1"));
        assertEquals("secret123", dao.getAccounts().get(0).getUserName());
    }
}
