/*
 * Keeps the signed-in user's membership level and whether the gift page was opened from the member
 * card, so that open, onClose and openService can report click events with that level as the
 * value. open sets the card flag before it starts the gift page. onClose reports and clears the
 * flag once, so closing a gift page opened some other way is not reported.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 会员卡片与专属客服：打开会员礼包页、打开专属客服联系方式，并上报点击事件。
 */
public class CardClickTracker {
    private static CardClickTracker instance;
    /** 会员等级，登录时取自用户信息；礼包与客服列表请求带上它 */
    public String membershipLevel = "";
    /** 礼包页是否由会员卡片打开 */
    private boolean openedFromCard;

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls get the same
     * object.
     */
    public static synchronized CardClickTracker getInstance() {
        if (instance == null) {
            instance = new CardClickTracker();
        }
        return instance;
    }

    /** 用户中心的会员卡片：打开会员礼包页。 */
    public void open(Activity activity) {
        openedFromCard = true;
        XYLoginCenter.instance().getGift(activity);
    }

    /** 点击事件上报（事件值为会员等级）。 */
    public void trackEvent(Context context, String event) {
        // Falls back to an empty uid when no user info is held, so events sent before login still
        // go out.
        String uid = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.id;
        StringUtils.openisclick(context, "1", uid, event, membershipLevel);
    }

    /** 礼包页关闭：由会员卡片打开时上报。 */
    public void onClose(Activity activity) {
        if (openedFromCard) {
            // Cleared before reporting, so each card-opened gift page produces at most one close
            // event.
            openedFromCard = false;
            trackEvent(activity, "closeCardGift");
        }
    }

    /** 打开专属客服（链接或 App 协议地址）；没有能打开它的应用时复制到剪贴板。 */
    public void openService(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(activity, "未获取到专属客服！", 2);
            return;
        }
        // Reported before launching, so the click is counted even when no app can handle the
        // address.
        trackEvent(activity, "clickExclusiveService");
        try {
            // When startActivity throws, for example because no installed app handles the URI, the
            // catch copies the raw url so the user can still reach the service.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            StringUtils.copyText(url, activity, "专属客服联系方式已复制");
        }
    }
}
