/*
 * Closes SDK screens when an "activity_control" broadcast arrives, using the static screens list
 * and resumedScreen that BaseControlActivity keeps. exitApp closes every screen and then ends the
 * process.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.ArrayList;

/**
 * 监听 "activity_control" 广播，按 int 附加参数 close_all 关闭SDK界面：
 * 12 只关闭异地登录风控的三个界面（含发送方，登录界面保留）；其他值关闭除前台界面（发送方）以外的全部SDK界面。
 * 注册它的游戏界面不受影响。
 */
public class ActivityControlReceiver extends BroadcastReceiver {

    /** @param activity 注册本接收器的游戏界面（不会被关闭） */
    public ActivityControlReceiver(Activity activity) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra("close_all", 0);
        // Loops over a copy because finishing a screen leads to its removal from screens in
        // onDestroy.
        for (BaseControlActivity screen : new ArrayList<>(BaseControlActivity.screens)) {
            boolean risk = screen instanceof XYAllopatryRiskActivity || screen instanceof XYAllopatryRiskVerifyCodeActivity
                    || screen instanceof XYSetUsuallyLocationActivity;
            // With code 12 and a login screen plus a risk screen open, only the risk screen is
            // finished. With code 0, every screen except the resumed one is finished, and all of
            // them are finished if none is resumed.
            if (code == 12 ? risk : screen != BaseControlActivity.resumedScreen) {
                screen.finish();
            }
        }
    }

    /** 退出应用：关闭全部SDK界面和同一任务里的界面，然后结束进程（可重复调用） */
    public static void exitApp(Activity activity) {
        for (BaseControlActivity screen : new ArrayList<>(BaseControlActivity.screens)) {
            screen.finish();
        }
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
