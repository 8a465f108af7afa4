/*
 * Shows a risk warning dialog for a phone number passed in by the launching intent, styled from
 * the SDK asset prefix and the screen orientation. onCreate inflates the layout, binds the views,
 * applies the theme and then attaches the listeners. That order matters because styling and
 * listeners use the view fields that binding fills. The phone value read during theming is shared
 * with the verify button, which forwards it to the code screen; the service button opens the
 * service screen and the close icon broadcasts a close request.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;

public class XYAllopatryRiskActivity extends BaseControlActivity {
    private View backgroundView;
    private LinearLayout mainLayout;
    private TextView verifyButton;

    private TextView serviceButton;
    private TextView titleText;

    private TextView tipText;
    private TextView phoneText;

    private ImageView closeImage;
    /**
     * Starts empty but is replaced by the intent's "phone" extra in applyTheme, which can be null
     * when the extra is absent; it is forwarded unchanged to the verify screen.
     */
    private String phone = "";
    private void applyTheme() {
        try {
            phone = getIntent().getStringExtra("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A background image is applied only when the asset prefix differs from the default set;
        // under the default prefix the background view keeps its layout look.
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String bgPicName = "";
            // The image name stays empty only in the themed portrait case; themed landscape and
            // every other prefix use the big dialog picture. For example, a themed prefix in
            // portrait gives "" at the little dialog size, and in landscape it gives the big
            // picture at 450 by 370.
            if (!(AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this))) {
                bgPicName = "xyyou2_bigdialogbackground.png";
            }
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this))
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, bgPicName);
            else
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bgPicName);
        }
        // In themed landscape the main panel gets a transparent fill so the background image shows
        // through; otherwise it uses the theme background colour at the same size and radius.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYAllopatryRiskActivity.this))
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        else
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(phoneText, XYTheme.loginTipSize, XYTheme.primaryColor);
        // This depends on the phone read at the top of this method, so it must stay after that
        // read.
        phoneText.setText(StringUtils.getPhone(phone));
        closeImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        closeImage.setVisibility(View.VISIBLE);
        titleText.setText("风控提示");
    }
    public void setListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask every open SDK activity to close
                Intent intent = new Intent("activity_control");
                // This is the same action and extra that the verify screen sends from its back
                // icon and on a successful check, so receivers treat all three alike.
                intent.putExtra("close_all", 12);
                sendBroadcast(intent);
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XYAllopatryRiskActivity.this, XYAllopatryRiskVerifyCodeActivity.class);
                // The phone is forwarded so the next screen can display it and request the SMS
                // code for it.
                intent.putExtra("phone", phone);
                startActivity(intent);
            }
        });
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYAllopatryRiskActivity.this, XYServiceActivity.class));
            }
        });
    }

    private void bindViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_allopatry_risk"));
        mainLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_allopatry_risk"));
        verifyButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_verify_allopatry_risk"));
        serviceButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_service_allopatry_risk"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        tipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip_allopatry_risk"));
        phoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phone_allopatry_risk"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime, so these strings must match
        // the resource names exactly.
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyallopatry_risk"));
        // bindViews must run first because applyTheme and setListeners dereference the fields it
        // fills.
        bindViews();
        applyTheme();
        setListeners();
    }
}
