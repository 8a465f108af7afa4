/*
 * Holds one user-centre menu entry: icon, text, tag and theme icon.
 */
package com.xy.common.xysdk;

/**
 * 用户中心菜单项：图标资源 id、文字、功能标记 tag 与主题图标文件名。
 */
public class MenuItem {
    public int imageRes;
    public String text;
    public int tag;
    public String iconName;
}
