package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.xy.common.xysdk.ui.RequestWithExplainActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYPermisonActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: before the phone-state request the explanation shows; agreeing leads to the system request, and the login goes on. */
public class AccountPermissionTest extends AccountBase {
    @BeforeClass
    public static void permissionsAsked() {
        server.config("permission_strategy", "1");
    }

    @Test
    public void explanationThenSystemRequestThenTheLoginGoesOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity game = startGame();
        server.addAccount("player01", "secret123", null);
        GameApp.PLUGIN.login(game);
        XYLoginThemeActivity login = Host.next(XYLoginThemeActivity.class);
        Host.view(login, "xy_ll_btnaccount_login").performClick();
        Host.view(Host.next(XYPermisonActivity.class), "xyyou_tv_permission_agree").performClick();
        RequestWithExplainActivity request = Host.next(RequestWithExplainActivity.class);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        request.onRequestPermissionsResult(4097, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        typePassword(login, "player01", "secret123");
        Host.awaitResult("login:1");
    }
}
