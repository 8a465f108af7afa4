/*
 * Gson holder for the single game_code value of the cloud-game service.
 */
package com.xy.common.xysdk.data;

/**
 * 抖音云游戏的游戏登录码。
 */
public class DyGameCode {
    public String game_code;
}
