/*
 * Helpers shared by the login-screen tests. openLogin opens the login screen through the host's
 * login call. loggedIn awaits the host's code 1 and checks the uid against the server's account.
 */
package com.example.game;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.json.JSONException;
import org.robolectric.annotation.GraphicsMode;

/** Helpers of the login-screen tests: taps, typing and the screen's state as a player sees it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the login states' PNGs when -Dshots=folder is given
public abstract class LoginBase extends GameTest {
    /** The host's login call, which opens the login screen on its phone form. */
    protected static XYLoginThemeActivity openLogin(GameActivity game) {
        // The screen is returned untouched, so tests start from its phone form.
        GameApp.PLUGIN.login(game);
        return Host.next(XYLoginThemeActivity.class);
    }

    /** The host's code 1 and its login data holding that account's uid. */
    protected static void loggedIn(String account) throws JSONException {
        Host.awaitResult("login:1");
        // The server's stored uid for the account must equal the uid in the plugin's login data;
        // getString throws JSONException when the key is missing.
        org.junit.Assert.assertEquals(server.account(account).get("uid"), GameApp.PLUGIN.getLoginData().getString("uid"));
    }
}
