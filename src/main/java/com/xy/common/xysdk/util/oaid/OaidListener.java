/*
 * Callback for one OAID value; OaidManager as shown always passes the empty string.
 */
package com.xy.common.xysdk.util.oaid;

/**
 * OAID 获取结果；取不到时收到空串。
 */
public interface OaidListener {
    void onGetOaid(String oaid);
}
