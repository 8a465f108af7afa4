/*
 * Gson holder for the cdk string returned when a gift is claimed.
 */
package com.xy.common.xysdk.data;

/**
 * 领取礼包的结果：兑换码。
 */
public class GetCdk {
    public String cdk;
}
