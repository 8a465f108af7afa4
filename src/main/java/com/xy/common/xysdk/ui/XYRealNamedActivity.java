/*
 * Shows the player's stored real name and ID number in a themed dialog, with the ID masked. All of
 * the work happens in onCreate. Views are bound, the background is chosen from the asset prefix
 * and the orientation, and the texts are filled from static StringUtils fields. The close handler
 * finishes the activity and asks XYLoginCenter to show the float ball on StringUtils.gameActivity.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;

public class XYRealNamedActivity extends BaseControlActivity {


    private RelativeLayout dialogLayout;
    private LinearLayout contentLayout;
    private ImageView closeImage;

    private TextView nameText;
    private TextView idText;
    private TextView titleText;


    private TextView realNameText;
    private TextView idNumberText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_identitycard"));
        closeImage=findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        dialogLayout=findViewById(ResourceUtils.getResId(this, "id", "rl_realNamed"));
        contentLayout=findViewById(ResourceUtils.getResId(this, "id", "ll_realNamed"));
        nameText=findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_identitycard_name"));
        idText=findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_identitycard_id"));
        titleText=findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));

        realNameText=findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_realname"));
        idNumberText=findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_idnumber"));

        String res="xyyou2_bigdialogbackground.png";
        // Under the named theme, portrait clears the background image name. Landscape keeps the
        // default image at a fixed 450 by 370 with a transparent content fill. Every other case
        // uses the theme's size and background color.
        if(AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)){
            res="";
        }
        if(AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)){
            ViewStyler.setBackgroundImage(this, dialogLayout, 450, 370, res);
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        }else {
            ViewStyler.setBackgroundImage(this, dialogLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, res);
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // An empty or missing name leaves the layout's own text in place, and the same holds for
        // the ID below.
        if (!TextUtils.isEmpty(StringUtils.realname)){

            nameText.setText(StringUtils.stringName(StringUtils.realname));
        }
        if (!TextUtils.isEmpty(StringUtils.realcard)){
            // Picks the mask by length: 14 stars for an 18-character ID, 11 stars otherwise; with
            // the two 2 arguments these add up to 18 and 15.
            if (StringUtils.realcard.length()==18) {
                idText.setText(StringUtils.getString(StringUtils.realcard, "**************", 2, 2));
            }else {
                idText.setText(StringUtils.getString(StringUtils.realcard, "***********", 2, 2));
            }
        }


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Runs after finish because finish only schedules the close, so the float ball is
                // restored on the game activity while this one goes away.
                XYLoginCenter.showFloatball(StringUtils.gameActivity);

            }
        });
        // Labels use the primary color and the filled-in values use the secondary one, all at the
        // same tip size.
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(realNameText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(idNumberText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(nameText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(idText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        closeImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
