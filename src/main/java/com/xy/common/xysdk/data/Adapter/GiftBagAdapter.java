/*
 * Adapter for the gift list. Rows keep a ViewHolder in their tag. Each bind derives the content
 * text, button label and button style from giftStatus, then attaches a click handler that posts
 * the row's Gift on MessageBus. Message.what is the type passed to the constructor, so the
 * receiver can tell which list sent it.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.common.xysdk.data.GiftBeanNew;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MessageBus;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyler;

import java.util.List;

/**
 * 礼包列表。每行显示礼包名、内容（已领取时显示兑换码）和按钮：giftStatus "1" 领取、"2" 复制、"3" 打开。
 * 点按钮时在 MessageBus 上发出 what = mType、Bundle 键 "gift" 为该行 Gift 的消息，由 XYGiftActivity 处理。
 */
public class GiftBagAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GiftBeanNew.Gift> mList;
    private final int mType;

    public GiftBagAdapter(Context context, List<GiftBeanNew.Gift> list, int type) {
        mContext = context;
        mList = list;
        mType = type;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getResId(mContext, "layout", "xyyou_item_giftbag"), parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(ResourceUtils.getResId(mContext, "id", "xy_tv_giftbag_name"));
            holder.content = convertView.findViewById(ResourceUtils.getResId(mContext, "id", "xy_tv_giftbag_content"));
            holder.state = convertView.findViewById(ResourceUtils.getResId(mContext, "id", "xy_bt_giftbag_state"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GiftBeanNew.Gift gift = mList.get(position);
        // Only "2" counts as claimed. A claimed gift with an empty code falls back to giftContent;
        // for example, status "2" with giftCode "" shows the content text.
        boolean claimed = "2".equals(gift.giftStatus);
        holder.name.setText(gift.giftName);
        holder.content.setText(claimed && !TextUtils.isEmpty(gift.giftCode) ? "兑换码：" + gift.giftCode : gift.giftContent);
        // Any status other than "1" or "2", including null, gets the "打开" label.
        holder.state.setText("1".equals(gift.giftStatus) ? "领取" : claimed ? "复制" : "打开");
        ViewStyler.setTextStyle(holder.name, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(holder.content, XYTheme.giftSize, XYTheme.supportColor);
        // 可领取：主题色实心按钮；复制/打开：主题色描边按钮
        if ("1".equals(gift.giftStatus)) {
            ViewStyler.setTextStyle(holder.state, XYTheme.giftSize, XYTheme.buttonColor);
            holder.state.setBackground(ViewStyler.createBackground(mContext, holder.state, 0, 0, XYTheme.mainColor, XYTheme.buttonRadius));
        } else {
            ViewStyler.setTextStyle(holder.state, XYTheme.giftSize, XYTheme.mainColor);
            holder.state.setBackground(ViewStyler.createStrokeBackground(mContext, 1, XYTheme.mainColor, "", XYTheme.buttonRadius));
        }
        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Bundle per click carries the gift captured for this bind, so a recycled
                // row always sends its current gift; Gift implements Serializable for
                // putSerializable.
                Bundle data = new Bundle();
                data.putSerializable("gift", gift);
                // Message.obtain takes a message from the system pool instead of allocating one.
                Message message = Message.obtain();
                message.what = mType;
                message.setData(data);
                MessageBus.getInstance().sendMessage(message);
            }
        });
        return convertView;
    }

    /**
     * Caches the three row views found once at inflation, so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView content;
        TextView state;
    }
}
