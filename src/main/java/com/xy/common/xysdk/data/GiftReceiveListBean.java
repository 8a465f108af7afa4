/*
 * The outer class only namespaces the Serializable Gift item, whose button text and colour come
 * straight from the data.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;

/**
 * 已领礼包列表的数据项。
 */
public class GiftReceiveListBean {

    public static class Gift implements Serializable {
        public String gameName;
        public String giftName;
        public String giftCode;
        /** 按钮文字 */
        public String isRedemption;
        /** 按钮文字颜色 "#RRGGBB" */
        public String btTextColor;
        /** 图标地址 */
        public String icon;
    }
}
