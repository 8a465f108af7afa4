/*
 * Shows one row per GiftReceiveListBean.Gift and forwards taps on a row's button through
 * MessageBus. Each row is inflated once from a layout found by name, then recycled with a
 * ViewHolder stored as the view's tag. Every bind rewrites all texts, styles, the button
 * background and the icon, so no earlier item's content survives recycling. The mType given at
 * construction becomes Message.what on every click message, so a receiver can tell lists apart.
 * The tapped Gift goes inside the message's Bundle under the key bundle.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.TestView;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.util.MessageBus;
import com.xy.common.xysdk.widget.RoundedCornerBitmapTransformation;

import java.util.List;

public class GiftReceiveAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference. getCount and getItem read it live, so a caller that changes it must then
     * call notifyDataSetChanged.
     */
    private final List<GiftReceiveListBean.Gift> mList;
    private final int mType ;

    public GiftReceiveAdapter(Context mContext, List<GiftReceiveListBean.Gift> mList, int mType) {
        this.mContext = mContext;
        this.mList = mList;
        this.mType = mType;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    ViewHolder holder = null;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftReceiveListBean.Gift bean = mList.get(position);
        //优化listview
        if (convertView == null){
            // A new row is inflated with a null parent, which drops the root element's layout_*
            // attributes; the ListView then applies its default params.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtils.getResId(mContext,
                            "layout",
                            "xyyou_item_gift_tail"),
                    null);
            holder.gameName = convertView.findViewById(ResourceUtils.getResId(mContext,
                    "id",
                    "xy_tv_game_name"));
            holder.giftName = convertView.findViewById(ResourceUtils.getResId(mContext,
                    "id",
                    "xy_tv_giftbag_name"));
            holder.giftCode = convertView.findViewById(ResourceUtils.getResId(mContext,
                    "id",
                    "tv_giftbag"));
            holder.icon = convertView.findViewById(ResourceUtils.getResId(mContext,
                    "id",
                    "xy_iv_goftbag_icon"));
            holder.isRedemption = convertView.findViewById(ResourceUtils.getResId(mContext,
                    "id",
                    "xy_bt_giftbag_state"));
            convertView.setTag(holder);
        }else {
            // A recycled row reuses the views it looked up on first inflation.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.gameName.setText(bean.gameName);
        holder.giftName.setText(bean.giftName);
        holder.giftCode.setText(bean.giftCode);
        holder.isRedemption.setText(bean.isRedemption);
        ViewStyler.setTextStyle(holder.gameName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(holder.giftName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(holder.giftCode, XYTheme.giftSize, XYTheme.secondaryColor);
        // The button's text color comes from the item's btTextColor rather than from the theme, so
        // it can differ per gift.
        ViewStyler.setTextStyle(holder.isRedemption, XYTheme.buttonSize, bean.btTextColor);
        // The background is rebuilt on every bind: a mainColor stroke, a transparent fill and 5.0F
        // for each of the four corner values.
        holder.isRedemption.setBackground(ViewStyler.createStrokeBackground(mContext,holder.isRedemption,
                90, 35, 1, XYTheme.mainColor, XYTheme.transparent,5.0F, 5.0F, 5.0F, 5.0F ));
        // Glide cancels any earlier request on the same ImageView, so a recycled row does not end
        // up showing the previous item's icon. Corners are rounded with a value of 10.
        Glide.with(mContext).load(bean.icon).apply(RequestOptions.bitmapTransform(new RoundedCornerBitmapTransformation(mContext, 10))).into(holder.icon);
        //传递当前被点击的礼包信息
        holder.isRedemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind sets a new listener that captures this row's bean, replacing the
                // listener left on a recycled button.
                Message message = new Message();
                Bundle b = new Bundle();
                // putSerializable accepts only Serializable values, so Gift must implement
                // Serializable for this to compile.
                b.putSerializable("bundle", bean);
                message.what = mType;
                message.setData(b);
                MessageBus.getInstance().sendMessage(message);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView gameName;
        TextView giftName;
        /**
         * The tv_giftbag view in the layout must be a TestView, or this field's assignment throws
         * ClassCastException.
         */
        TestView giftCode;
        Button isRedemption;

    }
}
