/*
 * Gson model of the payment-report decision and its two amounts, with null-tolerant checks.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

/**
 * 支付回传配置（paySend 解密结果）：是否上报本单，以及上报金额 send_money 与订单金额 pay_money。
 */
public class XY2PaySend {
    /** "0" 表示不上报 */
    public String is_send;
    public String send_money;
    public String pay_money;

    /** 需要上报：is_send 有值且不为 "0" */
    public boolean is_send() {
        // null gives false and "0" gives false, while "1" gives true; "00" also gives true,
        // because only the exact text "0" turns reporting off.
        return !TextUtils.isEmpty(is_send) && !"0".equals(is_send);
    }

    /** 给出了上报金额 */
    public boolean issend_money() {
        return !TextUtils.isEmpty(send_money);
    }

    /** 给出了订单金额 */
    public boolean is_pay_money() {
        return !TextUtils.isEmpty(pay_money);
    }
}
