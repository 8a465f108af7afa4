/*
 * Forwards the host Activity's lifecycle, result, intent, configuration, focus and permission
 * callbacks to XYSdk, always passing the Activity given to the constructor. onCreate, onDestroy,
 * finish and the startActivity overloads do nothing.
 */
package com.privevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.shjuhe.sdk.plugin.IPluginActivity;
import com.xy.common.xysdk.XYSdk;

public class BlankPluginActivity extends IPluginActivity {
    private Activity activity;

    /**
     * The same Activity is handed to the base class and kept for the SDK calls.
     */
    public BlankPluginActivity(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
        Log.d("sdkiiiii","xy onStart");

        // 在这里调用了渠道Activity的onStart
        XYSdk.onStart(activity);
    }

    @Override
    public void onRestart() {
        XYSdk.onRestart(activity);
    }

    @Override
    public void onResume() {
        XYSdk.onResume(activity);
    }

    @Override
    public void onPause() {
        XYSdk.onPause(activity);
    }

    @Override
    public void onStop() {
        XYSdk.onStop(activity);
    }

    @Override
    public void onDestroy() {
        // 销毁应采用onDestory(Context context)的通知
    }

    @Override
    public void finish() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code and result is forwarded, with nothing filtered here.
        XYSdk.onActivityResult(activity,requestCode, resultCode, data);

        // 这里，处理Activity的OnActivityResult
    }

    @Override
    public void onNewIntent(Intent intent) {
        // 这里处理Intent
        XYSdk.onNewIntent(activity,intent);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

    }

    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void startActivity(Intent intent, Bundle options) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       XYSdk.onConfigurationChanged(activity,newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Calls the base implementation first and then the SDK; onRequestPermissionsResult below
        // keeps the same order.
        super.onWindowFocusChanged(hasFocus);

        XYSdk.onWindowFocusChanged(activity,hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XYSdk.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);

    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Passes both the stored activity and the new base context, and the base class
        // implementation is not called here.
        XYSdk.attachBaseContext(activity, newBase);

    }

}
