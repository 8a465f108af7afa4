// Stand-in for the host channel framework's activity-lifecycle plug-in base.
package com.shjuhe.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/** The host calls these from the game Activity of the same names. */
public abstract class IPluginActivity {
    private final Activity activity;

    public IPluginActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void finish();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract void startActivityForResult(Intent intent, int requestCode, Bundle options);

    public abstract void startActivity(Intent intent);

    public abstract void startActivity(Intent intent, Bundle options);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void attachBaseContext(Context newBase);

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("IPluginActivity", activity + " focus " + hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("IPluginActivity", activity + " permissions " + requestCode);
    }
}
