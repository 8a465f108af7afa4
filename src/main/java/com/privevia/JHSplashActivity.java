/*
 * Splash screen base that leaves the pre-splash hook empty and hands splash completion to
 * onJHSplashFinish, which each concrete subclass must implement.
 */
package com.privevia;

import android.content.Context;
import android.os.Bundle;

import com.xy.common.xysdk.ui.XYSplashActivty;

public abstract class JHSplashActivity extends XYSplashActivty {
    @Override
    public void onSplashBefore(Context context, Bundle bundle) {

    }

    @Override
    public void onSplashFinish() {
        onJHSplashFinish();
    }
    abstract public void onJHSplashFinish();
}
