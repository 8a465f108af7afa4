/*
 * Keeps one toast on screen at a time. showToast and cancelToast both do their work on the main
 * thread, directly when already there and posted otherwise, and the static toast field holds the
 * toast now showing. Each show cancels the previous toast first, so the newest message replaces
 * it.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示条。同一时间只保留一条：新提示会替换正在显示的旧提示。可在任意线程调用。
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside runOnMain tasks, so only on the main thread.
     */
    private static Toast toast;

    /**
     * 显示提示。
     *
     * @param type 提示类别：1 提示，2 失败，3 成功；失败提示显示得更久
     */
    public static void showToast(final Context context, final String msg, final int type) {
        // A null context or an empty message does nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the static toast from holding an Activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // On the main thread cancelToast runs at once, so the old toast is gone before the
                // new one is made.
                cancelToast();
                // Only type 2 is shown long; 1, 3 and any other value are shown short.
                toast = Toast.makeText(app, msg, type == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, 1);
    }

    /** 取消正在显示的提示 */
    public static void cancelToast() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    /** 界面销毁时调用，收起提示 */
    public static void release(Activity activity) {
        cancelToast();
    }

    private static void runOnMain(Runnable r) {
        // Running directly when already on the main thread keeps show and cancel calls in their
        // calling order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
