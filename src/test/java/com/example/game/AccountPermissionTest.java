/*
 * Drives a login through the phone-state explanation screen. The class setup switches the
 * permission strategy on before any test runs. The test agrees on the explanation, then checks
 * that the system request asks for READ_PHONE_STATE. It grants that permission and hands the
 * result to the request screen. It then types a password on the login screen kept from the start
 * and waits for the host to receive the login result.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.xy.common.xysdk.ui.RequestWithExplainActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: before the phone-state request the explanation shows; agreeing leads to the system request, and the login goes on. */
public class AccountPermissionTest extends AccountBase {
    @BeforeClass
    public static void permissionsAsked() {
        // Runs once before the class, so the server answers with this strategy from the first
        // request on.
        server.config("permission_strategy", "1");
    }

    @Test
    public void explanationThenSystemRequestThenTheLoginGoesOn() throws Exception {
        XYLoginThemeActivity login = explained("xyyou_tv_permission_agree");
        RequestWithExplainActivity request = Host.next(RequestWithExplainActivity.class);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);
        // The grant comes before the result callback, so any permission check the screen makes
        // afterwards sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric shows no system dialog, so the answer is delivered by hand with the same
        // permission and a granted code.
        request.onRequestPermissionsResult(4097, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        typePassword(login, "player01", "secret123");
        Host.awaitResult("login:1");
    }
}
