/*
 * Runs the login checks when ensureImei reports back through onError: it reads and trims the
 * account and password fields and stops with a toast if either is empty. If the settings require
 * agreement and the box is unchecked, it shows the agreement tip; otherwise it runs the
 * risk-control check, which continues in a LoginServiceCallback.
 */
package com.xy.common.xysdk.ui;

import android.text.TextUtils;

import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.RiskControlChecker;

// 登录确认回调
class LoginConfirmCallback implements LoadCallback {
    final LoginClickListener clickListener;

    LoginConfirmCallback(LoginClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onError(String errorMsg) {
        String account = clickListener.activity.accountEdit.getText().toString().trim();
        String password = clickListener.activity.passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(clickListener.activity, "请输入账号", 1);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(clickListener.activity, "请输入密码", 1);
            return;
        }

        // 检查协议 未勾选选中状态弹出协议弹框否则走登录流程
        if (XYSdkPresenter.getSettings(clickListener.activity) != null
                && !TextUtils.isEmpty(XYSdkPresenter.getSettings(clickListener.activity).agreementSet)
                && !TextUtils.equals(XYSdkPresenter.getSettings(clickListener.activity).agreementSet, "0")) {
            // Agreement is required only when settings exist and agreementSet is neither empty nor
            // "0"; with "1" and the box unchecked, the tip is shown and login stops here.
            if (!clickListener.activity.accountAgreeCheck.isChecked()) {
                clickListener.activity.showAgreeTip(new AgreementTipCallback(this, account, password));
                return;
            }
        }

        RiskControlChecker.checkRiskControl(
                clickListener.activity,
                account,
                password,
                new LoginServiceCallback(this, account, password)
        );
    }

    @Override
    public void onLoaded(int code, String message) {
    }

}
