/*
 * Test harness around Robolectric's paused main looper. waitFor is the only way to wait: it
 * advances the looper 50 ms per pass until a condition holds or 15 s of real time have passed, and
 * nextIntent, awaitResult and dialog are all built on it. Intents the app starts are drained into
 * a shared list, so one class can be picked out while the others stay queued. Host callbacks land
 * in results as "action:code" strings. shot measures, lays out and draws a window into a PNG when
 * shotDir is set.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.xy.common.xysdk.util.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.SdkServer;

/**
 * Runs the example game under Robolectric: starts the SDK's server stand-in, records the host's callbacks,
 * lets time pass on the main thread, opens each screen the SDK starts and, when {@link #shotDir} is set, saves it as PNG
 * (classes that draw need @GraphicsMode(NATIVE), as LoginBase has).
 */
public final class Host {
    /**
     * Set by startServer and null until then, so calls such as lastSms need startServer to have
     * run first.
     */
    public static SdkServer server;
    /** The host's callbacks as "action:code", e.g. "login:1", "pay:2", "result:7". */
    public static final List<String> results = new CopyOnWriteArrayList<>();
    /** Where shot() saves PNGs: the folder named by -Dshots, or none. */
    public static File shotDir = System.getProperty("shots", "").isEmpty() ? null : new File(System.getProperty("shots"));
    /**
     * Intents drained from the Application shadow but not yet claimed by take; those for other
     * classes wait here for a later call.
     */
    private static final List<Intent> started = new ArrayList<>();

    private Host() {
    }

    /** Starts the server stand-in (before the Application, whose init already calls it) and listens to the host's results. */
    public static SdkServer startServer() throws IOException {
        server = SdkServer.start(0);
        // Cleared so that callbacks left over from an earlier run in the same process cannot
        // satisfy awaitResult.
        results.clear();
        // Each callback is recorded as action:code for awaitResult; msg is only printed and data
        // is dropped.
        ChannelSdkManager.setListener((action, code, msg, data) -> {
            results.add(action + ":" + code);
            System.out.println("[host] " + action + " " + code + " " + msg);
        });
        return server;
    }

    /** Lets the main thread run, 50 ms of clock at a time, until the condition holds (15 s of real time at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the Robolectric clock, so a condition that never
        // holds fails after about 15 s however much scheduled time has passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor moves the looper's clock 50 ms forward and runs every task due by then,
            // which is what lets delayed and posted work progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives work on other threads time to post back to the main
                // looper before the next check.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps running until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Opens the next screen of that class that the program starts, as the system would. */
    public static <T extends Activity> T next(Class<T> cls) {
        // Built with the captured Intent, so the new Activity gets the extras the app put in; its
        // first screen is saved under the class's simple name.
        T activity = Robolectric.buildActivity(cls, nextIntent(cls)).setup().get();
        shot(activity, cls.getSimpleName());
        return activity;
    }

    /** The Intent of the next screen of that class that the program starts, without opening it. */
    public static Intent nextIntent(Class<?> cls) {
        // A one-element array lets the lambda store the Intent it found, because a lambda may
        // capture only effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = take(cls)) != null);
        return found[0];
    }

    private static Intent take(Class<?> cls) {
        Intent intent;
        // getNextStartedActivity hands out each Intent once, so every Intent is moved into
        // started; Intents for other classes are kept rather than lost.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        for (Intent i : started) {
            // Matches on the component's full class name, so an Intent with no component is never
            // returned. Removing and then returning at once avoids changing the list while the
            // loop goes on. Example: if GameActivity and XYLoginThemeActivity were both started,
            // next(GameActivity.class) takes only the first.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                started.remove(i);
                return i;
            }
        }
        return null;
    }

    /** Waits for the host callback, e.g. "login:1". */
    public static void awaitResult(String result) {
        waitFor(() -> results.contains(result));
    }

    /** The latest dialog the program shows. */
    public static Dialog dialog() {
        // Waits until the newest dialog both exists and is showing, so a dialog that was dismissed
        // earlier does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the shown view whose text is exactly that text, in the dialog or screen whose root view is given. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        // idle runs the tasks the click posted without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first match in pre-order. isShown also checks the
        // view's ancestors, so nothing under a hidden parent matches. contentEquals compares
        // against any CharSequence, including styled text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test is repeated in the loop condition, so a leaf view never enters the
        // loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A view of a screen by its id name, as the SDK looks it up. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String id) {
        // The id is resolved by name at runtime. The cast is unchecked, so a wrong V shows up as a
        // ClassCastException at the caller.
        return (V) activity.findViewById(ResourceUtils.getResId(activity, "id", id));
    }

    /** Saves what the screen shows as shotDir/name.png. */
    public static void shot(Activity activity, String name) {
        if (shotDir == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size, and Bitmap.createBitmap rejects a
        // zero width or height, so such screens are skipped without an error.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        // lays out what changed since the last frame (a new state, typed text) without running pending tasks
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shotDir.mkdirs();
        // An existing file of the same name is overwritten, so each run replaces the previous
        // shot; PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(shotDir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write failures are rethrown unchecked so that the test fails.
            throw new IllegalStateException(e);
        }
    }
}
