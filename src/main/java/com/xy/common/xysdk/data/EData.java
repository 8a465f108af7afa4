/*
 * Two-field encrypted payload; both parts are needed together to decrypt it.
 */
package com.xy.common.xysdk.data;

/**
 * 加密结果（云游戏接口的 result）：o 为密文，t 为密钥，交给 StringUtils.AESdecrypt(o, t)。
 */
public class EData {
    public String o;
    public String t;
}
