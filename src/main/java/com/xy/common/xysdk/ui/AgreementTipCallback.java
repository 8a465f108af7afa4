/*
 * Reaches the login screen through confirmCallback.clickListener.activity and ticks its agreement
 * box. It then passes the captured credentials to RiskControlChecker, with an
 * AgreementLoginCallback wrapping this object.
 */
package com.xy.common.xysdk.ui;

import android.view.View;

import com.xy.common.xysdk.util.RiskControlChecker;

// 协议提示框“确定”后：勾选协议，带着当时的账号密码继续走风控检查与登录
class AgreementTipCallback implements View.OnClickListener {
    final LoginConfirmCallback confirmCallback;
    final String account;
    final String password;

    AgreementTipCallback(LoginConfirmCallback callback, String account, String password) {
        confirmCallback = callback;
        // The account and password are fixed when the prompt is built, so later edits to the input
        // fields are not used.
        this.account = account;
        this.password = password;
    }

    @Override
    public void onClick(View v) {
        XYLoginThemeActivity activity = confirmCallback.clickListener.activity;
        activity.accountAgreeCheck.setChecked(true);
        RiskControlChecker.checkRiskControl(activity, account, password, new AgreementLoginCallback(this));
    }
}
