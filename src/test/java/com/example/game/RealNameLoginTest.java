/*
 * Walks the login-time real-name form through three failures and then a success. A name containing
 * a digit and a 14-digit ID are refused on the form without any request. A full-length ID with a
 * wrong check digit is refused with its own message. ADULT_ID finally completes the login.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYRealNameActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1 at login: settings require real name (nonage_limit_login "0"), the form checks input, the server the ID number. */
public class RealNameLoginTest extends RealNameBase {
    @BeforeClass
    public static void requireRealName() {
        server.setting("nonage_limit_login", "0");
    }

    @Test
    public void loginAsksRealNameThenCompletesWithTheVerifiedIdentity() {
        GameActivity game = startGame();
        server.addAccount("player01", "secret123", null);
        loginWithPassword(game, "player01", "secret123");
        XYRealNameActivity form = Host.next(XYRealNameActivity.class);

        realName(form, "张三1", ADULT_ID);
        toast("请输入正确的姓名");
        // Only 14 characters, against the 18 an ID number needs.
        realName(form, "张三", "11010119900307");
        toast("请输入正确的身份证号码");
        // Both refusals so far happened with no userVerified request.
        assertTrue(server.requests("/sdkv3/profile/userVerified").isEmpty());

        // ADULT_ID with its last digit changed from 3 to 4, so only the check digit is wrong.
        realName(form, "张三", "110101199003071234");
        toast("身份证号码有误，请核对后重新输入");
        assertEquals("", server.account("player01").get("idNumber"));
        // Neither the refused ID nor a login result was recorded.
        assertTrue(Host.results.isEmpty());

        realName(form, "张三", ADULT_ID);
        Host.awaitResult("login:1");
        // Both the name and the ID number are stored on the server account.
        assertEquals("张三", server.account("player01").get("realName"));
        assertEquals(ADULT_ID, server.account("player01").get("idNumber"));
        assertTrue(form.isFinishing());
    }
}
