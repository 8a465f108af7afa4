/*
 * Lists the accounts tied to a phone number, parsed from JSON held in
 * XYSdkPresenter.FORGET_ACCOUNT_LIST_DATA. When one is tapped, it fetches that account's details
 * and opens either ID-card verification or the success screen. onCreate binds the views, then
 * applyTheme styles them, fills the list and wires the adapter, and setClickListeners wires the
 * back control. The tap handler passes the entry's aes_account and uid to requestAccountInfo,
 * which sends them encrypted, decrypts the reply into a ForgetAccountInfo and chooses the next
 * screen by realNameStatus.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.Adapter.ForgetAccountAdapter;
import com.xy.common.xysdk.data.ForgetAccount;
import com.xy.common.xysdk.data.ForgetAccountInfo;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XYForgetAccountListActivity extends BaseControlActivity {
    /**
     * 背景View
     */
    private View backgroundView;
    /**
     * 主界面UI
     */
    private LinearLayout mainLayout;
    /**
     * 提示文字与标题
     */
    private TextView tipText, titleText;
    /**
     * 关闭与返回图片
     */
    private ImageView closeImage, backImage;
    /**
     * 账号列表
     */
    private ListView accountList;
    /**
     * Filled once in applyTheme. The adapter is given this same list, so the positions it reports
     * index straight into it.
     */
    private ArrayList<ForgetAccount> accounts = new ArrayList<>();
    private ForgetAccountAdapter accountAdapter;


    private void applyTheme() {
        // The background image is skipped when the asset prefix is exactly "xy3default/".
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String key;
            // Themed assets in portrait get an empty image name. Every other case gets the big
            // dialog image.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
                key = "";
            } else {
                key = "xyyou2_bigdialogbackground.png";
            }
            // Themed landscape uses a fixed 450 by 370, and everything else uses the little dialog
            // size.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, key);
            } else {
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, key);
            }
        }
        //背景样式
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            // Transparent in themed landscape, and the theme background colour otherwise.
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        backImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        titleText.setText("找回账号");
        backImage.setVisibility(View.VISIBLE);
        // Builds the tip from the "phone" extra. If that throws, the exception is printed and the
        // tip keeps its layout text.
        try {
            String phone = getIntent().getStringExtra("phone");
            tipText.setText(StringUtils.getPhone(phone) + "关联如下账号：");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LogUtils.debug("info = " + XYSdkPresenter.FORGET_ACCOUNT_LIST_DATA);
            // Null or empty data leaves the list empty. If the JSON fails to parse, the error is
            // printed, and any entries added before the failure stay in the list.
            if (!TextUtils.isEmpty(XYSdkPresenter.FORGET_ACCOUNT_LIST_DATA)) {
                JSONArray jsonArray = new JSONArray(XYSdkPresenter.FORGET_ACCOUNT_LIST_DATA);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element becomes one entry, and missing keys become empty strings
                    // through optString. For example,
                    // [{"uid":"7","account":"a","aes_account":"x"}] yields one entry with uid "7".
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ForgetAccount account = new ForgetAccount();
                    account.uid = jsonObject.optString("uid");
                    account.aes_account = jsonObject.optString("aes_account");
                    account.account = jsonObject.optString("account");
                    accounts.add(account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        accountAdapter = new ForgetAccountAdapter(XYForgetAccountListActivity.this, accounts);
        accountAdapter.setClickListener(new ForgetAccountAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                // The position reported by the adapter selects the entry, whose aes_account and
                // uid drive the request.
                ForgetAccount forgetAccount = accounts.get(position);
                requestAccountInfo(forgetAccount.aes_account, forgetAccount.uid);
            }
        });
        accountList.setAdapter(accountAdapter);
    }


    private void setClickListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_forgetaccountlist"));
        mainLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_forgetaccountlist"));
        tipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipaccount_forgetaccountlist"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        accountList = (ListView) findViewById(ResourceUtils.getResId(this, "id", "xy_lv_list_forgetaccountlist"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(XYForgetAccountListActivity.this, "layout", "activity_xyforget_list_account"));
        findViews();
        applyTheme();
        setClickListeners();

    }

    /**
     * 请求账号信息
     */
    private void requestAccountInfo(String aes_account, String uid) {
        // The selected account and uid are joined into a query string and encrypted together with
        // the endpoint. The result is what loopGet requests.
        String param = StringUtils.AESencryption(this, new StringBuilder().append("&account=" + aes_account).append("&uid=" + uid), "https://www.sdkhost.example/sdkv3/forgotaccount/forgotAccountInfo");
        Soul.loopGet(param).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> result) {
                XYCommonResp<EncryptedResult> resultEntity = result.body();
                // On failure the server message is shown and the list stays open, so another entry
                // can be tried.
                if (result.body().isSuccess()) {
                    EncryptedResult encryptedResult = resultEntity.result;
                    // The payload is decrypted with its accompanying key and then parsed as a
                    // ForgetAccountInfo.
                    String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();
                    ForgetAccountInfo forgetAccountInfo = gson.fromJson(json, ForgetAccountInfo.class);
                    // A null parse result opens nothing.
                    if (forgetAccountInfo != null) {
                        Intent intent = new Intent();
                        // A realNameStatus of "1" sends the parsed info, the aes account and the
                        // uid to ID-card verification. Any other value, including null, goes to
                        // the success screen with the account name from the reply.
                        if (TextUtils.equals("1", forgetAccountInfo.realNameStatus)) {
                            intent.putExtra("info", forgetAccountInfo);
                            intent.putExtra("account", aes_account);
                            intent.putExtra("uid", uid);
                            intent.setClass(XYForgetAccountListActivity.this, XYVerifyIdCardActivity.class);
                        } else {
                            intent.putExtra("account", forgetAccountInfo.account);
                            intent.setClass(XYForgetAccountListActivity.this, XYForgetSuccessActivity.class);
                        }
                        // The list is not finished, so going back returns to it.
                        startActivity(intent);
                    }
                } else {//请求失败
                    ToastUtils.showToast(XYForgetAccountListActivity.this, result.body().msg, 2);
                }
            }
        });

    }
}
