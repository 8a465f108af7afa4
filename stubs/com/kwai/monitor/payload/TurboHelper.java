// Stand-in for the ad-monitor SDK's channel reader (Kuaishou): the channel written into the APK.
package com.kwai.monitor.payload;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

public class TurboHelper {
    /** Same APK channel as the Hume stand-in reads (the APK's zip comment). */
    public static String getChannel(Context context) {
        return HumeSDK.getChannel(context);
    }
}
