/*
 * Follows the float ball after login. An accelerometer is added before the game starts. The ball
 * must hide on pause and show again on resume. A long press hides it and opens the shake hint, and
 * the hint's two taps store that it should not show again. The ball then stays hidden across a
 * pause and resume until a strong shake brings it back. Tapping it then opens the user centre.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;

import com.xy.common.xysdk.ui.XYMobileShakeActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 1: the float ball after login — pause/resume, hiding with the shake hint, a shake, a tap opening the user centre. */
public class CenterFloatBallTest extends CenterBase {
    @Test
    public void ballFollowsTheGameScreenHidesWithTheShakeHintComesBackOnShakeAndOpensTheUserCentre() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the game starts, so it is present whenever the SDK looks for
        // it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        GameActivity game = startLoggedIn("ball01");
        Host.waitFor(() -> ball(game) != null && ball(game).isShown());
        gameController.pause();
        assertFalse(ball(game).isShown());
        gameController.resume();
        assertTrue(ball(game).isShown());

        // A long press hides the ball completely (GONE) and opens the shake hint.
        ball(game).performLongClick();
        assertEquals(View.GONE, ball(game).getVisibility());
        XYMobileShakeActivity hint = Host.next(XYMobileShakeActivity.class);
        Host.view(hint, "xyyou_lly_mobileshakeclick").performClick();
        Host.view(hint, "xyyou_bt_mobileshake").performClick();
        assertTrue(hint.isFinishing());
        // The preference reads false after the two taps; true is only the default for a missing
        // key.
        assertEquals(false, SharedPreferencesUtil.getParam(game, "isMobileShakeActivity", true));
        // The ball must not come back on its own.
        gameController.pause().resume();
        assertFalse("hidden by the player, the ball stays hidden on resume", ball(game).isShown());

        // 30 on the x axis is far above resting gravity, about 9.8, so the event counts as a
        // shake.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build();
        // The event is sent again on each wait pass until the ball shows, so detection is not tied
        // to one event.
        Host.waitFor(() -> {
            shadowOf(manager).sendSensorEventToListeners(shake);
            return ball(game).isShown();
        });
        ball(game).performClick();
        Host.next(XYUserCenterActivity.class);
    }
}
