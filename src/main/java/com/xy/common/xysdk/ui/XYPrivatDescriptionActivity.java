/*
 * Lists privacy-related documents taken from the cached settings' agreement_list, then appends one
 * more entry fetched from the server. onCreate binds the views, shows a back arrow in place of the
 * close icon, and then calls setupViews, bindBackClick and loadFilings in turn. setupViews creates
 * privateBeans' adapter, and loadFilings only appends to that list. loadFilings guards on the same
 * null list, so it does not run when setupViews skipped the adapter. Tapping an entry opens its
 * url in an external viewer when the url is non-empty.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.Adapter.PrivateAdapter;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AppVersionUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XYPrivatDescriptionActivity extends BaseControlActivity {


    RelativeLayout privacyLayout;
    ListView privateList;
    RelativeLayout backgroundLayout;
    private TextView titleText;
    private ImageView backImage;
    private ImageView closeImage;

    private PrivateAdapter privateAdapter;
    private XY2Settings.PrivateBean selectedBean;
    /**
     * Backs the adapter; the click handler indexes it by list position, so items must be added
     * here and followed by notifyDataSetChanged.
     */
    private List<XY2Settings.PrivateBean> privateBeans = new ArrayList<>();

    private void setupViews() {
        titleText.setText("隐私相关说明");
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        String res = "xyyou2_bigdialogbackground.png";
        // Under the named theme, portrait empties the image name, while landscape keeps the
        // default image, drawn at a fixed 450 by 370 over a transparent inner background.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
            res = "";
        }
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, privacyLayout, 450, 370, res);
            backgroundLayout.setBackground(ViewStyler.createBackground(this, backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, privacyLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, res);
            backgroundLayout.setBackground(ViewStyler.createBackground(this, backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // Without an agreement list the adapter is never created, and the list stays empty and
        // unclickable. An empty list still gets the adapter, for the filing entry loadFilings adds.
        if (XYSdkPresenter.getSettings(this).agreement_list == null) {
            return;
        }
        // Copies the entries into this activity's own list, so the filing entry appended later
        // does not alter the settings' list.
        privateBeans.addAll(XYSdkPresenter.getSettings(this).agreement_list);
        privateAdapter = new PrivateAdapter(this, privateBeans);
        privateList.setAdapter(privateAdapter);
        privateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into privateBeans because the adapter was built on
                // that same list.
                selectedBean = privateBeans.get(position);
                if (!TextUtils.isEmpty(selectedBean.url)) {
                    openUrl(selectedBean.url);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getResId(this, "layout", "activity_x_y_privat_description"));
        titleText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        privacyLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_provate_description"));
        backImage = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        closeImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        privateList = findViewById(ResourceUtils.getResId(this, "id", "lv_private"));
        backgroundLayout=findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_usercenter_bg"));
        backImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        backImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.GONE);
        setupViews();
        bindBackClick();
        loadFilings();
    }
    private void loadFilings() {
        // This is the same guard as in setupViews: with a null list privateAdapter was never
        // created, and the success handler's notifyDataSetChanged would have nothing to call.
        if (XYSdkPresenter.getSettings(this).agreement_list == null) {
            return;
        }

        // Sends the app's display name as an encrypted query; the response carries an encrypted
        // payload and its key, which onSuccess decrypts into JSON.
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder()
                .append("&game_show_name=" + AppVersionUtils.getAppName(this)),
                "https://api.example/sdkv3/sdkinit/getFilings"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                // Failure is left entirely to the base callback, and no entry is added.
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYPrivatDescriptionActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> body = response.body();
                // An unsuccessful response body adds nothing to the list.
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(body.result.encryptedData, body.result.key);
                    LogUtils.debug("info = " + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        XY2Settings.PrivateBean bean = new XY2Settings.PrivateBean();
                        bean.title = "备案号";
                        // optString yields "" for a missing key, so an absent url produces an
                        // entry whose tap does nothing.
                        bean.url = jsonObject.optString("filings_url");
                        bean.content = jsonObject.optString("filings_name");
                        // Appended after the settings entries, so it shows last; the notify call
                        // is what makes the list redraw with it.
                        privateBeans.add(bean);
                        privateAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                        // Malformed JSON is printed and skipped, leaving the list as it was.
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    public void bindBackClick(){
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent web = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the viewer start in its own task rather than on top of this dialog.
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(web);
    }
}
