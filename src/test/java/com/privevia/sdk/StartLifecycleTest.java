/*
 * Drives the overlay-permission request and the sensor lifecycle of a logged-in game under
 * Robolectric. The presenter's request is captured from the shadow activity and answered twice:
 * first as cancelled while overlays are still denied, then as OK after the shadow settings allow
 * them. The ball view is checked after each answer. Finally the controller's stop and restart are
 * checked against the shadow sensor manager's listener list.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.example.game.CenterBase;
import com.example.game.GameActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

/** Lifecycle hooks: the overlay-permission result (request 272) through the game's onActivityResult; stopping releases the shake sensor. */
public class StartLifecycleTest extends CenterBase {
    @Test
    public void overlayResultShowsTheBallOrTheToastAndStopReleasesTheShakeSensor() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager has no sensors until one is added, so the accelerometer is
        // registered before the game starts and can look it up.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        GameActivity game = startLoggedIn("life01");
        // No part of the program asks for the overlay permission; the presenter's request is started directly.
        gameController.pause();
        XYSdkPresenter.requestAlertWindowPermission(game);
        toast("请在设置中允许显示悬浮窗");
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(272, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // canDrawOverlays is still false here, which is Robolectric's default, so a cancelled
        // result must leave the ball hidden.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        toast("请点击【权限管理】-打开【悬浮窗】权限");
        assertFalse(ball(game).isShown());

        ShadowSettings.setCanDrawOverlays(true);
        XYSdkPresenter.requestAlertWindowPermission(game);
        // This returns the request started just above, because the first request was already taken
        // off the queue when it was captured.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(ball(game).isShown());

        // Listeners are checked before stop, after stop and after restart, so both the release and
        // the re-registration are tested.
        assertFalse(shadowOf(manager).getListeners().isEmpty());
        gameController.stop();
        assertTrue(shadowOf(manager).getListeners().isEmpty());
        gameController.restart();
        assertFalse(shadowOf(manager).getListeners().isEmpty());
    }
}
