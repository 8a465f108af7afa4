/*
 * Adds no behaviour to XY_SpringProgressView; it is a separately named view with the same track,
 * fill and clamping.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滑块验证的拖动轨迹：与滑动条同宽，进度（maxCount = 可滑动距离）画到滑块当前位置。
 */
public class XY_SwipCatchProgressView extends XY_SpringProgressView {

    public XY_SwipCatchProgressView(Context context) {
        super(context);
    }

    public XY_SwipCatchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
