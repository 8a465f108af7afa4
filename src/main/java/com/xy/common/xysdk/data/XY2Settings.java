/*
 * Holds a settings payload filled by Gson. Each field is mapped by @SerializedName, and for some
 * fields the JSON key differs from the Java name. Almost every value is a raw String, including
 * switches and URLs, so callers have to parse or compare them themselves. The exceptions are the
 * typed lists agreement_list, floatSwitchSet and trigger, and the nested object yd_risk_init. The
 * class and its nested beans implement Serializable, so the whole object can go into a Bundle.
 */
package com.xy.common.xysdk.data;

import com.xy.common.xysdk.adapter.RawStringJsonAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class XY2Settings implements Serializable {

    @SerializedName("shim_url1")
    public String shim_url1;
    @SerializedName("shim_url2")
    public String shim_url2;

    /**
     * In JSON, name maps to title. content has no annotation, so Gson fills it from a key
     * literally named content. PrivateAdapter shows content only in the row titled 备案号.
     */
    public static class PrivateBean implements Serializable{
        @SerializedName("url")
        public String url;
        @SerializedName("name")
        public String title;
        public String content;
    }

    @SerializedName("agreementSet")
    public String agreementSet;
    @SerializedName("serviceUrl")
    public String serviceUrl;
    @SerializedName("privacyUrl")
    public String privacyUrl;
    @SerializedName("newnoticeUrl")
    public String newnoticeUrl;
    @SerializedName("typrivacyUrl")
    public String typrivacyUrl;
    @SerializedName("agreementUrl")
    public String agreementUrl;
    /**
     * Kept as a String, so any comparison is textual unless callers convert it.
     */
    @SerializedName("agreementVersion")
    public String agreementVersion;
    @SerializedName("adUrl")
    public String adUrl;

    @SerializedName("config_id")
    public String config_id;
    @SerializedName("privacyUpdateUrl")
    public String privacyUpdateUrl;
    @SerializedName("yd_autologin")
    public String yd_autologin;
    /**
     * The only nested object field; Gson leaves it null when the key is absent.
     */
    @SerializedName("yd_risk_init")
    public YdRiskBean yd_risk_init;
    @SerializedName("guideUrl")
    public String guideUrl;
    @SerializedName("is_show_gm")
    public String is_show_gm;
    @SerializedName("pay_type_show_sort")
    public String pay_type_show_sort;
    @SerializedName("vAppResetPwd")
    public String vAppResetPwd;
    @SerializedName("cancel_account_url")
    public String cancel_account_url;
    @SerializedName("shareUrl")
    public String shareUrl;
    @SerializedName("cashier_type")
    public String cashier_type;

    /**
     * The JSON key publicity_show fills public_show. Renaming the field leaves parsing unchanged,
     * but changing the annotation breaks it.
     */
    @SerializedName("publicity_show")
    public String public_show;
    @SerializedName("notice_show")
    public String notice_show;
    @SerializedName("notice_url")
    public String notice_url;
    @SerializedName("fcmurl")
    public String fcmurl;
    @SerializedName("ball_show")
    public String ball_show;
    @SerializedName("sdk_reg_fk")
    public String sdk_reg_fk;
    @SerializedName("risk_control_status")
    public String risk_control_status;
    @SerializedName("risk_control_app_ext")
    @JsonAdapter(RawStringJsonAdapter.class)
    public String risk_control_app_ext;
    @SerializedName("risk_control_ext")
    @JsonAdapter(RawStringJsonAdapter.class)
    public String risk_control_ext;
    @SerializedName("risk_control_select")
    @JsonAdapter(RawStringJsonAdapter.class)
    public String risk_control_select;

    /**
     * YdRiskBean is an inner, non-static class, unlike PrivateBean. Creating one in code needs an
     * enclosing XY2Settings instance, and Java serialization of it also writes that outer
     * instance.
     */
    public class YdRiskBean implements Serializable {

        @SerializedName("gamekey")
        public String gamekey;
        @SerializedName("productid")
        public String productid;
        @SerializedName("captch_businessid")
        public String captch_businessid;
        @SerializedName("login_businessid")
        public String login_businessid;
        @SerializedName("report_businessid")
        public String report_businessid;
        @SerializedName("register_businessid")
        public String register_businessid;
        @SerializedName("union_businessid")
        public String union_businessid;
        @SerializedName("verify_type")
        public String verify_type;
    }


    @SerializedName("wchat_link")
    public String wchat_link;
    @SerializedName("wchat_more_link")
    public String wchat_more_link;
    @SerializedName("alipay_guide_title")
    public String alipay_guide_title;
    @SerializedName("wchat_guide_title")
    public String wchat_guide_title;
    @SerializedName("alipay_angle_mark")
    public String alipay_angle_mark;
    @SerializedName("wechat_angle_mark")
    public String wechat_angle_mark;
    @SerializedName("notice_content")
    public String notice_content;
    //游戏年龄分级公示
    @SerializedName("game_age_notice")
    public String game_age_notice;
    //非认证用户游戏时间限制
    @SerializedName("nonage_limit_login")
    public String nonage_limit_login;
    //非认证用户充值限制
    @SerializedName("nonage_limit_pay")
    public String nonage_limit_pay;
    //登录页面实名认证Icon地址
    @SerializedName("realname_auth_icon")
    public String realname_auth_icon;
    //登录页面实名认证文案
    @SerializedName("realname_auth_content")
    public String realname_auth_content;
    //登录页面实名认证字体颜色
    @SerializedName("realname_auth_font_color")
    public String realname_auth_font_color;
    //登录页面实名输入icon
    @SerializedName("realname_auth_input_icon")
    public String realname_auth_input_icon;
    //登录页面实名确认icon
    @SerializedName("realname_auth_confirm_icon")
    public String realname_auth_confirm_icon;
    //登录页面实名输入关闭
    @SerializedName("realname_auth_close_icon")
    public String realname_auth_close_icon;
    @SerializedName("notice_style")
    public String notice_style;

    /**
     * 协议内容描述
     */
    @SerializedName("agreement_list")
    public List<PrivateBean> agreement_list;

    /**
     * A String field that shares its name with the XYTheme class in the same package. Inside this
     * class, the simple name XYTheme in an expression refers to this field.
     */
    @SerializedName("XYTheme")
    public String XYTheme;

    @SerializedName("adPic")
    public String adPic;

    @SerializedName("logoIconSet")
    public String logoIconSet;

    @SerializedName("floatIconSet")
    public String floatIconSet;

    /**
     * List fields are null, not empty, when their key is absent, so callers must check for null
     * before iterating.
     */
    @SerializedName("floatSwitchSet")
    public List<String> floatSwitchSet ;


    @SerializedName("trigger")
    public List<String> trigger;


    @SerializedName("pay_smz")
    public String pay_smz;
    @SerializedName("pay_recommend_type")
    public String pay_recommend_type;


}
