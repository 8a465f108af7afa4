/*
 * Hides the soft keyboard. The Activity overload picks a view from the current window and passes
 * it to the View overload, which only needs that view's window token.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具。
 */
public class InputUtils {

    /** 收起view所在窗口的软键盘 */
    public static void hideSoftInput(View view, Context context) {
        // Null arguments are ignored rather than thrown.
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 means the keyboard is hidden whatever way it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 收起当前界面的软键盘（取当前焦点控件，没有时取窗口根视图） */
    public static void hideSoftInput(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // With no focused view, the decor view belongs to the same window and provides the same
        // token.
        View focus = activity.getCurrentFocus();
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView(), activity);
    }
}
