/*
 * Checks that a login answered with status "4" opens the dynamic password screen. A wrong code is
 * refused and reports no login. Only the server's real code completes the login.
 */
package com.example.game;

import static org.junit.Assert.assertFalse;

import com.xy.common.xysdk.ui.XYDynamicPaswActivity;

import org.junit.Test;

/** Job 5: a login answered with status "4" completes only after the dynamic password step passes. */
public class LoginSecondStepTest extends LoginBase {
    @Test
    public void loginCompletesOnlyAfterTheSecondStep() throws Exception {
        server.addAccount("player05", "secret123", null);
        server.setCheck("player05", "4");
        loginWithPassword(startGame(), "player05", "secret123");
        XYDynamicPaswActivity check = Host.next(XYDynamicPaswActivity.class);
        String code = server.dynamicCode("player05");
        // The code is sure to be wrong: 111111 if the real code happens to be 000000, otherwise
        // 000000.
        typeCode(check, "xyyou_verification_codeview", code.equals("000000") ? "111111" : "000000");
        toast("动态密码错误");
        // The failed code must not have reported a successful login to the host.
        assertFalse(Host.results.contains("login:1"));
        typeCode(check, "xyyou_verification_codeview", code);
        loggedIn("player05");
    }
}
