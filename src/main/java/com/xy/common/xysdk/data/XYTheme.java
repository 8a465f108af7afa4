/*
 * Global mutable theme values that views and adapters read directly. Because every field is
 * static, loading a theme changes all screens at once, but views that were already styled keep the
 * old values until they are styled again.
 */
package com.xy.common.xysdk.data;

/**
 * 界面主题参数：尺寸单位为dp，字号单位为sp，颜色为 "#RRGGBB" / "#AARRGGBB"。
 * 初始值为默认主题（xy3default），加载其他主题时整体改写。
 */
public class XYTheme {
    /** 主面板宽、高、圆角 */
    public static int UIWidth = 330;
    public static int UIHeight = 300;
    public static int UIRadius = 10;
    /** 主按钮宽、高、圆角 */
    public static int buttonWidth = 280;
    /**
     * These are plain dp numbers, and converting them to pixels is left to the code that applies
     * them; for example, 42 dp is 126 px at density 3.
     */
    public static int buttonHeight = 42;
    public static int buttonRadius = 6;
    /** 输入框、号码标签圆角 */
    public static int inputRadius = 4;
    /** 系统确认弹窗宽、高 */
    public static int systemWidth = 290;
    public static int systemHeight = 170;
    /** 登录成功提示弹窗宽、高 */
    public static int dialogWidth = 330;
    public static int dialogHeight = 200;
    /** 大背景图宽、高（比主面板四周各宽10dp） */
    public static int bigdialogbackgroundColorWidth = 350;
    public static int bigdialogbackgroundColorHeight = 320;
    /** 小背景图宽、高（与主面板同大） */
    public static int littledialogbackgroundColorWidth = 330;
    public static int littledialogbackgroundColorHeight = 300;

    /** 字号：按钮及正文、账号、标题、礼包码 */
    public static int buttonSize = 14;
    public static int accountSize = 13;
    public static int loginTipSize = 17;
    /**
     * GiftBagAdapter uses this size for both the gift content and its button text.
     */
    public static int giftSize = 12;

    /** 主色：按钮、选中、强调文字 */
    public static String mainColor = "#2F7CF6";
    /** 文字：主要、次要、辅助 */
    public static String primaryColor = "#333333";
    public static String secondaryColor = "#666666";
    public static String supportColor = "#999999";
    /** 链接、入口文字 */
    public static String highlightColor = "#2F7CF6";
    /** 协议链接、倒计时等醒目文字 */
    public static String highLevelColor = "#FF7A1A";
    /** 面板底色 */
    public static String backgroundColor = "#FFFFFF";
    /** 主按钮文字颜色 */
    public static String buttonColor = "#FFFFFF";
    /**
     * In #AARRGGBB form the leading 00 alpha makes this colour fully transparent.
     */
    public static String transparent = "#00000000";
    /** 分隔线 */
    public static String theDividerColor = "#E5E5E5";
    /** 主按钮不可用时的颜色 */
    public static String thematicAuxiliaryColor = "#A8C8FB";
    /** 选中项底色 */
    public static String selectorbackgroundColor = "#EEF4FF";
}
