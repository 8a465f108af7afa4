/*
 * Checks the slider captcha that follows a login answered with status 1. The test reads the
 * picture's gap and its cut piece by reflection. It slides wrong once and waits for a new piece,
 * which shows that a new picture came. Then it slides onto the new gap and waits for the login
 * result. A drag is a down, move and up at one x, which is mapped from the bar's value onto its
 * track.
 */
package com.example.game;

import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.xy.common.xysdk.ui.XYSwipCaptchaActivity;
import com.xy.common.xysdk.util.captchalib.SwipeCaptchaView;

import org.junit.Test;

/** Job 4: a login answered with status "1" completes only after the slider captcha is slid onto its gap. */
public class AccountSliderTest extends GameTest {
    @Test
    public void wrongSlideFailsAndANewPictureComesTheRightSlideLogsIn() throws Exception {
        server.addAccount("player01", "secret123", null);
        server.setCheck("player01", "1");
        loginWithPassword(startGame(), "player01", "secret123");
        XYSwipCaptchaActivity check = Host.next(XYSwipCaptchaActivity.class);
        SwipeCaptchaView picture = Host.view(check, "swipeCaptchaView");
        SeekBar bar = Host.view(check, "dragBar");
        // The picture is cut after the screen opens, so the piece field can still be null at
        // first.
        Host.waitFor(() -> seen(picture, "piece") != null);
        Object first = seen(picture, "piece");
        int gap = (int) seen(picture, "gapX");
        // Misses by 40 toward the roomier side so the value stays on the bar: with max 100, a gap
        // of 70 slides to 30 and a gap of 20 slides to 60.
        slide(bar, gap > bar.getMax() / 2 ? gap - 40 : gap + 40);
        toast("验证失败，请重试");
        // Compared by reference: a different piece object means the picture was cut again.
        Host.waitFor(() -> seen(picture, "piece") != first); // a new picture, cut anew
        // Nothing may have logged in between the wrong slide and the new picture.
        assertFalse(Host.results.contains("login:1"));
        slide(bar, (int) seen(picture, "gapX"));
        Host.awaitResult("login:1");
    }

    /** What the player sees on the picture: the gap's x ("gapX") or the cut piece ("piece"). */
    private static Object seen(SwipeCaptchaView picture, String name) {
        try {
            java.lang.reflect.Field f = SwipeCaptchaView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(picture);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger put down on the bar where it means that value, and lifted: the slider's drag. */
    private static void slide(SeekBar bar, int value) {
        idle(1);
        // Maps the value onto the track between the paddings. With left and right padding 10,
        // width 220 and max 100, a value of 50 gives 10 + 50·200/100 = 110.
        float x = bar.getPaddingLeft() + value * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getMax();
        // Down, move and up share one timestamp and one x, so the bar jumps straight to the value
        // and is released there.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The y is the bar's vertical middle so the touch lands on the bar.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        }
    }
}
