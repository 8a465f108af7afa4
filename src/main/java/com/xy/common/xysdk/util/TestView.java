/*
 * Makes its text selectable as soon as it is created from a layout, so the user can long-press to
 * select and copy it.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 礼包码文本（xyyou_item_gift_tail 中的 tv_giftbag）：文字可选中，方便长按复制礼包码。
 */
public class TestView extends TextView {

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
    }
}
