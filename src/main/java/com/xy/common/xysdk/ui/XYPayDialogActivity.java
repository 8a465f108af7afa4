/*
 * Payment screen driven by the intent extras that XYPayCenter.pay supplies and by the loaded
 * settings. onCreate builds the themed panel and fills the radio group with payment methods. It
 * may hide the panel while the real-name screen runs; showPayContainer reveals it again through
 * the static current reference. startPay checks the anti-addiction limit, then hands the chosen
 * method and the order to PayChannel. Every exit (paid, failed, closed, back, destroyed) goes
 * through report, which delivers one result to the game's callback and clears it.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.paychannel.PayChannel;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;

/**
 * 支付界面：显示订单的商品与金额、设置项列出的支付方式，把订单交给支付渠道并回调游戏。
 * 设置项 pay_smz 要求实名而用户未实名时，先打开实名（支付模式），实名完成或关闭后由
 * PayAntiAddictionManager / showPayContainer 恢复，或由实名界面关闭本界面（支付失败）。
 * 订单字段见 XYPayCenter.pay 放入的 extras。
 */
public class XYPayDialogActivity extends BaseControlActivity {
    /**
     * Last created instance, so static callers can reach it; onDestroy clears it only if it still
     * points here.
     */
    private static XYPayDialogActivity current;
    private View container;
    private RadioGroup typeGroup;
    /**
     * Guards report so the game hears one outcome, even though finishPay and onDestroy both call
     * it.
     */
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_pay"));
        container = findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_pay_container"));
        TextView title = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        TextView product = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_pay_product"));
        TextView amount = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_pay_amount"));
        ImageView close = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        Button payButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_pay"));
        typeGroup = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rg_pay_type"));
        // These static references let code outside this activity reach it; onDestroy releases
        // both.
        current = this;
        StringUtils.payActivity = this;

