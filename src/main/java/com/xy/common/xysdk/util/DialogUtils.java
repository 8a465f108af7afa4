/*
 * Prepares a Dialog's window before it is shown: a transparent background, plus the same
 * full-screen immersive flags the game uses.
 */
package com.xy.common.xysdk.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * 弹窗窗口设置：在 show() 之前调用。
 */
public class DialogUtils {

    /**
     * 去掉系统弹窗底色（由布局自己绘制背景），并沿用游戏的全屏沉浸模式，弹窗出现时不显示导航栏。
     */
    public static void setupDialog(Dialog dialog) {
        // A null dialog, or a dialog without a window, leaves nothing to do.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The flags go on the dialog's own decor view, because a dialog window does not take the
        // Activity's system UI flags; IMMERSIVE_STICKY shows the bars only briefly after a swipe.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
