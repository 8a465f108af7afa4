/*
 * Cuts a square piece out of the view's own rendering at a random spot and shades that spot as the
 * gap, then redraws the piece at swipeValue as the caller moves it. createCaptcha needs layout and
 * an image first. checkMatch compares swipeValue with gapX and tells the listener on a later
 * main-loop pass.
 */
package com.xy.common.xysdk.util.captchalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * 滑块拼图验证图：createCaptcha() 在当前图片上随机挖一个方形缺口并切出同样大小的拼图块，
 * 拼图块随 setCurrentSwipeValue() 水平移动，checkMatch() 判断是否对准缺口。
 */
public class SwipeCaptchaView extends ImageView {

    public interface OnMatchListener {
        void onMatchSuccess(SwipeCaptchaView view, int state, int moveX);

        void onMatchFailed(SwipeCaptchaView view);
    }

    /** 校验通过时回调的 state */
    private static final int STATE_MATCHED = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private OnMatchListener listener;
    private Bitmap piece;
    private int gapX;
    private int gapY;
    private int swipeValue;

    public SwipeCaptchaView(Context context) {
        super(context);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMatchListener(OnMatchListener listener) {
        this.listener = listener;
    }

    /** 拼图块边长；滑动范围为 0 ~ 宽度减去该值 */
    public int getMaxSwipeValue() {
        // Example: a 600x200 view gives min(120, 100) = 100; the max(1, ...) keeps a zero-sized
        // view from giving 0.
        return Math.max(1, Math.min(getWidth() / 5, getHeight() / 2));
    }

    /** 按当前图片生成缺口与拼图块（需已完成布局并设置图片），滑块回到起点 */
    public void createCaptcha() {
        int width = getWidth();
        int height = getHeight();
        int size = getMaxSwipeValue();
        // Needs room for a piece-wide start zone plus at least one gap position, so both nextInt
        // bounds below stay positive; with size 100, widths under 300 or heights up to 100 return
        // here and keep the old piece.
        if (getDrawable() == null || width < size * 3 || height <= size) {
            return;
        }
        // Cleared before the snapshot so that onDraw, run by draw(), stops after the image and the
        // old gap shade and piece don't end up in the new picture.
        piece = null;
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(full));
        // 缺口至少离起点一个拼图块，必须拖动才能对上
        gapX = size + random.nextInt(width - size * 2);
        gapY = random.nextInt(height - size);
        piece = Bitmap.createBitmap(full, gapX, gapY, size, size);
        swipeValue = 0;
        invalidate();
    }

    public void setCurrentSwipeValue(int value) {
        swipeValue = value;
        invalidate();
    }

    /**
     * 拼图块与缺口水平相差不超过边长的 1/6 即通过，回调 moveX 为拼图块位置；未通过时拼图块回到起点。
     * 结果在下一次消息循环中回调，调用方可先记下松手时间。
     */
    public void checkMatch() {
        if (piece == null || listener == null) {
            return;
        }
        // Tolerance is a sixth of the piece side but at least 3 px: side 100 gives 16, so
        // swipeValue 484..516 matches gapX 500. The verdict is fixed now, but the moveX sent on
        // success is read again when the runnable runs.
        final boolean matched = Math.abs(swipeValue - gapX) <= Math.max(3, piece.getWidth() / 6);
        post(new Runnable() {
            @Override
            public void run() {
                if (matched) {
                    listener.onMatchSuccess(SwipeCaptchaView.this, STATE_MATCHED, swipeValue);
                } else {
                    // On failure the piece snaps back before the listener hears of it.
                    setCurrentSwipeValue(0);
                    listener.onMatchFailed(SwipeCaptchaView.this);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (piece == null) {
            return;
        }
        int size = piece.getWidth();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(gapX, gapY, gapX + size, gapY + size, paint);
        canvas.drawBitmap(piece, swipeValue, gapY, null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(swipeValue, gapY, swipeValue + size, gapY + size, paint);
    }
}
