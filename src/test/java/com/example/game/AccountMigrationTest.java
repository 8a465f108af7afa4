/*
 * Stores a legacy account list in preferences before the game starts, so the SDK's start-up
 * migration moves it into the database. The saved-account list must then show old01 with the
 * preference list emptied, and, as the entry has no token, open the login screen with the account
 * filled in for a password login.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The old version's account list (preferences), migrated into the database at start: it is offered in the saved-account list;
 * having no token it goes to the login screen with the account filled in, and the password logs it in.
 */
public class AccountMigrationTest extends AccountBase {
    @Test
    public void legacyAccountIsOfferedAndLogsIn() throws Exception {
        XYAccount old = new XYAccount();
        old.account = "old01";
        old.password = "secret123";
        ArrayList<XYAccount> legacy = new ArrayList<>();
        legacy.add(old);
        // Written before startGame, since the migration runs at start.
        PreferenceUtils.setAccountList(RuntimeEnvironment.getApplication(), legacy);
        server.addAccount("old01", "secret123", null);
        XYChangeAccountActivity list = accountList(startGame());
        assertTrue(PreferenceUtils.getAccountList(list).isEmpty());
        assertEquals("old01", text(list, "xy_tv_account_changeAccount"));
        click(list, "xy_btn_action_changeAccount");
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        // Prefilled from the migrated entry before any typing.
        assertEquals("old01", text(login, "xy_et_account_login"));
        typePassword(login, "old01", "secret123");
        Host.awaitResult("login:1");
    }
}
