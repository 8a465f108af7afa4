/*
 * Lists agreement entries (XY2Settings.PrivateBean) as rows, each with a title, an optional
 * content line and a trailing image from the asset xyyou3_back_right.png. Rows are inflated once
 * and then recycled through a ViewHolder kept as the view's tag. Each bind sets the title again,
 * restyles both texts, decides whether content is shown and reloads the image.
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
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyler;

import java.util.List;

public class PrivateAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, and its size drives getCount; the list must not be null.
     */
    private List<XY2Settings.PrivateBean> list;

    public PrivateAdapter(Context context, List<XY2Settings.PrivateBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResId(context, "layout", "xyyou3_private_item"), null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(ResourceUtils.getResId(context, "id", "tv_title"));
            holder.content = convertView.findViewById(ResourceUtils.getResId(context, "id", "tv_content"));
            holder.tv_line = convertView.findViewById(ResourceUtils.getResId(context, "id", "tv_line"));
            holder.iv_more = convertView.findViewById(ResourceUtils.getResId(context, "id", "iv_more"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(list.get(position).title);
        ViewStyler.setTextStyle(holder.title, XYTheme.buttonSize, XYTheme.secondaryColor);
        // Content is styled even when it will be hidden, so it is ready whenever a recycled row
        // shows it.
        ViewStyler.setTextStyle(holder.content, XYTheme.buttonSize, XYTheme.secondaryColor);
        //备案号展示
        if ("备案号".equals(list.get(position).title)) {
            // Only a row titled exactly 备案号 shows its content. Calling equals on the literal means
            // a null title simply counts as no match.
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(list.get(position).content);
        } else {
            // GONE hides content left over from a recycled 备案号 row and also takes no space in the
            // layout.
            holder.content.setVisibility(View.GONE);
        }
        // The bitmap is decoded from assets on every bind.
        holder.iv_more.setImageBitmap(AssetLoader.loadAssetBitmap(context,"xyyou3_back_right.png"));

        return convertView;
    }

    class ViewHolder {
        TextView title, tv_line;
        TextView content;
        ImageView iv_more;
    }
}
