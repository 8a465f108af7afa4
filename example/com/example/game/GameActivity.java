/*
 * Forwards the game Activity's lifecycle to the plug-in. onCreate builds a BlankPluginActivity
 * bound to this Activity, registers the Activity with GameApp.PLUGIN, and then calls the hooks'
 * onCreate. Every later callback calls the super method first and then the matching hook. Setup
 * and teardown are nested: the plug-in is told about the Activity before the hooks' onCreate, and
 * it is told the Activity is gone only after the hooks' onDestroy.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privevia.sdk.BlankPluginActivity;

/** The host game's Activity: hands its creation and every lifecycle event to the plug-in, as the channel framework does. */
public class GameActivity extends Activity {
    /**
     * Assigned in onCreate and used by every later callback, so no callback may reach a hook
     * before onCreate has run.
     */
    private BlankPluginActivity hooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hooks = new BlankPluginActivity(this);
        GameApp.PLUGIN.initActivity(this);
        hooks.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        hooks.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hooks.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hooks.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hooks.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hooks.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hooks.onDestroy();
        // Runs after hooks.onDestroy, the mirror of onCreate where initActivity came before
        // hooks.onCreate; keep both orders matched.
        GameApp.PLUGIN.onDestory(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes, results and permission arrays are passed on unchanged, so the plug-in
        // sees the same codes it started its requests with.
        hooks.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hooks.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hooks.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hooks.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        hooks.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
