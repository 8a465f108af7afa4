/*
 * Screen in the account-recovery flow that asks the user to complete a name and an ID number and
 * sends them for verification. onCreate inflates the layout, then initViews, applyTheme and
 * bindListeners run in that order, because the later two use the view fields that initViews fills.
 * applyTheme also reads the intent extras into accountInfo, account and uid, and it shows the
 * stored name and ID fragments as labels. On submit, requestVerify sends an encrypted query built
 * from those fields and the typed text. A successful reply is decrypted and opens
 * XYForgetSuccessActivity with the recovered account.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.ForgetAccountInfo;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

public class XYVerifyIdCardActivity extends BaseControlActivity {

    private TextView titleText, tipAccountText, nameText, idCardText;
    private RelativeLayout nameRow, idCardRow;
    private EditText nameEdit, idCardEdit;
    private View backgroundView, divider, divider2;
    private ImageView closeImage, backImage;
    private TextView actionButton;
    private LinearLayout mainLayout;

    /**
     * Filled from the intent in applyTheme and read again when the request is built, so these
     * fields carry state between the two steps.
     */
    private ForgetAccountInfo accountInfo;
    /**
     * Starts empty but is overwritten by getStringExtra, which returns null if the extra is
     * absent; string concatenation in requestVerify then writes the text "null".
     */
    private String account = "";
    private String uid = "";

    /**
     * Ids are looked up by name through ResourceUtils, not R constants. This must run after
     * setContentView, since findViewById only searches the inflated layout.
     */
    private void initViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_forget_verify_idcard"));
        mainLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_forget_verify_idcard"));
        actionButton = findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_forget_verify_idcard"));
        titleText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backImage = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));

        tipAccountText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipaccount_forget_verify_idcard"));
        nameRow = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_name_forget_verify_idcard"));
        nameText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_name_forget_verify_idcard"));
        divider = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line_forget_verify_idcard"));
        nameEdit = findViewById(ResourceUtils.getResId(this, "id", "xy_et_name_forget_verify_idcard"));
        idCardRow = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_idcard_forget_verify_idcard"));
        idCardText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_idcard_forget_verify_idcard"));
        divider2 = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line2_forget_verify_idcard"));
        idCardEdit = findViewById(ResourceUtils.getResId(this, "id", "xy_et_idcard_forget_verify_idcard"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is also resolved by name, so the resource name must match exactly.
        setContentView(ResourceUtils.getResId(XYVerifyIdCardActivity.this, "layout", "activity_xyforget_verify_idcard"));

        initViews();
        applyTheme();
        bindListeners();
    }

    private void applyTheme() {
        // The background image step is skipped only when the asset prefix is exactly the default
        // prefix.
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String photoString = "";
            // Themed portrait gets an empty file name; every other case gets the big dialog image.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
                photoString = "";
            } else {
                photoString = "xyyou2_bigdialogbackground.png";
            }

            // Themed landscape uses a fixed 450x370 size; otherwise the theme's little-dialog
            // sizes apply. For example, themed portrait passes the empty name at little-dialog
            // size, while an unthemed prefix passes the big image at little-dialog size.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, photoString);
            } else {
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth,
                        XYTheme.littledialogbackgroundColorHeight, photoString);
            }
        }

        // In themed landscape the panel is drawn in XYTheme.transparent; in every other case it
        // uses XYTheme.backgroundColor, with the same size and radius.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight,
                    XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight,
                    XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The decode only checks whether the button image exists. If it returns null, a rounded
        // shape in mainColor is drawn instead.
        if ((AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null)) {
            ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    XYTheme.mainColor, XYTheme.buttonRadius));
        }

        ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(idCardText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(nameText, XYTheme.buttonSize, XYTheme.primaryColor);
        // The edit fields get the extra secondaryColor argument that the plain labels do not.
        ViewStyler.setTextStyle(idCardEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(nameEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);

        // Color.parseColor throws IllegalArgumentException if the theme colour string is
        // malformed.
        divider.setBackgroundColor(Color.parseColor(XYTheme.theDividerColor));
        divider2.setBackgroundColor(Color.parseColor(XYTheme.theDividerColor));
        backImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        nameRow.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));
        idCardRow.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));

        // The title reads "Recover account".
        titleText.setText("找回账号");
        backImage.setVisibility(View.VISIBLE);

        // A missing "info" extra leaves accountInfo null, so setText throws; the catch only logs
        // it, and the labels keep their layout text.
        try {
            accountInfo = (ForgetAccountInfo)getIntent().getSerializableExtra("info");
            account = getIntent().getStringExtra("account");
            uid = getIntent().getStringExtra("uid");

            nameText.setText(accountInfo.name);
            idCardText.setText(accountInfo.idNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked in order, so only the first empty one is reported:
                // "Please enter name", then "Please enter ID number".
                String name = nameEdit.getText().toString();
                String idCard = idCardEdit.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(XYVerifyIdCardActivity.this, "请输入姓名", 2);
                    return;
                }

                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToast(XYVerifyIdCardActivity.this, "请输入身份证号", 2);
                    return;
                }

                // Each value sent is the stored fragment followed by the typed text, e.g. stored
                // "A" and typed "B" give "AB".
                requestVerify(accountInfo.name + name, accountInfo.idNumber + idCard);
            }
        });
    }

    /**
     * Builds "&name=…&idNumber=…&account=…&uid=…" and passes it with the endpoint to
     * StringUtils.AESencryption, whose result is the string given to Soul.loopGet.
     */
    private void requestVerify(String name, String idCard) {
        String requestStr = StringUtils.AESencryption(XYVerifyIdCardActivity.this,
                (new StringBuilder().append("&name=" + name)
                        .append("&idNumber=" + idCard)
                        .append("&account=" + account)
                        .append("&uid=" + uid)), "https://www.sdk.example/sdkv3/forgotaccount/forgotAccountVerifyRealName");

        // The anonymous TypeToken subclass keeps the full generic type so Gson can parse the
        // nested response.
        Soul.loopGet(requestStr).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    // The payload is decrypted with the key sent alongside it in the same
                    // response, then parsed as JSON.
                    String result = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);

                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // optString returns an empty string when "account" is missing, so the
                        // success screen may receive "".
                        String account = resultJson.optString("account");

                        Intent intent = new Intent();
                        intent.putExtra("account", account);
                        intent.setClass(XYVerifyIdCardActivity.this, XYForgetSuccessActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the success screen
                        // does not return here.
                        finish();
                    } catch (Exception e) {
                        // A JSON parse failure is only logged, so the user stays on this screen
                        // with no message.
                        e.printStackTrace();
                    }
                } else {
                    // When the server reports failure, its msg text is shown as is.
                    ToastUtils.showToast(XYVerifyIdCardActivity.this, response.body().msg, 2);
                }
            }
        });
    }
}
