/*
 * Shows a themed dialog with a tappable checkbox row and two ways out, close and confirm, and both
 * go through closeDialog. onCreate inflates the layout, then bindViews looks up the views and
 * styles them through applyTheme, and then bindListeners wires the clicks. That order matters
 * because the click handlers read the Boolean tag that applyTheme puts on checkImage. The checkbox
 * state lives only in that tag. Closing with it set clears the "isMobileShakeActivity" flag both
 * in shared preferences and in the static StringUtils field.
 */
package com.xy.common.xysdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;

public class XYMobileShakeActivity extends BaseControlActivity {

    private ImageView closeImage;
    private LinearLayout dialogLayout;
    private ImageView iconImage;
    private TextView tipText;
    private ImageView checkImage;
    private TextView accountText;
    private Button confirmButton;
    private LinearLayout clickLayout;
    private RelativeLayout backgroundLayout;




    /**
     * The dialog background styling is skipped entirely when the asset prefix equals
     * "xy3default/", while the icons, text styles and button are styled in every case.
     */
    private void applyTheme() {


        // Default background image; under the named theme in portrait it is replaced by an empty
        // name, so the else branch below receives "" instead.
        String res="xyyou2_bigdialogbackground.png";
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            if(AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)){
                res="";
            }
            // Under the named theme in landscape the outer layout gets a fixed 680 by 370 image
            // and the dialog a transparent fill; every other case uses the theme's background size
            // and color.
            if(AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)){
                ViewStyler.setBackgroundImage(this, backgroundLayout, 680, 370, "xyyou3_logingametheme_bg.png");
                dialogLayout.setBackground(ViewStyler.createBackground(this, dialogLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            }else {
                ViewStyler.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, res);
                dialogLayout.setBackground(ViewStyler.createBackground(this, dialogLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        }
        closeImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        iconImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_mobileshake_icon.png"));

        checkImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_pay_uncheck.png"));
        ViewStyler.setTextStyle(tipText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(accountText, XYTheme.accountSize, XYTheme.supportColor);
        // Uses the button image when that asset decodes, otherwise draws a rounded rectangle in
        // the theme's main color at the same button size.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        }else {
            confirmButton.setBackground(ViewStyler.createBackground(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }

        ViewStyler.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // Starts unchecked; the tag has to hold a Boolean before any click, because the row
        // listener and closeDialog cast and unbox it directly.
        checkImage.setTag(false);
    }
    private void bindListeners() {
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag and swaps the bitmap together, so the image shown and the stored
                // state stay in step.
                if((boolean)checkImage.getTag()){
                    checkImage.setImageBitmap(AssetLoader.loadAssetBitmap(XYMobileShakeActivity.this,"xyyou2_pay_uncheck.png"));
                    checkImage.setTag(false);
                }else {
                    checkImage.setImageBitmap(AssetLoader.loadAssetBitmap(XYMobileShakeActivity.this,"xyyou2_pay_checked.png"));
                    checkImage.setTag(true);
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // The tip is shown only on API 23 and above on a device not flagged as a simulator;
        // otherwise it is made invisible but still keeps its space in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!StringUtils.isSimulator) {
                tipText.setVisibility(View.VISIBLE);
            }else {
                tipText.setVisibility(View.INVISIBLE);
            }
        }else {
            tipText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindViews() {
        backgroundLayout = findViewById(ResourceUtils.getResId(this,"id","rl_mobileshake_bck"));
        dialogLayout = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_lly_mobileshake"));
        clickLayout = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_lly_mobileshakeclick"));
        closeImage = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_iv_mobileshakelose"));
        iconImage = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_iv_mobileshakeicon"));
        tipText = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_tv_mobileshake"));
        checkImage = findViewById(
                ResourceUtils.getResId(this, "id", "xy_iv_mobileshake"));
        accountText = findViewById(
                ResourceUtils.getResId(this, "id", "xy_tv_mobileshake"));
        confirmButton = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_bt_mobileshake"));

        // Styling runs right after the lookups, so every field applyTheme touches is already
        // assigned.
        applyTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_mobileshake"));
        bindViews();
        bindListeners();


    }

    private void closeDialog(){
        // Only a checked box clears the flag; unchecked, the activity simply finishes and the
        // stored value is left untouched.
        if ((boolean)checkImage.getTag()){
            SharedPreferencesUtil.setParam(this, "isMobileShakeActivity",false);
            StringUtils.isMobileShakeActivity=false;

        }
        finish();
    }
}
