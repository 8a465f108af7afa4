/*
 * Styles each row of a SimpleAdapter menu list and shows or hides a red-dot badge on it.
 * SimpleAdapter first binds the row from its from/to mapping. getView then reads the same map
 * again by position to set the icon bitmap from assets and the label's text and theme style. It
 * also sets the badge from the shared static StringUtils.tips flag.
 */
package com.xy.common.xysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyler;

import java.util.List;
import java.util.Map;

public class IconListAdapter extends SimpleAdapter {
    /**
     * Kept so that getView can read keys such as tag, icon and text, which the from/to mapping
     * does not cover.
     */
    private List<Map<String, Object>> dataList;
    private Context context;

    public IconListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.dataList = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 填充数据
        View view = super.getView(position, convertView, parent);
        // Each map must hold Integers under tag and img; if either key is missing, the unboxing
        // casts below throw NullPointerException.
        Map<String, Object> item = dataList.get(position);

        // 获取 tag
        int tag = (int) item.get("tag");
        ImageView iv = (ImageView) view.findViewById(ResourceUtils.getResId(context, "id", "iv_usercener_icon"));
        TextView tv = (TextView) view.findViewById(ResourceUtils.getResId(context, "id", "tv_usercener_txt"));
        ImageView red = (ImageView) view.findViewById(ResourceUtils.getResId(context, "id", "xygame_float_codered"));
        String iconName = (String) item.get("icon");
        String text = (String) item.get("text");
        int imgResourceId = (int) item.get("img");

        tv.setText(text);
        ViewStyler.setTextStyle(tv, XYTheme.buttonSize, XYTheme.secondaryColor);
        iv.setImageBitmap(AssetLoader.loadAssetBitmap(context,iconName));

        // 更新 红点的显示状态， 仅针对 tag = 3 的item， 根据 StringUtils.tips 动态设置
        if (StringUtils.tips && tag == 3) {
            red.setVisibility(View.VISIBLE);
        } else {
            // The badge is hidden explicitly because a recycled row may still show VISIBLE from an
            // earlier tag 3 item. StringUtils.tips is read only here, so a change shows only after
            // the list rebinds its rows.
            red.setVisibility(View.GONE);
        }
        return view;
    }
}
