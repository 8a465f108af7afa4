/*
 * Gson model of the gift list. Gift is Serializable because GiftBagAdapter puts it in a Bundle,
 * and giftStatus drives each row's label and button style there.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;
import java.util.List;

/**
 * 礼包列表（giftList 解密结果）与兑换说明 cdk_tips。
 */
public class GiftBeanNew {
    public List<Gift> giftList;
    public String cdk_tips;

    public static class Gift implements Serializable {
        public String giftId;
        public String giftName;
        /** 礼包内容说明 */
        public String giftContent;
        /** "1" 可领取，"2" 已领取（可复制兑换码），"3" 去打开（公众号） */
        public String giftStatus;
        public String gift_type;
        public String giftCode;
        public String sid;
    }
}
