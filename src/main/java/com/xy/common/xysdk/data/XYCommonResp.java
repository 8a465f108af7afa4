/*
 * Generic envelope whose result type is set by T when Gson parses it. isSuccess is false for a
 * null errNo or for any errNo other than "0".
 */
package com.xy.common.xysdk.data;

/**
 * 接口统一应答信封（Gson 解析）：
 * <pre>{"errNo":"0","msg":"...","result":{...}}</pre>
 * errNo 为 "0" 表示成功，其他值为失败码（如 "204" 未绑定手机、"222" 风控异常），msg 为给玩家看的提示；
 * result 通常是 {@link com.xy.common.xysdk.EncryptedResult}（密文 + 密钥）。
 */
public class XYCommonResp<T> {
    public String errNo;
    public String msg;
    public T result;

    public boolean isSuccess() {
        return "0".equals(errNo);
    }
}
