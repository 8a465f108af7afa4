/*
 * Gson fields for the update page's help tip; type picks link or notice_url.
 */
package com.xy.common.xysdk.data;

/**
 * 更新页的帮助提示：tips 提示文字；type "2" 打开帮助网页 link，"3" 打开公告窗口 notice_url，其他走客服。
 */
public class UpdateTipsData {
    public String tips;
    public String type;
    public String link;
    public String notice_url;
}
