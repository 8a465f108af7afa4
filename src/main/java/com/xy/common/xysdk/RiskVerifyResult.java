/*
 * Field holder for the decrypted risk-control reply; verifyType picks the next step and the other
 * fields are carried along.
 */
package com.xy.common.xysdk;

/**
 * 风控检查结果（riskControl 解密结果）。verifyType：PASS 通过，VERIFY 图形验证，MOBILE_VERIFY 短信验证，
 * BIND_MOBILE_VERIFY 绑定手机并短信验证，REJECT 拒绝，MOBILE_VERIFY_SUCCESS 短信验证通过。
 * mobile、lastReq 在后续发送短信和校验时回传。
 */
public class RiskVerifyResult {
    public String verifyType;
    public String mobile;
    public String lastReq;
    public String msg;
}
