/*
 * Gson model of the decrypted customer-service entries, each holding a title, a button label and
 * the number or link it uses.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * 客服联系方式列表（CServiceList 解密结果），依次为电话、@客服、专属客服。
 */
public class CServiceListBean {
    public List<Displaylist> list;

    public static class Displaylist {
        public String title;
        public String btnTitle;
        /** 电话号码或链接 */
        public String details;
    }
}
