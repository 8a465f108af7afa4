/*
 * Saves player01 and player02 with phone state and storage granted and permission_strategy set to
 * 1, then deletes them one by one from the saved-account list. After each delete the list adapter,
 * the AccountDao rows and the shared account file must agree, and removing the last account must
 * open the login screen.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: deleting saved accounts from the list removes them from the database and the shared file; none left opens the login screen. */
public class AccountDeleteTest extends AccountBase {
    @BeforeClass
    public static void sharedFileAllowed() {
        server.config("permission_strategy", "1");
    }

    @Test
    public void deleteRemovesTheAccountEverywhereAndTheLastOneOpensLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity game = savedLogins("player01", "player02");
        // The shared file must hold player01 before anything is deleted.
        assertTrue(sharedFile(game).contains("\"player01\""));
        XYChangeAccountActivity list = accountList(game);
        // Opens the dropdown; row 1 is player01, as rows are newest first.
        row(list, 1);
        ListView rows = Host.view(list, "xy_lv_account_changeAccount");
        delete(rows, 1);
        // Adapter, database and shared file must now all show only player02.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, new AccountDao(game).getAccounts().size());
        assertEquals("player02", new AccountDao(game).getAccounts().get(0).getUserId());
        assertFalse(sharedFile(game).contains("\"player01\""));
        assertTrue(sharedFile(game).contains("\"player02\""));

        // Deleting the only remaining account leads to the login screen.
        delete(rows, 0);
        Host.next(XYLoginThemeActivity.class);
        assertTrue(new AccountDao(game).getAccounts().isEmpty());
        assertFalse(sharedFile(game).contains("player02"));
    }

    private static void delete(ListView rows, int i) {
        Host.waitFor(() -> rows.getChildCount() > i);
        // Taps the row's delete icon, confirms in the dialog, then idles a second for the delete
        // to apply.
        rows.getChildAt(i).findViewById(ResourceUtils.getResId(rows.getContext(), "id", "xy_iv_del_itemaccount")).performClick();
        Host.click(Host.dialog().getWindow().getDecorView(), "确认删除");
        idle(1);
    }
}
