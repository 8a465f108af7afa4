/*
 * Background task started by XYSdkPresenter.login. It blocks on XYLoginCenter's init latch, then
 * posts a LoginDispatcher to the activity's UI thread.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.util.Log;

class LoginWaiter implements Runnable {
    final Activity activity;
    final XYLoginCallback callback;

    LoginWaiter(Activity activity, XYLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Log.e("tysdk", "login await");
            XYLoginCenter.instance().initCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // This line is also reached after an interrupt, so the login still goes ahead if the latch
        // never opened.
        activity.runOnUiThread(new LoginDispatcher(this));
    }
}
