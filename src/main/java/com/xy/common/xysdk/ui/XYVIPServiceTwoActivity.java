/*
 * Shows a customer-service screen with up to three contact entries and a button for each: call a
 * phone number, open a help service and open a dedicated contact. onCreate finds the views, styles
 * them, attaches click handlers and then requests the contact list from the server. The encrypted
 * reply is decrypted, parsed with Gson and stored in serviceList, and bindServiceItems spreads it
 * over the phone, @ and wx entries. The click handlers read those same fields, so a click before
 * the reply arrives, or after a reply of unsupported size, gets an error toast instead of an
 * action.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.CServiceListBean;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.List;

public class XYVIPServiceTwoActivity extends BaseControlActivity {

    private ImageView backButton;
    private ImageView closeButton;
    private TextView openWxView;
    private TextView helpView;
    private TextView phoneView;
    private TextView atView;
    private TextView vipView;
    private TextView titleView;
    private TextView callPhoneView;
    private RelativeLayout userCenterLayout;
    private RelativeLayout userCenterBackground;
    private RelativeLayout wxLayout;
    /**
     * Starts as an empty list, not null, so the size checks in bindServiceItems work even before a
     * reply. A successful reply with a non-null list replaces it outright.
     */
    private List<CServiceListBean.Displaylist> serviceList = new ArrayList<>();
    CServiceListBean.Displaylist wxService;//专属客服联系方式
    CServiceListBean.Displaylist atService;//@客服
    /**
     * Holds the first list item once a reply with two or three items arrives. Until then it stays
     * null, which the call button's handler checks before opening the dialog.
     */
    CServiceListBean.Displaylist phoneService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up first because applyTheme and setListeners dereference every one of
        // them. loadServiceList runs last and fills in the texts asynchronously.
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_service_two"));
        userCenterLayout = ((RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_usercenter")));
        userCenterBackground = ((RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_usercenter_bg")));
        wxLayout = ((RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_serivce_wx")));
        titleView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title")));
        openWxView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_open_wx")));
        helpView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_get_help")));
        phoneView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_service_phone")));
        atView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_service_at")));
        vipView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_servic_vip")));
        callPhoneView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_call_phone")));
        backButton = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back")));
        closeButton = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close")));
        applyTheme();
        setListeners();
        loadServiceList(this);
    }

    private void applyTheme()
    {
        backButton.setImageBitmap(AssetLoader.loadAssetBitmap(this,"xyyou2_gray_back.png"));
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        // Three cases come out of the two checks. A theme-named prefix in portrait gives an empty
        // image name with theme sizes and the theme background color. The same prefix in landscape
        // gives the big dialog image at 450 by 370 over a transparent panel. Any other prefix
        // gives the big image at theme sizes with the theme background color.
        String imageName = (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) &&
                (!DeviceUtils.isLandscape(this)) ?
                "" : "xyyou2_bigdialogbackground.png";
        if ((AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) &&
                (DeviceUtils.isLandscape(this))) {
            ViewStyler.setBackgroundImage(this, userCenterLayout, 450, 370, imageName);
            userCenterBackground.setBackground(ViewStyler.createBackground(this, userCenterBackground, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, userCenterLayout, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, imageName);
            userCenterBackground.setBackground(ViewStyler.createBackground(this, userCenterBackground, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        titleView.setText("客服");
        ViewStyler.setTextStyle(titleView,XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyler.setTextStyle(phoneView,XYTheme.accountSize,XYTheme.secondaryColor);
        ViewStyler.setTextStyle(atView,XYTheme.accountSize,XYTheme.secondaryColor);
        ViewStyler.setTextStyle(vipView,XYTheme.accountSize,XYTheme.secondaryColor);
        ViewStyler.setTextStyle(callPhoneView,XYTheme.buttonSize,XYTheme.buttonColor);
        // Passing 0 and 0 as width and height, unlike the panel calls above, leaves the three
        // action buttons at their layout size while giving them the main color and input radius.
        callPhoneView.setBackground(ViewStyler.createBackground(this, callPhoneView, 0, 0, XYTheme.mainColor, XYTheme.inputRadius));
        ViewStyler.setTextStyle(helpView,XYTheme.buttonSize,XYTheme.buttonColor);
        helpView.setBackground(ViewStyler.createBackground(this, helpView, 0, 0, XYTheme.mainColor, XYTheme.inputRadius));
        ViewStyler.setTextStyle(openWxView,XYTheme.buttonSize,XYTheme.buttonColor);
        openWxView.setBackground(ViewStyler.createBackground(this, openWxView, 0, 0, XYTheme.mainColor, XYTheme.inputRadius));
    }

    //拨号
    private void showCallDialog(){
        // Called only from the call button's handler after it has checked that phoneService and
        // its details are present, because this method reads phoneService.details without checks.
        final AlertDialog dialog =
                new AlertDialog.Builder(this, ResourceUtils.getResId(this, "style", "XYyouTranslucentDialogTheme")).create();

        DialogUtils.setupDialog(dialog);
        // The dialog is shown before its content is set, and the buttons are then looked up
        // through its window, so the custom layout replaces the default alert content.
        dialog.show();
        Window window = dialog.getWindow();
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_phone"));
        TextView tv_ok_dialog = (TextView) window.findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView tv_cancel_dialog = (TextView) window.findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));
        String details = phoneService.details;
        // The label drops the first six characters of details, while the dial intent below parses
        // the full details string, so the text shown and the URI dialed differ by that prefix.
        String phone = details.substring(6, details.length());
        String text = "呼叫 " + phone;
        tv_ok_dialog.setText(text);

        // Hides the navigation bar when the dialog opens. The listener below re-applies
        // full-screen flags whenever the system UI visibility changes, for example when the bar
        // comes back after a touch.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener()
                        {
                            public void onSystemUiVisibilityChange(int visibility)
                            {
                                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                                // From KitKat on, IMMERSIVE_STICKY replaces LOW_PROFILE so the
                                // bars hide again on their own after the user swipes them in.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                }
                                dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
                            }
                        });

        tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed. NEW_TASK lets the dialer start in its own
                // task.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(phoneService.details));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    //服务点击事件
    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        callPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the null check and the empty-details check are needed because
                // showCallDialog dereferences phoneService.details directly. phoneService is null
                // until a reply with two or three items arrives.
                if (phoneService == null) {
                    Log.e("xysdk","XYVIPServiceTwoActivity tv_call_phone is null ");
                    ToastUtils.showToast(XYVIPServiceTwoActivity.this, "未获取到客服电话！", 2);
                }else   if (TextUtils.isEmpty(phoneService.details)){
                    Log.e("xysdk","XYVIPServiceTwoActivity tv_call_phone.details is null ");
                    ToastUtils.showToast(XYVIPServiceTwoActivity.this, "未获取到客服电话！", 2);
                }else {
                    Log.e("xysdk","XYVIPServiceTwoActivity tv_call_phone : " +phoneService.details);
                    showCallDialog();
                }
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Unlike the other two buttons, this one does not depend on the loaded list; it
               // delegates straight to the login center.
               XYLoginCenter.instance().getHelpService(XYVIPServiceTwoActivity.this);
            }
        });


        openWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // wxService is only set by a three-item reply. With two items the wx row is
                // hidden, and wxService keeps whatever it held before, which is null on a fresh
                // screen.
                if (wxService == null) {
                    Log.e("xysdk","XYVIPServiceTwoActivity openWX is null ");
                    ToastUtils.showToast(XYVIPServiceTwoActivity.this, "未获取到星云专属客服！", 2);
                } else if (TextUtils.isEmpty(wxService.details)) {
                    ToastUtils.showToast(XYVIPServiceTwoActivity.this, "未获取到星云专属客服！", 2);
                    Log.e("xysdk","XYVIPServiceTwoActivity openWX.details is null ");
                }else {
                    CardClickTracker.getInstance().openService(XYVIPServiceTwoActivity.this, wxService.details);
                }
            }
        });
    }

    /**
     * Maps items by position: index 0 is the phone entry, 1 the @ entry and 2, if present, the wx
     * entry. Each entry's title goes to its label and its btnTitle to its button. A list of any
     * other size changes no field and no view, so the screen keeps its layout defaults.
     */
    public void bindServiceItems() {
        // With two items the wx row is hidden; with three it is made visible again, so a later
        // three-item reply restores it.
        if (serviceList.size() == 2) {
            phoneService = serviceList.get(0);
            atService = serviceList.get(1);
            phoneView.setText(phoneService.title);
            atView.setText(atService.title);
            callPhoneView.setText(phoneService.btnTitle);
            helpView.setText(atService.btnTitle);
            wxLayout.setVisibility(View.GONE);
        } else if (serviceList.size() == 3) {
            phoneService = serviceList.get(0);
            atService = serviceList.get(1);
            wxService = serviceList.get(2);
            phoneView.setText(phoneService.title);
            atView.setText(atService.title);
            vipView.setText(wxService.title);
            callPhoneView.setText(phoneService.btnTitle);
            helpView.setText(atService.btnTitle);
            openWxView.setText(wxService.btnTitle);
            wxLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadServiceList(final Context context)
    {
        // The query string carries bd_vid, design_id, the logged-in user's token and id, and the
        // membership level. StringUtils.AESencryption builds the request URL from it and the
        // endpoint, and userInfo must already be set or this line throws.
        String url = StringUtils.AESencryption(context, new StringBuilder().append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdkPresenter.userInfo.token).append("&uid=" + XYSdkPresenter.userInfo.id).append("&membershipLevel=" + CardClickTracker.getInstance().membershipLevel), "https://www.sdkservice.example/sdkv3/profile/CServiceList");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, context)
        {
            public void onError(Response<XYCommonResp<EncryptedResult>> response)
            {
                super.onError(response);
                Log.e("xysdk","get getCServiceInfo is onError ");
            }

            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response)
            {
                XYCommonResp<EncryptedResult> body = response.body();
                // Reads body again through response.body(). The decrypted result is the JSON of a
                // CServiceListBean, and its list field is what gets bound.
                if (response.body().isSuccess())
                {
                    CServiceListBean cServiceListBean = new Gson().fromJson(StringUtils.AESdecrypt(body.result.content, body.result.key), CServiceListBean.class);
                    List<CServiceListBean.Displaylist> displaylistList = cServiceListBean.list;
                    // A null list leaves the previous serviceList and views untouched. The return
                    // that follows ends the success branch either way.
                    if (displaylistList != null){
                        serviceList = displaylistList;
                        bindServiceItems();
                    }
                    return;

                }else {
                    // On a server-side failure the server's own message is shown to the user and
                    // nothing is bound.
                    ToastUtils.showToast(context, body.msg, 2);
                    Log.e("xysdk","get getCServiceInfo is fail ");
                }
            }
        });
    }
}
