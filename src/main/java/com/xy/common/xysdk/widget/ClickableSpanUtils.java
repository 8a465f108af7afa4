/*
 * Applies up to two styled ranges to a TextView's text: a coloured, optionally underlined and
 * resized range that passes clicks to a listener, and an optional bold range. Both are clamped to
 * the text first, and an empty or inverted range is skipped without error.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 给 TextView 的一段文字着色、可点击、加粗。
 */
public class ClickableSpanUtils {

    /**
     * @param underline 第一段是否加下划线
     * @param color     第一段 [start,end) 的颜色（"#rrggbb"，为空时用原字色）
     * @param textSize  第一段字号（dp），0 不改
     * @param bold      是否加粗第二段 [boldStart,boldEnd)
     * @param listener  第一段的点击事件，为 null 时不可点击
     * 超出文字长度的区间会被截到文字范围内。
     */
    public static void setSpanText(Context context, TextView view, String text, final boolean underline, String color,
                                   int start, int end, int textSize, boolean bold, int boldStart, int boldEnd,
                                   final View.OnClickListener listener) {
        SpannableString span = new SpannableString(text);
        int textColor;
        try {
            // Any exception from parsing falls back to the view's current text color.
            textColor = Color.parseColor(color);
        } catch (Exception e) {
            textColor = view.getCurrentTextColor();
        }
        final int spanColor = textColor;
        // Example, text of length 10 with start -2 and end 15 becomes [0, 10); start 8 with end 3
        // stays inverted and no span is set.
        start = Math.max(0, start);
        end = Math.min(end, text.length());
        if (start < end) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Checked here because the span is attached even when listener is null.
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Replaces ClickableSpan's default link color and underline with the chosen
                    // color and flag.
                    ds.setColor(spanColor);
                    ds.setUnderlineText(underline);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textSize > 0) {
                // The true flag makes the size dp rather than pixels.
                span.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        boldStart = Math.max(0, boldStart);
        boldEnd = Math.min(boldEnd, text.length());
        if (bold && boldStart < boldEnd) {
            span.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
        if (listener != null) {
            // A ClickableSpan gets no touches without LinkMovementMethod; with a null listener
            // this isn't set, so the range is only styled.
            view.setMovementMethod(LinkMovementMethod.getInstance());
            // Hides the highlight the movement method draws behind the touched span.
            view.setHighlightColor(Color.TRANSPARENT);
        }
    }
}
