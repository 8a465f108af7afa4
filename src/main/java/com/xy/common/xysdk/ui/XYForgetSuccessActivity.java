/*
 * Shows the screen after an account is recovered: it loads a layout looked up by name, styles it
 * from XYTheme based on the asset prefix and orientation, and displays the account passed in the
 * launching intent. onCreate must find the views before theming and binding, since both use the
 * fields it fills. The close icon and the action button both return to the login screen, and the
 * back key does nothing.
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

public class XYForgetSuccessActivity extends BaseControlActivity {

    private TextView tipAccountView;
    private TextView accountView;
    private TextView actionButton;
    private TextView titleView;

    private ImageView closeButton;
    private ImageView backButton;
    private View backgroundView;
    private LinearLayout contentLayout;
    /**
     * Starts as "" and is replaced by the intent extra in applyTheme; it is forwarded to the login
     * screen as showAccout.
     */
    private String account = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyforget_success"));
        findViews();
        applyTheme();
        bindClickListeners();
    }

    /**
     * Empty override: the back key is ignored, so the screen can only be left through close or the
     * action button.
     */
    @Override
    public void onBackPressed() {}

    private void findViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_forgetaccountsuccess"));
        contentLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_forgetaccountsuccess"));
        actionButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_forgetaccountsuccess"));
        titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        tipAccountView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipaccount_forgetaccountsuccess"));
        accountView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_account_forgetaccountsuccess"));
    }

    private void applyTheme() {
        // A background image is set only for prefixes other than xy3default/; under the
        // XYThemeName theme in portrait its name is empty.
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String backgroundName;
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
                backgroundName = "";
            } else {
                backgroundName = "xyyou2_bigdialogbackground.png";
            }
            // Landscape under XYThemeName uses a fixed 450 by 370 size; every other case uses the
            // little-dialog size from XYTheme.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, backgroundName);
            } else {
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, backgroundName);
            }
        }
        // In landscape under XYThemeName the content panel is transparent so the background image
        // shows through; otherwise it is filled with backgroundColor.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // If the button image asset cannot be decoded, a rounded rectangle in mainColor is drawn
        // instead.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);

        backButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));

        titleView.setText("找回成功");
        closeButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the back icon's space in the title row.
        backButton.setVisibility(View.INVISIBLE);

        // If the extra is absent, getStringExtra returns null, so account becomes null and is
        // passed on as null; exceptions are printed and ignored.
        try {
            account = getIntent().getStringExtra("account");
            accountView.setText(account);
        } catch (Exception e){
            e.printStackTrace();
        }

        ViewStyler.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(accountView, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipAccountView, XYTheme.buttonSize, XYTheme.supportColor);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToLogin();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToLogin();
            }
        });
    }

    /**
     * Broadcasts activity_control with close_all 11, then opens login with code 2, the recovered
     * account and isset true, and finishes this screen.
     */
    private void returnToLogin() {
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 11);
        sendBroadcast(intent);

        Intent loginIntent = new Intent(XYForgetSuccessActivity.this, XYLoginThemeActivity.class);
        loginIntent.putExtra("code", 2);
        loginIntent.putExtra("showAccout", account);
        loginIntent.putExtra("isset", true);
        startActivity(loginIntent);
        finish();
    }
}
