/*
 * Delivers one slider check: drag time, match state and distance.
 */
package com.xy.common.xysdk.Interface;

/**
 * 滑块验证结果（StringUtils.xy2SlidingCallback）：拖动用时（毫秒）、匹配状态与滑动距离。
 */
public interface XY2SlidingCallback {
    void onResult(int durationMs, String state, String moveX);
}
