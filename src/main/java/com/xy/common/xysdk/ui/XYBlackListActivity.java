/*
 * Tells the user the current account is blacklisted and offers three exits. A close button, a
 * complaint button that opens XYServiceActivity, and a new-account button that calls the blacklist
 * unbind endpoint for XYSdkPresenter.userInfo. When launched with isFromOneKeyLogin, it first
 * broadcasts to the other screens. Closing, or a successful unbind, then routes the user back to a
 * login entry point before this screen finishes.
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
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYBlackListActivity extends BaseControlActivity {

    private LinearLayout rootLayout;
    private TextView complaintButton;
    private TextView newAccountButton;
    private TextView titleText;
    private ImageView closeButton;
    private View backgroundView;
    private TextView tipText;
    private TextView tip2Text;

    /**
     * Read from the isFromOneKeyLogin extra in applyTheme. It decides both whether the broadcast
     * is sent and whether closing routes on to another login screen.
     */
    private boolean fromOneKeyLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyblack_list"));

        findViews();
        applyTheme();
        bindListeners();
    }

    private void findViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_blacklist"));
        rootLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_blacklist"));
        complaintButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_shensu_blacklist"));
        newAccountButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_new_blacklist"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        tipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip_blacklist"));
        tip2Text = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip2_blacklist"));
    }

    private void applyTheme() {
        try {
            // Reading the extra sits inside the try block, so if an exception occurs there it is
            // only logged and fromOneKeyLogin stays false.
            fromOneKeyLogin = getIntent().getBooleanExtra("isFromOneKeyLogin", false);
            if (fromOneKeyLogin) {
                //来自一键登录时，广播 close_all
                Intent all = new Intent("activity_control");
                all.putExtra("close_all", 8);
                sendBroadcast(all);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {

            String bg = "";
            // In themed landscape this condition is false, so bg becomes the big dialog image and
            // the 450x370 call below uses it. Themed portrait gets an empty name instead.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(XYBlackListActivity.this)) {
                bg = "";
            } else {
                bg = "xyyou2_bigdialogbackground.png";
            }

            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYBlackListActivity.this)) {
                ViewStyler.setBackgroundImage(XYBlackListActivity.this, backgroundView, 450, 370, bg);
            } else {
                ViewStyler.setBackgroundImage(XYBlackListActivity.this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bg);
            }
        }

        // Themed landscape gets a transparent panel over the image; otherwise the theme background
        // color fills it.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYBlackListActivity.this)) {

            rootLayout.setBackground(ViewStyler.createBackground(XYBlackListActivity.this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            rootLayout.setBackground(ViewStyler.createBackground(XYBlackListActivity.this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }


        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(tip2Text, XYTheme.buttonSize, XYTheme.supportColor);
        closeButton.setImageBitmap(AssetLoader.loadAssetBitmap(XYBlackListActivity.this, "xyyou2_new_cloes.png"));
        closeButton.setVisibility(View.VISIBLE);
        titleText.setText("账号提示");


    }


    private void bindListeners() {
        // Outside one-key login, closing just finishes. From one-key login it hands over to tyOrJy
        // when isOneClickLogin is set. Otherwise it opens account switching if history accounts
        // exist, or the login screen if they do not.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromOneKeyLogin) {
                    if (StringUtils.isOneClickLogin) {
                        XYLoginCenter.instance().tyOrJy(XYBlackListActivity.this, false);
                    } else {
                        if (StringUtils.isHadHistoryAccount) {
                            Intent intent = new Intent(XYBlackListActivity.this, XYChangeAccountActivity.class);
                            startActivity(intent);
                            // The history branch returns before finish, so this screen stays in
                            // the back stack under the account switcher.
                            return;
                        } else {
                            Intent intent = new Intent(XYBlackListActivity.this, XYLoginThemeActivity.class);
                            // This branch runs only when isHadHistoryAccount is false, so
                            // isNeedBack is always false here.
                            intent.putExtra("isNeedBack", StringUtils.isHadHistoryAccount);
                            intent.putExtra("isSearchAccount", false);
                            startActivity(intent);
                        }
                    }
                }
                finish();
            }
        });
        complaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYBlackListActivity.this, XYServiceActivity.class));
            }
        });
        newAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindMobile();
            }
        });
    }

    /**
     * Sends the current uid and token to the unbindMoblie endpoint. Loading is dismissed on both
     * error and success. A reply that is not a success only shows the server message and leaves
     * the screen open.
     */
    private void unbindMobile() {

        showLoading();
        StringBuilder param = new StringBuilder();
        param.append("&" + "uid=" + XYSdkPresenter.userInfo.id);
        param.append("&" + "token=" + XYSdkPresenter.userInfo.token);
        String url = "https://api.sdkhost.example/sdkv3/blacklist/unbindMoblie";
        String content = StringUtils.AESencryption(this, param, url);
        Soul.loopGet(content)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, this) {


                    @Override
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                        XYBlackListActivity.this.dismissLoading();
                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYBlackListActivity.this.dismissLoading();
                        // On success the same routing as the close button follows, including the
                        // early return that skips finish when history accounts exist.
                        if (response.body().isSuccess()) {

                            Toast.makeText(XYBlackListActivity.this, "创建新号成功", Toast.LENGTH_SHORT).show();
                            if (fromOneKeyLogin) {
                                if (StringUtils.isOneClickLogin) {
                                    XYLoginCenter.instance().tyOrJy(XYBlackListActivity.this, false);
                                } else {
                                    if (StringUtils.isHadHistoryAccount) {
                                        Intent intent = new Intent(XYBlackListActivity.this, XYChangeAccountActivity.class);
                                        XYBlackListActivity.this.startActivity(intent);
                                        return;
                                    } else {
                                        Intent intent = new Intent(XYBlackListActivity.this, XYLoginThemeActivity.class);
                                        intent.putExtra("isNeedBack", StringUtils.isHadHistoryAccount);
                                        intent.putExtra("isSearchAccount", false);
                                        XYBlackListActivity.this.startActivity(intent);
                                    }
                                }
                            }
                            XYBlackListActivity.this.finish();
                        } else {

                            Toast.makeText(XYBlackListActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


}
