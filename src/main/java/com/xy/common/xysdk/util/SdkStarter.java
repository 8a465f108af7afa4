/*
 * Fills the shared channel fields in StringUtils from the packaged config when appid is still
 * empty, then writes one info log line with the current identifiers, game version and simulator
 * flag.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.Log;

/**
 * SDK 启动记录：配置加载后（Application）与每次 initSdk（Activity）调用，
 * 记录当前渠道、版本与设备标识状态，便于排查；渠道信息缺失时从打包配置补齐。
 */
public class SdkStarter {

    public static void start(Context context) {
        // Only an empty appid triggers the reload. Once appid is set, later calls keep the aid and
        // channelLock already present, even when those are empty.
        if (StringUtils.isEmpty(StringUtils.appid)) {
            StringUtils.appid = DeviceInfo.getAppId(context);
            StringUtils.aid = DeviceInfo.getAid(context);
            StringUtils.channelLock = DeviceInfo.getChannel(context);
        }
        Log.i("xysdk", "start " + context.getClass().getSimpleName() + " appid=" + StringUtils.appid
                + " aid=" + StringUtils.aid + " channel=" + StringUtils.channelLock
                + " version=" + AppVersionUtils.getGameVersion(context) + " oaid=" + StringUtils.oaid
                + " simulator=" + StringUtils.isSimulatorid);
    }
}