        container.setBackground(ViewStyler.createBackground(this, container, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        title.setText("支付中心");
        ViewStyler.setTextStyle(title, XYTheme.loginTipSize, XYTheme.primaryColor);
        product.setText("商品：" + order("productName"));
        ViewStyler.setTextStyle(product, XYTheme.buttonSize, XYTheme.secondaryColor);
        amount.setText("¥" + order("amount"));
        ViewStyler.setTextStyle(amount, XYTheme.loginTipSize, XYTheme.highLevelColor);
        close.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        payButton.setBackground(ViewStyler.createBackground(this, payButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyler.setTextStyle(payButton, XYTheme.buttonSize, XYTheme.buttonColor);
        XY2Settings settings = XYSdkPresenter.getSettings(this);
        addPayTypes(settings);
        close.setOnClickListener(v -> finishPay(false, "取消支付"));
        payButton.setOnClickListener(v -> startPay());

        if (StringUtils.isPayShowWindow) {
            XYLoginCenter.instance().isShowWindow(this, "1");
        }
        // A non-empty pay_smz other than "0" means real-name is required. For example, "1" with
        // isRealName false hides the panel (INVISIBLE keeps its layout) and opens real-name with
        // antiAddictionType 3 and the pay flags set.
        if (settings != null && !TextUtils.isEmpty(settings.pay_smz) && !"0".equals(settings.pay_smz) && !StringUtils.isRealName) {
            container.setVisibility(View.INVISIBLE);
            StringUtils.isPayAction = true;
            StringUtils.ispayAntiAddiction = true;
            StringUtils.antiAddictionType = 3;
            startActivity(new Intent(this, XYRealNameActivity.class));
        }
    }

    /** 实名（支付触发）结束后恢复支付面板。 */
    public static void showPayContainer() {
        if (current != null) {
            current.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 支付方式：pay_type_show_sort 为逗号分隔的 "alipay"、"wechat"（为空时两者都有），
     * 角标取 alipay_angle_mark / wechat_angle_mark，pay_recommend_type 为默认选中项。
     */
    private void addPayTypes(XY2Settings settings) {
        // Missing settings or an empty sort fall back to both methods in alipay-then-wechat order;
        // unknown keys are skipped below.
        String sort = settings == null || TextUtils.isEmpty(settings.pay_type_show_sort) ? "alipay,wechat" : settings.pay_type_show_sort;
        String recommend = settings == null ? null : settings.pay_recommend_type;
        for (String key : sort.split(",")) {
            key = key.trim();
            String label = "alipay".equals(key) ? "支付宝" : "wechat".equals(key) ? "微信支付" : null;
            if (label == null) {
                continue;
            }
            String mark = settings == null ? null : "alipay".equals(key) ? settings.alipay_angle_mark : settings.wechat_angle_mark;
            RadioButton button = new RadioButton(this);
            // A generated id is needed because RadioGroup.check selects by id.
            button.setId(View.generateViewId());
            // The tag carries the method key that startPay passes to PayChannel.
            button.setTag(key);
            button.setText(TextUtils.isEmpty(mark) ? label : label + "（" + mark + "）");
            ViewStyler.setTextStyle(button, XYTheme.buttonSize, XYTheme.primaryColor);
            typeGroup.addView(button);
            // The first added button is checked as the default, and a later button matching
            // pay_recommend_type overrides it. For example, sort "alipay,wechat" with recommend
            // "wechat" ends with WeChat checked.
            if (typeGroup.getCheckedRadioButtonId() == View.NO_ID || key.equals(recommend)) {
                typeGroup.check(button.getId());
            }
        }
    }

    private void startPay() {
        // Drops taps that isFastClick reports as too quick.
        if (isFastClick()) {
            return;
        }
        // The anti-addiction manager decides from the amount whether this payment may go ahead; on
        // refusal the screen stays open.
        if (!PayAntiAddictionManager.getInstance().allows(this, order("amount"))) {
            return;
        }
        // With nothing checked the id is NO_ID and the lookup yields null, e.g. when the sort
        // listed no known method and the group is empty.
        View checked = typeGroup.findViewById(typeGroup.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtils.showToast(this, "请选择支付方式", 1);
            return;
        }
        showLoading();
        PayChannel.pay(this, (String) checked.getTag(), order("orderId"), order("amount"), (paid, msg) -> {
            // Loading is dismissed before either outcome, since both paths finish the activity.
            dismissLoading();
            if (paid) {
                onPaid();
            } else {
                finishPay(false, msg);
            }
        });
    }

    /** 支付成功：媒体回传，未绑定手机时提示绑定（充值成功请升级账号），回调游戏。 */
    private void onPaid() {
        // Passes the full order to XYSdkPresenter.mediumrecharge before the game callback; the
        // argument after serverId is always empty.
        XYSdkPresenter.mediumrecharge(this, order("amount"), order("orderId"), order("productId"), order("productName"),
                order("serverId"), "", order("uid"), StringUtils.roleId, order("roleName"), order("roleLevel"), order("extra"),
                order("notifyUrl"));
        // The bind prompt opens with code "1" only when neither a bound phone nor a login phone is
        // known.
        if (TextUtils.isEmpty(StringUtils.bindPhone) && TextUtils.isEmpty(StringUtils.loginPhone)) {
            startActivity(new Intent(this, XYIsBindPhoneActivity.class).putExtra("code", "1"));
        }
        // Success reports the orderId as the message, so the game gets its own order id back.
        finishPay(true, order("orderId"));
    }

    private void finishPay(boolean paid, String msg) {
        report(paid, msg);
        finish();
    }

    /**
     * Takes the callback and clears the static field before invoking it, so a later report cannot
     * deliver to the same callback twice; a null callback still marks the result as reported.
     */
    private void report(boolean paid, String msg) {
        if (reported) {
            return;
        }
        reported = true;
        XYPayCallback callback = XYPayCenter.payCallback;
        XYPayCenter.payCallback = null;
        if (callback == null) {
            return;
        }
        if (paid) {
            callback.onPayComplete(msg);
        } else {
            callback.onPayError(msg);
        }
    }

    /**
     * Missing extras read as "", so displays and channel calls never receive null.
     */
    private String order(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: a cancel error is reported and the screen finishes.
        finishPay(false, "取消支付");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 被实名界面关闭（必须实名而未实名）等未回调的情况按支付失败回调
        report(false, "支付未完成");
        // Clears the statics only if no newer instance has replaced them.
        if (current == this) {
            current = null;
        }
        if (StringUtils.payActivity == this) {
            StringUtils.payActivity = null;
        }
    }
}
