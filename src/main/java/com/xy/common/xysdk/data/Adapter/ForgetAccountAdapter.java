/*
 * Adapter for the recovered-account list. getView inflates a row once, styles it and keeps its
 * account TextView in the row tag. Each bind then sets the text and a click handler that passes
 * the row position to the listener from setClickListener.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.ForgetAccount;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyler;

import java.util.List;

/**
 * 找回账号列表：每行显示账号和右箭头，点整行时把位置交给 ClickListener。
 */
public class ForgetAccountAdapter extends BaseAdapter {
    private final Context context;
    private final List<ForgetAccount> list;
    private ClickListener clickListener;

    public interface ClickListener {
        void onClick(int position);
    }

    public ForgetAccountAdapter(Context context, List<ForgetAccount> list) {
        this.context = context;
        this.list = list;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Styling and the arrow bitmap are applied only when a row is inflated, and recycled rows
        // keep them, so theme values changed after the list is shown reach only newly inflated
        // rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResId(context, "layout", "xyyou_item_forget_account"), parent, false);
            TextView account = convertView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_account_forget_item"));
            ImageView more = convertView.findViewById(ResourceUtils.getResId(context, "id", "xy_iv_more_forget_item"));
            ViewStyler.setTextStyle(account, XYTheme.buttonSize, XYTheme.secondaryColor);
            more.setImageBitmap(AssetLoader.loadAssetBitmap(context, "xyyou3_back_right.png"));
            // The tag holds the TextView itself rather than a holder, so the cast on rebind
            // depends on storing exactly this object.
            convertView.setTag(account);
        }
        ((TextView) convertView.getTag()).setText(list.get(position).account);
        // A new listener is set on every bind because recycled rows move to other positions.
        // clickListener is read at click time, so calling setClickListener after the list is shown
        // still takes effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(position);
                }
            }
        });
        return convertView;
    }
}
