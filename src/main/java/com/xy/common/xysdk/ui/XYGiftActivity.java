/*
 * Lists the signed-in user's gift packs and claims them. onCreate registers with MessageBus, finds
 * the views and calls initDatas; that themes the screen and calls setListeners, which fires
 * loadGiftList. loadGiftList encrypts a query built from StringUtils and XYSdkPresenter.userInfo,
 * decrypts the reply into GiftBeanNew and binds its list to a GiftBagAdapter. Item taps arrive as
 * MessageBus messages with what 0, and onMessage acts on the gift's giftStatus. A successful claim
 * reloads the list, and finish unregisters from MessageBus.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.Adapter.GiftBagAdapter;
import com.xy.common.xysdk.data.GetCdk;
import com.xy.common.xysdk.data.GiftBeanNew;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.MessageBus;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;

import java.util.ArrayList;
import java.util.List;

/*
   礼包列表
 */
public class XYGiftActivity extends BaseControlActivity implements MessageBus.MessageListener {

    private RelativeLayout backgroundLayout;
    private RelativeLayout rootLayout;

    private ImageView closeButton;
    private TextView helpButton;
    private TextView helpText;
    private ListView giftListView;
    private Button titleBackButton;
    /**
     * Starts empty and is replaced only by a non-null list from a successful load.
     */
    private List<GiftBeanNew.Gift> gifts = new ArrayList<>();
    /**
     * Set in onCreate before initDatas runs, because the requests and their callbacks use it for
     * encryption and toasts.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_xygift"));
        // This registration is undone in finish; until then, onMessage receives bus messages.
        MessageBus.getInstance().register(this);
        context = this;
        titleBackButton = findViewById(ResourceUtils.getResId(this, "id", "xy_lefttitle_head"));
        backgroundLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_xygift_bg"));
        rootLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_xygift_bg"));
        closeButton = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_close"));
        helpButton = findViewById(ResourceUtils.getResId(this, "id", "tv_gif_lsit_help"));
        helpText = findViewById(ResourceUtils.getResId(this, "id", "tv_gif_lsit_help_text"));
        giftListView = findViewById(ResourceUtils.getResId(this, "id", "xy_lv_list"));

        initDatas();
    }

    @Override
    public void initDatas() {
        String backgroundName;
        // Under the XYThemeName theme in portrait the background image name is empty; every other
        // case uses the big-dialog image.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
            backgroundName = "";
        } else {
            backgroundName = "xyyou2_bigdialogbackground.png";
        }
        // In landscape under XYThemeName the image gets a fixed 450 by 370 size and the root is
        // transparent; otherwise the big-dialog size and backgroundColor are used.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, backgroundLayout, 450, 370, backgroundName);
            rootLayout.setBackground(ViewStyler.createBackground(this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundName);
            rootLayout.setBackground(ViewStyler.createBackground(this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        ViewStyler.setTextStyle(titleBackButton, XYTheme.loginTipSize, XYTheme.primaryColor);

        closeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        ViewStyler.setTextStyle(helpButton, XYTheme.giftSize, XYTheme.secondaryColor);

        setListeners();
    }

    @Override
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracker is told about the close before the activity finishes.
                CardClickTracker.getInstance().onClose(XYGiftActivity.this);
                finish();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on help toggles the tip text between VISIBLE and GONE.
                if (helpText.getVisibility() == View.VISIBLE) {
                    helpText.setVisibility(View.GONE);
                } else {
                    helpText.setVisibility(View.VISIBLE);
                }

            }
        });
        // The list is requested from here, so every setListeners call starts a fresh load.
        loadGiftList();
    }

    /**
     * Parameters are joined as key=value pairs separated by &, with values appended as they are
     * and no URL encoding; XYSdkPresenter.userInfo must be non-null, or reading token throws.
     */
    public void loadGiftList() {
        StringBuilder queryParams = new StringBuilder();
        queryParams.append("bd_vid=" + StringUtils.bdVid);
        queryParams.append("&design_id=" + StringUtils.desginId);
        queryParams.append("&token=" + XYSdkPresenter.userInfo.token);
        queryParams.append("&uid=" + XYSdkPresenter.userInfo.id);
        queryParams.append("&membershipLevel=" + CardClickTracker.getInstance().membershipLevel);
        // The endpoint URL goes into AESencryption along with the parameters, and the returned
        // string is what Soul.loopGet requests.
        String encrypted = StringUtils.AESencryption(context, queryParams, "https://www.vendor.example/sdkv3/profile/giftList");

        Soul.loopGet(encrypted).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onError(com.ys.soul.model.Response<XYCommonResp<EncryptedResult>> response) {
                super.onError(response);
                Log.e("xysdk", "get getCServiceInfo is onError ");
            }

            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> result = response.body();
                // A successful reply carries data and key; AESdecrypt turns them into the JSON
                // that Gson maps onto GiftBeanNew.
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = result.result;
                    String decrypted = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);

