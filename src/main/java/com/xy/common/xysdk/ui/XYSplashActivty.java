/*
 * Abstract launcher screen that a game subclasses. onSplashBefore runs first, then a white
 * full-screen image is shown, and a delayed task on the main looper calls onSplashFinish and
 * closes the screen.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 闪屏基类：先回调 onSplashBefore，再全屏显示图片 xyyou_splash（drawable）2秒，
 * 结束时回调 onSplashFinish 并关闭闪屏；没有该图片时直接结束。
 */
public abstract class XYSplashActivty extends Activity {

    private static final long SPLASH_MS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSplashBefore(this, savedInstanceState);
        ImageView splashView = new ImageView(this);
        splashView.setBackgroundColor(Color.WHITE);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A result of 0 means the drawable is absent: the image is skipped and the delay below
        // becomes 0, so the finish runs on a following looper pass.
        int image = ResourceUtils.getResId(this, "drawable", "xyyou_splash");
        if (image != 0) {
            splashView.setImageResource(image);
        }
        setContentView(splashView);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the screen is already finishing, e.g. the user pressed back during
                // the 2000 ms, so onSplashFinish then never runs.
                if (!isFinishing()) {
                    onSplashFinish();
                    finish();
                }
            }
        }, image != 0 ? SPLASH_MS : 0);
    }

    /** 闪屏显示前调用 */
    public abstract void onSplashBefore(Context context, Bundle bundle);

    /** 闪屏结束时调用（之后闪屏关闭），游戏在此进入主界面 */
    public abstract void onSplashFinish();
}
