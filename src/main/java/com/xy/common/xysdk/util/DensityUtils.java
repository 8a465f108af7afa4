/*
 * Converts dp to pixels using the display density.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * dp与px换算。
 */
public class DensityUtils {

    /** dp转px（四舍五入） */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
