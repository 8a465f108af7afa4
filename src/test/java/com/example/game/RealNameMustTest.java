/*
 * With login status "2", closing the real-name form shows a must-verify dialog. "继续实名" keeps the
 * form open. "关闭" finishes it and reports login failure, code 2.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.xy.common.xysdk.ui.XYRealNameActivity;

import org.junit.Test;

/** Job 2 when the login answer's status is "2" (real name required): the exit dialog's "关闭" is a failed login, host code 2. */
public class RealNameMustTest extends RealNameBase {
    @Test
    public void closingTheMustVerifyDialogFailsTheLogin() {
        GameActivity game = startGame();
        server.addAccount("player03", "secret123", null);
        // Status "2" marks real name as required for this login.
        server.setCheck("player03", "2");
        loginWithPassword(game, "player03", "secret123");
        XYRealNameActivity form = Host.next(XYRealNameActivity.class);
        Host.view(form, "xyyou_iv_close").performClick();
        Dialog dialog = Host.dialog();
        assertEquals("应相关要求，必须完成实名认证才能进入游戏",
                dialogText(dialog));
        Host.click(dialog.getWindow().getDecorView(), "继续实名");
        // The dialog is gone and the form is still open.
        assertTrue(!dialog.isShowing() && !form.isFinishing());

        Host.view(form, "xyyou_iv_close").performClick();
        Host.click(Host.dialog().getWindow().getDecorView(), "关闭");
        Host.awaitResult("login:2");
        // The form closes only after "关闭", together with the login:2 result.
        assertTrue(form.isFinishing());
        assertTrue(!Host.results.contains("login:1"));
    }
}
