/*
 * Draws a pill-shaped bar: a grey track over the whole view, then a fill from the left edge whose
 * width is currentCount / maxCount of the view width. The setters store the values and invalidate,
 * so drawing uses the latest pair.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.xy.common.xysdk.data.XYTheme;

/**
 * 圆角进度条：灰色底条上按 currentCount / maxCount 画主题色进度。
 */
public class XY_SpringProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxCount = 100;
    private float currentCount;

    public XY_SpringProgressView(Context context) {
        super(context);
    }

    public XY_SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        // Clamped against maxCount as it is now; a later setMaxCount does not re-clamp it.
        this.currentCount = Math.max(0, Math.min(currentCount, maxCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        // Nothing beyond the track for an empty bar or a non-positive maximum, which also keeps
        // the division below off zero.
        if (maxCount <= 0 || currentCount <= 0) {
            return;
        }
        try {
            // Falls back to the fixed blue when XYTheme.mainColor can't be parsed.
            paint.setColor(Color.parseColor(XYTheme.mainColor));
        } catch (Exception e) {
            paint.setColor(Color.parseColor("#2F7CF6"));
        }
        // Example, width 300, currentCount 25, maxCount 100: the fill ends at x 75.
        canvas.drawRoundRect(0, 0, getWidth() * currentCount / maxCount, getHeight(), radius, radius, paint);
    }
}
