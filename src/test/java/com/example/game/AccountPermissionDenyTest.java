/*
 * Answers the phone-state explanation with disagree, then checks that the account form still opens
 * and the password login succeeds. Every activity start Robolectric recorded is then drained, and
 * none may target RequestWithExplainActivity.
 */
package com.example.game;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xy.common.xysdk.ui.RequestWithExplainActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: disagreeing with the explanation is a denial: no system request, the account form opens and the login goes on unasked. */
public class AccountPermissionDenyTest extends AccountBase {
    @BeforeClass
    public static void permissionsAsked() {
        server.config("permission_strategy", "1");
    }

    @Test
    public void disagreeIsDeniedWithoutSystemRequestAndTheLoginGoesOn() throws Exception {
        XYLoginThemeActivity login = explained("xyyou_tv_permission_disagree");
        shown(login, "xy_et_account_login");
        typePassword(login, "player01", "secret123");
        Host.awaitResult("login:1");
        // getNextStartedActivity removes each intent it returns, so the loop checks every start
        // until the queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(RequestWithExplainActivity.class.getName(), i.getComponent().getClassName());
        }
    }
}
