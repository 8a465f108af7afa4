// Stand-in for the ad-analytics SDK's (AppLog) init configuration.
package com.bytedance.applog;

/** Holds what is set; AppLog.init logs it. */
public class InitConfig {
    private final String aid;
    private String channel;
    private int uriConfig;
    private boolean imeiEnable, autoTrackEnabled, logEnable, enablePlay;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    /**
     * These setters only store values for toString; in the real SDK they change how AppLog
     * collects and reports data.
     */
    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setImeiEnable(boolean b) { imeiEnable = b; }
    public void setAutoTrackEnabled(boolean b) { autoTrackEnabled = b; }
    public void setLogEnable(boolean b) { logEnable = b; }
    public void setEnablePlay(boolean b) { enablePlay = b; }
    public void setChannel(String channel) { this.channel = channel; }

    @Override
    public String toString() {
        return "aid=" + aid + " channel=" + channel + " uri=" + uriConfig + " imei=" + imeiEnable
                + " autoTrack=" + autoTrackEnabled + " log=" + logEnable + " play=" + enablePlay;
    }
}
