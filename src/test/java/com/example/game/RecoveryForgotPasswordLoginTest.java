/*
 * Resets the password of an account that the test server marks with setRisk "REJECT", so the
 * automatic login after the reset is refused. The test expects the account switcher to open, a
 * refusal toast, and the forgot-password screen to close. The stored password is still changed,
 * and no login:1 result ever reaches the host.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYForgetPWActivity;

import org.junit.Test;

/** After a reset the automatic login is refused by the server: the screen closes and the account switcher opens, no host login. */
public class RecoveryForgotPasswordLoginTest extends RecoveryBase {
    @Test
    public void refusedAutomaticLoginHandsOverToTheAccountSwitcher() {
        GameActivity game = startGame();
        server.addAccount("risky001", "oldpass1", "13800007777");
        server.setRisk("risky001", "REJECT");
        XYForgetPWActivity pw = forgotPassword(game, "risky001");
        resetPassword(pw, "13800007777", "newpass3");
        Host.nextIntent(XYChangeAccountActivity.class);
        toast("账号存在安全风险，已被限制登录");
        Host.waitFor(pw::isFinishing);
        // The reset itself succeeds even though the login that follows it is refused.
        assertEquals("newpass3", server.account("risky001").get("password"));
        assertFalse(Host.results.contains("login:1"));
    }
}
