/*
 * Builds a draggable image view, adds it to the host activity's content frame, and keeps it hidden
 * until display is called. host and ball are static and refer to one activity at a time; destroy
 * removes the view and clears both references. The touch listener handles drags itself and returns
 * false for plain taps, so the click and long-click listeners still fire. After a drag, the ball
 * snaps to the nearer side of the frame.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 悬浮球：挂在游戏界面内容层上的可拖动图标（不需要悬浮窗权限）。点击打开用户中心；
 * 长按隐藏，可摇一摇找回（支持摇一摇时首次隐藏会弹出说明）。
 */
public class XYFloatingItems {
    /** 关闭后不再显示（云游戏） */
    public static boolean closed;
    /** 悬浮球所在的界面 */
    static Activity host;
    /**
     * Only one ball is tracked; a later create replaces this reference.
     */
    private static ImageView ball;

    public static void create(final Activity activity) {
        // closed blocks creation entirely, and display also refuses to show anything while it is
        // set.
        if (closed || activity == null) {
            return;
        }
        host = activity;
        ball = new ImageView(activity);
        // The bundled asset shows first; if settings name an icon, Glide replaces the image once
        // that icon has loaded.
        ball.setImageBitmap(AssetLoader.loadAssetBitmap(activity, "xyyou2_float_ball.png"));
        XY2Settings settings = XYSdkPresenter.getSettings(activity);
        if (settings != null && !TextUtils.isEmpty(settings.floatIconSet)) {
            Glide.with(activity).load(settings.floatIconSet).into(ball);
        }
        int size = DensityUtils.dp2px(activity, 48);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.TOP);
        // Starts at the left edge, a third of the screen height down.
        lp.topMargin = activity.getResources().getDisplayMetrics().heightPixels / 3;
        // Stays hidden until display is called, which XYLoginCenter.showFloatball decides.
        ball.setVisibility(View.GONE);
        // Uses host instead of the captured activity, so the user centre opens on whichever
        // activity host currently names.
        ball.setOnClickListener(v -> XYSdkPresenter.getXYUserCenter(host));
        ball.setOnLongClickListener(v -> {
            // Marks the ball as hidden by the user, so showFloatball will not bring it back while
            // this flag is set.
            StringUtils.isHideFloat = true;
            hide();
            // The explanation page opens only when shaking is supported and the
            // isMobileShakeActivity preference is still at its default of true.
            if (StringUtils.isHadShake && (Boolean) SharedPreferencesUtil.getParam(host, "isMobileShakeActivity", true)) {
                host.startActivity(new Intent(host, XYMobileShakeActivity.class));
            }
            return true;
        });
        ball.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startLeft, startTop;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startLeft = p.leftMargin;
                        startTop = p.topMargin;
                        dragging = false;
                        // Returning false lets the view's own handling start its click and
                        // long-press detection.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                        // Moves shorter than the system touch slop are ignored, so a tap with
                        // slight jitter still counts as a click.
                        if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            return false;
                        }
                        dragging = true;
                        // Cancelling the pending long press stops a drag from hiding the ball.
                        v.cancelLongPress();
                        // Margins are clamped at zero so the ball cannot be pulled past the top or
                        // left edge; the right and bottom edges are not clamped.
                        p.leftMargin = Math.max(0, startLeft + (int) dx);
                        p.topMargin = Math.max(0, startTop + (int) dy);
                        v.setLayoutParams(p);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            // A tap falls through so the view performs its click.
                            return false;
                        }
                        // 松手后贴到较近的一侧
                        View parent = (View) v.getParent();
                        // Example: a 100-wide ball at left 300 in a 1000-wide parent has its
                        // centre at 350, which is less than 500, so it snaps to 0; at left 600 it
                        // snaps to 900.
                        p.leftMargin = p.leftMargin + v.getWidth() / 2 < parent.getWidth() / 2 ? 0 : parent.getWidth() - v.getWidth();
                        v.setLayoutParams(p);
                        // The up event is consumed and never reaches the view, so the pressed
                        // state has to be cleared by hand.
                        v.setPressed(false);
                        return true;
                    default:
                        return false;
                }
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ball, lp);
    }

    public static void display() {
        // Even when a ball exists, it is not shown while closed is set.
        if (ball != null && !closed) {
            ball.setVisibility(View.VISIBLE);
        }
    }

    public static void hide() {
        if (ball != null) {
            ball.setVisibility(View.GONE);
        }
    }

    public static void destroy() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        // Clearing host makes the next showFloatball build a new ball instead of only showing the
        // old one.
        ball = null;
        host = null;
    }
}
