/*
 * Runs on the UI thread after LoginWaiter has waited for login setup. In cloud mode it stores the
 * callback in both static slots, shows a toast and starts the cloud login; otherwise it passes the
 * login to XYLoginCenter.startLogin.
 */
package com.xy.common.xysdk.ui;

import android.util.Log;
import android.widget.Toast;

import com.xy.common.xysdk.util.StringUtils;

class LoginDispatcher implements Runnable {
    final LoginWaiter waiter;

    LoginDispatcher(LoginWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        // Nothing happens whenever StringUtils.isFastClick(2000) returns false.
        if(!StringUtils.isFastClick(2000)){
            return;
        }
        Log.e("tysdk", "login await  222");
        if(XYSdkPresenter.isDouYinCloud){
            XYSdkPresenter.loginCallback = waiter.callback;
            XYLoginCenter.callback = waiter.callback;
            Toast.makeText(waiter.activity,"登录中，请稍候...",Toast.LENGTH_LONG).show();
            XYSdkPresenter.loginCloudGame(waiter.activity);
        }else{
            XYLoginCenter.instance().startLogin(waiter.activity, waiter.callback);
        }
    }
}
