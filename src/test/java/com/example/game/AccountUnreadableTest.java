/*
 * Checks saved accounts when the account database cannot be opened. The phone-state and storage
 * permissions are granted first, and a folder is placed at the database's path. The game then
 * writes an account for player09 through AccountFileStore. On login, the account list opened after
 * the login screen must show player09.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.util.AccountFileStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved accounts at login when the account database cannot be opened: the login screen and the saved-account list still
 * merge the shared account file (written by another game with this SDK) and offer its account.
 */
public class AccountUnreadableTest extends AccountBase {
    @BeforeClass
    public static void sharedFileAllowed() {
        // Applied before the class runs, so the SDK may use the shared file from the first request
        // on.
        server.config("permission_strategy", "1");
    }

    @Test
    public void unreadableDatabaseStillOffersTheSharedAccount() {
        // Storage permissions are granted before the game starts so the shared file can be written
        // and read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A directory at the database path keeps the database from opening as a file.
        RuntimeEnvironment.getApplication().getDatabasePath("xy_account.db").mkdirs(); // a folder where the database should be
        GameActivity game = startGame();
        // The callback's outcome is ignored; the test only relies on the account being found
        // later.
        AccountFileStore.saveAccount(game, "u-other", "t-other", "player09", "1", new LoadCallback() {
            @Override
            public void onLoaded(int code, String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        });
        GameApp.PLUGIN.login(game);
        Host.next(XYLoginThemeActivity.class);
        XYChangeAccountActivity list = Host.next(XYChangeAccountActivity.class);
        // Waited for, because the list may fill with the merged account after it opens.
        Host.waitFor(() -> "player09".equals(((TextView) Host.view(list, "xy_tv_account_changeAccount")).getText().toString()));
    }
}
