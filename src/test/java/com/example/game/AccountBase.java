/*
 * Helpers that drive the host's login and logout through GameApp.PLUGIN, create accounts on the
 * fake server and wait for Host.results strings such as "login:1" and "result:7". Login calls are
 * spaced by real sleeps because the SDK drops repeats, and the shared account file is read back
 * through the SDK's own reader.
 */
package com.example.game;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;

/** Helpers of the saved-account tests: accounts saved by earlier logins of the run, and the account list. */
public abstract class AccountBase extends GameTest {
    /**
     * The game started, then each account (created on the server with password "secret123") logged in by the host's login
     * and logged out again, so that the SDK saves them, the last one newest. From the second on, the login starts on the
     * saved-account list, whose "other login" opens the login screen.
     */
    protected static GameActivity savedLogins(String... accounts) {
        GameActivity game = startGame();
        for (String account : accounts) {
            server.addAccount(account, "secret123", null);
            // Cleared per account so awaitResult below can only match this round's login.
            Host.results.clear();
            // Only the first account starts from an empty saved list; later ones go through the
            // list the earlier logins built.
            if (account.equals(accounts[0])) {
                loginWithPassword(game, account, "secret123");
            } else {
                Host.view(accountList(game), "xy_tv_other_changeAccount").performClick();
                typePassword(Host.next(XYLoginThemeActivity.class), account, "secret123");
            }
            Host.awaitResult("login:1");
            GameApp.PLUGIN.logout();
            // Each account is logged out before the next, so all are saved and the last is newest.
            Host.awaitResult("result:7");
        }
        Host.results.clear();
        return game;
    }

    /** Account and password typed into the login screen's account form, then its login button. */
    protected static void typePassword(XYLoginThemeActivity login, String account, String password) {
        // Switches to the account form only when its field isn't already visible, then waits for
        // it.
        if (!Host.view(login, "xy_et_account_login").isShown()) {
            Host.view(login, "xy_ll_btnaccount_login").performClick();
        }
        Host.waitFor(() -> Host.view(login, "xy_et_account_login").isShown());
        ((EditText) Host.view(login, "xy_et_account_login")).setText(account);
        ((EditText) Host.view(login, "xy_et_password_login")).setText(password);
        ((CheckBox) Host.view(login, "xy_cb_select_accountlogin")).setChecked(true);
        idle(1); // the SDK drops a click within 1 s of the previous one
        Host.view(login, "xy_btn_action_login").performClick();
    }

    /** The shared account file as the SDK reads it (JSON array text; "" when empty or not permitted). */
    protected static String sharedFile(android.app.Activity activity) {
        // One-element array so the anonymous callback can write the result; the value returned is
        // whatever came before shareAccountJson returned, "" otherwise.
        String[] json = {""};
        com.xy.common.xysdk.util.AccountFileStore.shareAccountJson(activity, new com.xy.common.xysdk.Interface.LoadCallback() {
            @Override
            public void onLoaded(int code, String msg) {
            }

            @Override
            public void onError(String text) {
                // The JSON text comes through onError; String.valueOf turns a null text into
                // "null".
                json[0] = String.valueOf(text);
            }
        });
        return json[0];
    }

    /** The host's login call, which opens the saved-account list (2 s after the last one: the SDK drops faster repeats). */
    protected static XYChangeAccountActivity accountList(GameActivity game) {
        login(game);
        return Host.next(XYChangeAccountActivity.class);
    }

    /** The host's login call, 2 s of real time after the previous one (the SDK drops quicker repeats). */
    protected static void login(GameActivity game) {
        try {
            // 2100 ms leaves a margin over the SDK's 2 s window; an interrupt is rethrown
            // unchecked.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        GameApp.PLUGIN.login(game);
    }

    /** Opens the list's dropdown and returns row i (newest first). */
    protected static android.view.View row(XYChangeAccountActivity list, int i) {
        Host.view(list, "xy_rl_input_changeAccount").performClick();
        ListView rows = Host.view(list, "xy_lv_account_changeAccount");
        // Waits until the dropdown has laid out row i, since getChildAt indexes laid-out rows
        // only.
        Host.waitFor(() -> rows.getChildCount() > i);
        return rows.getChildAt(i);
    }

    /** Storage granted, the host's login, the account form asked for, and the phone-state explanation answered by that button. */
    protected static XYLoginThemeActivity explained(String button) {
        // Storage is granted and phone state is not, leaving phone state for the explanation to
        // ask about.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity game = startGame();
        server.addAccount("player01", "secret123", null);
        // Called directly, without the 2 s spacing, as the first login of the newly started game.
        GameApp.PLUGIN.login(game);
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        Host.view(login, "xy_ll_btnaccount_login").performClick();
        Host.view(Host.next(com.xy.common.xysdk.ui.XYPermisonActivity.class), button).performClick();
        return login;
    }
}
