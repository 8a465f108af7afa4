/*
 * With login status "3", closing the real-name form still completes the login, and no ID is saved.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import com.xy.common.xysdk.ui.XYRealNameActivity;

import org.junit.Test;

/** Job 2 when the login answer's status is "3" (real name optional): closing the form continues the login, host code 1. */
public class RealNameOptionalTest extends RealNameBase {
    @Test
    public void closingTheOptionalFormLogsIn() {
        GameActivity game = startGame();
        server.addAccount("player04", "secret123", null);
        // Status "3" makes real name optional.
        server.setCheck("player04", "3");
        loginWithPassword(game, "player04", "secret123");
        Host.view(Host.next(XYRealNameActivity.class), "xyyou_iv_close").performClick();
        Host.awaitResult("login:1");
        // The login finished with no ID stored.
        assertEquals("", server.account("player04").get("idNumber"));
    }
}
