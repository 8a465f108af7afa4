/*
 * Shows a themed prompt asking the user to save their usual login location and sends that choice
 * to the server. onCreate inflates the layout and then runs findViews, applyTheme and
 * bindListeners in that order, because theming and listeners need the view fields that findViews
 * fills. Pressing set calls submitLocation, which shows a loading indicator, places the uid in an
 * AES-encrypted request URL and issues a GET. The loading indicator is dismissed on both success
 * and error.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.RiskControlChecker;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Offers to set the common login location for RiskControlChecker.riskUid. Close, skip and a successful
 * save all broadcast "activity_control" with close_all=12.
 */
public class XYSetUsuallyLocationActivity extends BaseControlActivity {

    private TextView setButton;
    private LinearLayout contentLayout;
    private TextView skipButton;
    private TextView titleView;
    private ImageView closeButton;
    private TextView tipView;
    private View bgView;

    /**
     * Picks background assets from AssetLoader.assetPrefix and the screen orientation. The
     * background image is set only when the prefix differs from the default one: a prefix
     * containing the theme name in portrait gets an empty asset name, and every other case gets
     * the big dialog image. Themed landscape sizes it at 450 by 370, and every other case uses the
     * little-dialog size from the theme.
     */
    private void applyTheme() {
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String asset;
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
                asset = "";
            } else {
                asset = "xyyou2_bigdialogbackground.png";
            }
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, bgView, 450, 370, asset);
            } else {
                ViewStyler.setBackgroundImage(this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, asset);
            }
        }
        // In themed landscape the content panel is transparent, so the background image set above
        // shows through; otherwise it takes the theme background colour.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        ViewStyler.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipView, XYTheme.accountSize, XYTheme.secondaryColor);
        // The close icon is made visible with the same image whatever theme is active.
        closeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        closeButton.setVisibility(View.VISIBLE);

        titleView.setText("设置常登录地");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xysetusually_location"));
        findViews();
        applyTheme();
        bindListeners();

    }


    private void bindListeners() {
        // Close only broadcasts; unlike skip and a successful save, it does not notify
        // RiskControlChecker.riskCallback.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 12);
                sendBroadcast(intent);
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLocation();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 12);
                sendBroadcast(intent);
                // The risk callback may be null, so it is checked first; skipping reports onError
                // with an empty message.
                if (null != RiskControlChecker.riskCallback) {
                    RiskControlChecker.riskCallback.onError("");
                }

            }
        });
    }


    private void findViews() {
        bgView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_usually_location"));
        contentLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_usually_location"));
        setButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_set_usually_location"));
        skipButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_skip_usually_location"));
        titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        tipView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip_usually_location"));
    }


    private void submitLocation() {

        showLoading();

        StringBuilder stringBuilder = new StringBuilder();
        // The only parameter is the uid, written with a leading ampersand; AESencryption turns it
        // and requestUrl into the URL that is actually requested.
        stringBuilder.append("&uid=" + RiskControlChecker.riskUid);
        String requestUrl = "https://www.gamesdk.example/sdkv3/remotelogin/setCommonLoginLocations";

        String encryptedUrl = StringUtils.AESencryption(this, stringBuilder, requestUrl);

        Soul.loopGet(encryptedUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYSetUsuallyLocationActivity.this.dismissLoading();
                // A success reply closes the dialog chain and reports through riskCallback.onError
                // with an empty message, just as skip does. A failure reply keeps the dialog open
                // and toasts the server message so the user can retry or skip.
                if (response.body().isSuccess()) {

                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 12);
                    sendBroadcast(intent);
                    if (null != RiskControlChecker.riskCallback) {
                        RiskControlChecker.riskCallback.onError("");
                    }

                } else {
                    Toast.makeText(XYSetUsuallyLocationActivity.this, response.body().msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                // super.onError runs the shared XYJsonCallback error handling, and the dialog
                // stays open.
                super.onError(response);
                XYSetUsuallyLocationActivity.this.dismissLoading();
            }
        });
    }


}
