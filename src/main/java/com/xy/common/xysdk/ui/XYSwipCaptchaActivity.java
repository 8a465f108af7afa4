/*
 * Runs a slide-to-fit image captcha. After the first layout pass, the SeekBar and the progress
 * widget get a maximum equal to the captcha view's width minus its maximum swipe value. A posted
 * task then loads a picture from XYSdkPresenter.XY2Pics into the SwipeCaptchaView. Moving the bar
 * copies its progress into both views, and releasing it asks the captcha view to check the match.
 * A match reports duration, state and offset through StringUtils.xy2SlidingCallback and closes the
 * screen; a miss shows a toast and loads a new picture.
 */
package com.xy.common.xysdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.util.captchalib.SwipeCaptchaView;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.widget.RoundedCornerTransformation;
import com.xy.common.xysdk.widget.XY_SwipCatchProgressView;

/**
 * 滑动
 */

public class XYSwipCaptchaActivity extends BaseControlActivity {

    SwipeCaptchaView captchaView;
    private ImageView backButton;
    private LinearLayout captchaContainer;
    private RelativeLayout rootLayout;
    SeekBar dragBar;
    private ImageView closeButton;
    /**
     * Upper bound for dragBar and the progress widget, known only after layout; for example, a 600
     * px view with a maximum swipe value of 80 gives 520.
     */
    private int maxProgress;
    /**
     * Wall-clock times of touch start and release on dragBar; their difference is the slide
     * duration reported on success.
     */
    private long startTime;
    private long stopTime;
    private TextView titleView;
    private XY_SwipCatchProgressView progressView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyswip_captcha"));
        captchaView = (SwipeCaptchaView) findViewById(ResourceUtils.getResId(this, "id", "swipeCaptchaView"));
        dragBar = (SeekBar) findViewById(ResourceUtils.getResId(this, "id", "dragBar"));
        backButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        captchaContainer = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_swip_back"));
        rootLayout = (RelativeLayout)findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_swip_back"));
        closeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        progressView = (XY_SwipCatchProgressView) findViewById(ResourceUtils.getResId(this, "id", "xy_progress_update"));
        backButton.setImageBitmap(AssetLoader.loadAssetBitmap(this,"xyyou2_gray_back.png"));
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        ViewStyler.setBackgroundImage(this, captchaContainer,
                XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        rootLayout.setBackground(ViewStyler.createBackground(this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor,XYTheme.UIRadius));

        titleView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_swipcaptch")));
        ViewStyler.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        // The listener removes itself on its first call, so the maxima are set once, from the
        // first measured width; before layout, captchaView.getWidth() returns 0.
        captchaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                captchaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxProgress = captchaView.getWidth() - captchaView.getMaxSwipeValue();
                dragBar.setMax(maxProgress);
                progressView.setMaxCount(maxProgress);
            }
        });
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void loadCaptchaImage() {
        try {
            // With no picture list, or an empty one, nothing is loaded and the bar keeps its
            // current state.
            if (XYSdkPresenter.XY2Pics != null && XYSdkPresenter.XY2Pics.pics.size() > 0) {
                // StringUtils.getNum supplies the index, given 0 and the list size as bounds.
                int num = StringUtils.getNum(0, XYSdkPresenter.XY2Pics.pics.size());
                String url = XYSdkPresenter.XY2Pics.pics.get(num);
                Glide.with(this)
                        .load(url).apply(RequestOptions.bitmapTransform(new RoundedCornerTransformation(this, 0)))
                        .into(new SimpleTarget<Drawable>() {
                            // A new captcha is cut only once the image is in place, and the bar is
                            // then re-enabled and reset to 0 so the previous attempt's position is
                            // cleared.
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                captchaView
                                        .setImageDrawable(resource);

                                captchaView.createCaptcha();
                                dragBar.setEnabled(true);
                                dragBar.setProgress(0);

                            }
                        });

            }
        } catch (Exception e) {
            // Any failure while choosing or requesting the picture is only logged, and the screen
            // stays as it was.
            e.printStackTrace();
        }
    }

    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //验证码校验回调
        captchaView.setOnMatchListener(new SwipeCaptchaView.OnMatchListener() {
            @Override
            public void onMatchSuccess(SwipeCaptchaView view, int state, int moveX) {
                // Disabling the bar stops further drags from triggering another check before
                // finish takes effect.
                dragBar.setEnabled(false);
                // Duration is stopTime minus startTime in milliseconds, cast to int; for example,
                // a touch at 1000 and a release at 2350 report 1350. State and moveX are passed as
                // strings.
                StringUtils.xy2SlidingCallback.onResult((int)(stopTime - startTime), state + "",
                        moveX + "");
                finish();

            }

            @Override
            public void onMatchFailed(SwipeCaptchaView view) {
                ToastUtils.showToast(XYSwipCaptchaActivity.this, "验证失败，请重试", 1);
                // Each failure fetches a new picture rather than letting the user retry the same
                // one.
                loadCaptchaImage();
            }
        });

        //拖动验证
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                captchaView.setCurrentSwipeValue(progress);
                if (progressView != null)
                    progressView.setCurrentCount(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopTime = System.currentTimeMillis();
                // The match check runs only on release, after stopTime is recorded, so the
                // duration covers the whole drag.
                captchaView.checkMatch();

            }
        });

        //请求验证图片
        captchaView.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the first load until the view is attached and laid out.
                loadCaptchaImage();
            }
        });
    }
}
