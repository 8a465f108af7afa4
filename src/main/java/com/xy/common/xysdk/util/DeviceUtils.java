/*
 * Helpers for SDK screens. isLandscape picks the layout mode. showExitDialog builds a
 * ConfirmDialog whose two buttons each dismiss it and then notify the XYExitCallback.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.widget.ConfirmDialog;

/**
 * 设备相关工具：屏幕方向、应用信息、退出确认框。
 */
public class DeviceUtils {

    /**
     * 当前是否横屏。主题布局在横屏时使用固定的 450x370 dp 窗口。
     * 以配置方向为准；方向未定义时比较屏幕宽高。
     */
    public static boolean isLandscape(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // An undefined orientation falls back to comparing pixel sizes, and a square screen counts
        // as portrait.
        if (config.orientation != Configuration.ORIENTATION_UNDEFINED) {
            return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels > dm.heightPixels;
    }

    /**
     * 退出确认框。"退出" 回调 onExitSuccess，"取消" 回调 onExitCancel；框不可取消，只能点按钮关闭。
     * ConfirmDialog 的 agree 按钮 (xyyou_tv_ok_dialog) 是描边的次按钮，disagree 按钮是主按钮，与其他调用处一致。
     */
    public static void showExitDialog(Activity activity, final XYExitCallback callback) {
        // The agree slot gets the text "取消" and the disagree slot gets "退出", which is why the
        // listeners below map agree to cancel.
        final ConfirmDialog dialog = new ConfirmDialog.Builder(activity, "确定要退出游戏吗？", "取消", "退出").build();
        dialog.setAgreeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so it is already gone when the
                // game reacts.
                dialog.dismiss();
                // A null callback still closes the dialog; it only skips the notification.
                if (callback != null) {
                    callback.onExitCancel();
                }
            }
        });
        dialog.setDisagreeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "退出" is reported through onExitSuccess; the SDK does not end the game
                // itself.
                dialog.dismiss();
                if (callback != null) {
                    callback.onExitSuccess();
                }
            }
        });
        dialog.show();
    }
}
