/*
 * Lets a user enter a phone number to recover an account and passes it to XYVerifyCodeActivity as
 * the "phone" extra. onCreate sets the layout and then calls findViews, applyTheme and
 * setClickListeners in that order, because the last two use the fields that findViews fills.
 * applyTheme picks the background image and size from the asset prefix and the orientation, then
 * styles the text, icons and input box from XYTheme.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;

public class XYForgetAccountActivity extends BaseControlActivity {
    /**
     * 背景
     */
    private View backgroundView;
    /**
     * 主界面UI
     */
    private LinearLayout mainLayout;
    /**
     * 找回按钮
     */
    private TextView actionButton;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 提示文字
     */
    private TextView tipText;
    /**
     * 关闭按钮图片
     */
    private ImageView closeImage;
    /**
     * 返回按钮
     */
    private ImageView backImage;
    /**
     * 账号输入框布局
     */
    private LinearLayout inputLayout;
    /**
     * 输入框前面的图标
     */
    private ImageView iconImage;
    /**
     * 绑定手机号输入框
     */
    private EditText accountEdit;



    private void applyTheme() {
        // The background image is skipped entirely when the asset prefix is exactly "xy3default/".
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String key;
            // Themed assets in portrait get an empty image name. Every other case gets the big
            // dialog image.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
                key = "";
            } else {
                key = "xyyou2_bigdialogbackground.png";
            }
            // Themed landscape uses a fixed 450 by 370 size, and everything else uses the little
            // dialog size. For example, themed assets in portrait pass an empty name with the
            // little dialog size.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, key);
            } else {
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, key);
            }
        }
        //背景样式
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            // In themed landscape the main panel is transparent over the background image.
            // Otherwise it is filled with the theme background colour.
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // Uses the button image when the asset decodes, and otherwise a solid rounded fill in the
        // main colour.
        if (AssetLoader.decodeAssetBitmap(XYForgetAccountActivity.this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(XYForgetAccountActivity.this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        // This overload also takes a secondary colour, which is applied along with the primary
        // one.
        ViewStyler.setTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        backImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        inputLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));
        iconImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_account_bindphone.png"));
        // The title is fixed text and is not taken from resources.
        titleText.setText("找回账号");
        backImage.setVisibility(View.VISIBLE);
    }


    private void setClickListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked. No number format is enforced, so any non-empty text
                // is forwarded.
                String inputPhone = accountEdit.getText().toString();
                if (TextUtils.isEmpty(inputPhone)) {
                    ToastUtils.showToast(XYForgetAccountActivity.this, "请输入手机号", 2);
                    return;
                }
                // This screen is not finished, so going back from the code screen returns here
                // with the input kept.
                Intent intent = new Intent(XYForgetAccountActivity.this, XYVerifyCodeActivity.class);
                intent.putExtra("phone", inputPhone);
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        // The background is kept as a plain View because only its background image is set.
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_forgetaccount"));
        mainLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_forgetaccount"));
        actionButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_forgetaccount"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        tipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipaccount_forgetaccount"));
        inputLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_inputaccount_forgetaccount"));
        iconImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accounticon_forgetaccount"));
        accountEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_account_forgetaccount"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(XYForgetAccountActivity.this, "layout", "activity_xyforget_account"));
        findViews();
        applyTheme();
        setClickListeners();

    }
}
