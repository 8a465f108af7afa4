/*
 * Tells the game whether an update flow was started.
 */
package com.xy.common.xysdk.Interface;

/**
 * 版本检查结果：true 表示需要更新（已进入更新流程），false 表示无需更新，游戏可继续。
 */
public interface XYUpdateCallback {
    void onUpdateStatus(boolean needUpdate);
}