                    GiftBeanNew giftInfo = new Gson().fromJson(decrypted, GiftBeanNew.class);
                    List<GiftBeanNew.Gift> giftList = giftInfo.giftList;

                    // A null giftList keeps the current list and adapter; an empty cdk_tips keeps
                    // whatever help text is already shown.
                    if (giftList != null) {
                        gifts = giftList;
                        if (!TextUtils.isEmpty(giftInfo.cdk_tips)) {
                            helpText.setText(giftInfo.cdk_tips);
                        }
                        // Each load builds a new adapter over the fresh list, with 0 as its third
                        // argument.
                        GiftBagAdapter giftBagAdapter = new GiftBagAdapter(XYGiftActivity.this, gifts, 0);
                        giftListView.setAdapter(giftBagAdapter);
                    }
                } else {
                    // On a server-side failure the server's msg is shown as a toast with style 2.
                    ToastUtils.showToast(context, result.msg, 2);
                    Log.e("xysdk", "get getCServiceInfo is fail :" + result.msg);
                }

            }
        });
    }

    /**
     * Claims one gift at the given harvestLocation (onMessage passes "2"). A null or empty sid is
     * sent as an empty value, and the other parameters follow the same pattern as loadGiftList.
     */
    public void harvestGift(GiftBeanNew.Gift gift, String harvestLocation) {
        String sid = "";
        if (!TextUtils.isEmpty(gift.sid)) {
            sid = gift.sid;
        }
        StringBuilder queryParams = new StringBuilder();
        queryParams.append("bd_vid=" + StringUtils.bdVid);
        queryParams.append("&design_id=" + StringUtils.desginId);
        queryParams.append("&token=" + XYSdkPresenter.userInfo.token);
        queryParams.append("&uid=" + XYSdkPresenter.userInfo.id);
        queryParams.append("&giftId=" + gift.giftId);
        queryParams.append("&harvestLocation=" + harvestLocation);
        queryParams.append("&giftStatus=" + gift.giftStatus);
        queryParams.append("&sid=" + sid);
        queryParams.append("&giftType=" + gift.gift_type);
        String encrypted = StringUtils.AESencryption(context, queryParams, "https://www.vendor.example/sdkv3/profile/harvestGift");

        Soul.loopGet(encrypted).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onError(com.ys.soul.model.Response<XYCommonResp<EncryptedResult>> response) {
                super.onError(response);
                Log.e("xysdk", "XYGiftActivity getHarvestGift is onError ");
            }

            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> result = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = result.result;
                    String decrypted = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    LogUtils.debug("XYGiftActivity getHarvestGift:" + decrypted);
                    GetCdk getCdk = new Gson().fromJson(decrypted, GetCdk.class);
                    // After each successful claim the list is reloaded so giftStatus values
                    // refresh, and the server's message is shown with style 3.
                    loadGiftList();
                    ToastUtils.showToast(context, result.msg, 3);

                    // A returned cdk goes to StringUtils.copyText; for gift_type "7",
                    // StringUtils.tips is also set to false.
                    if (!TextUtils.isEmpty(getCdk.cdk)) {
                        StringUtils.copyText(getCdk.cdk, context);
                        if (gift.gift_type.equals("7")) {
                            StringUtils.tips=false;
                        }
                    }
                } else {
                    ToastUtils.showToast(context, result.msg, 2);
                    Log.e("xysdk", "XYGiftActivity getHarvestGift is fail ");
                }

            }
        });
    }

    /** Closing (X, back) stops this page from receiving gift taps of a later gift page. */
    @Override
    public void finish() {
        MessageBus.getInstance().unregister(this);
        super.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN hides the help text and reports the event as unhandled; every other
        // action is reported as handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            helpText.setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only messages with what 0 are handled; their Bundle must hold a GiftBeanNew.Gift under
        // "gift", and any status other than 1, 2 or 3 does nothing.
        if (msg.what == 0) {
            Bundle data = msg.getData();
            GiftBeanNew.Gift giftBean = (GiftBeanNew.Gift) data.getSerializable("gift");
            // 1 领取  2复制   3打开
            if (giftBean.giftStatus.equals("1")) {
                // Status 1 triggers a claim with location "2".
                harvestGift(giftBean, "2");
            } else if (giftBean.giftStatus.equals("2")) {
                // Status 2 copies the gift's giftCode together with a hint text.
                StringUtils.copyText(giftBean.giftCode, context, "复制成功，进入游戏兑换~");
            } else if (giftBean.giftStatus.equals("3")) {
                String wxlink =
                        XYSdkPresenter.getSettings(this).wchat_link;
                // Status 3 opens the wchat_link from the current settings.
                StringUtils.viewpageLoadUrl(wxlink);
            }
        }
    }
}
