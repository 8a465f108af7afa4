/*
 * Overflow grid of user-centre functions. onCreate walks settings.floatSwitchSet in order, skips
 * codes not in CODES, skips the first SHOWN_IN_CENTER known codes, and turns the rest into map
 * rows for IconListAdapter. onItemClick reads the row's numeric tag and runs the matching action
 * through XYLoginCenter or by launching a screen.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.adapter.IconListAdapter;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心“更多功能”：按设置 floatSwitchSet 列出用户中心宫格放不下的功能（第4个起），点击执行同样的功能。
 */
public class XYUserCenterMoreActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {

    /** 功能码及其名称、图标，与用户中心一致（"1" 的名称取 StringUtils.account） */
    private static final List<String> CODES = Arrays.asList("1", "3", "4", "5", "6", "7", "8", "11", "12");
    /**
     * NAMES and ICONS are parallel to CODES by index; NAMES[0] is null because code "1" shows
     * StringUtils.account instead.
     */
    private static final String[] NAMES = {null, "游戏礼包", "客服", "游戏助手", "首页", "刷新", "实名认证", "协议说明", "分享"};
    private static final String[] ICONS = {"account", "gift", "help", "gamehelp", "home", "refresh", "realname", "xieyi", "share"};
    /** 用户中心宫格已展示的功能个数 */
    private static final int SHOWN_IN_CENTER = 3;

    /**
     * Rows backing the grid; a grid position equals the index here, which onItemClick relies on.
     */
    private final List<Map<String, Object>> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_usercenter_more"));
        TextView titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        ImageView closeView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        GridView gridView = (GridView) findViewById(ResourceUtils.getResId(this, "id", "gird_usercenter_more"));
        titleView.setText("更多功能");
        closeView.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        XY2Settings settings = XYSdkPresenter.getSettings(this);
        int known = 0;
        if (settings != null && settings.floatSwitchSet != null) {
            for (String code : settings.floatSwitchSet) {
                int i = CODES.indexOf(code);
                // Because of the short-circuit, known counts only recognised codes, so unknown
                // ones never use up the centre slots. For example, ["1","9","3","4","5","12"]
                // skips "9" as unknown and "1","3","4" as shown in the centre, then lists "5" and
                // "12".
                if (i < 0 || known++ < SHOWN_IN_CENTER) {
                    continue;
                }
                Map<String, Object> item = new HashMap<>();
                // img is a drawable id; icon holds the same name as an asset file name. Only img
                // and text are bound through the from and to arrays below.
                item.put("img", ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_" + ICONS[i]));
                item.put("text", i == 0 ? StringUtils.account : NAMES[i]);
                // Stored as an Integer so onItemClick can switch on it; CODES membership
                // guarantees the parse succeeds.
                item.put("tag", Integer.parseInt(code));
                item.put("icon", "xyyou3_usercenter_" + ICONS[i] + ".png");
                items.add(item);
            }
        }
        // Keys "img" and "text" map, in that order, to the icon and text view ids of the item
        // layout.
        gridView.setAdapter(new IconListAdapter(this, items, ResourceUtils.getResId(this, "layout", "xyyou2_item_usercenter"),
                new String[]{"img", "text"}, new int[]{ResourceUtils.getResId(this, "id", "iv_usercener_icon"),
                ResourceUtils.getResId(this, "id", "tv_usercener_txt")}));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unboxes the tag; only codes listed in CODES reach here.
        switch ((Integer) items.get(position).get("tag")) {
            case 1:
                XYLoginCenter.instance().accountManagement(this);
                break;
            case 3:
                XYLoginCenter.instance().getGift(this);
                break;
            case 4:
                XYLoginCenter.instance().getHelpServiceTwo(this);
                break;
            case 5:
                XYLoginCenter.instance().getAppHelp(this, "BallFunction_DownApp_Android");
                break;
            case 6:
                XYLoginCenter.callback.indexWeb();
                break;
            case 7:
                XYLoginCenter.callback.refresh();
                break;
            case 8:
                // A verified user gets the float ball hidden and then sees the real-name details;
                // otherwise isFromManger is set before real-name starts.
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance().hideFloatball(this);
                    startActivity(new Intent(this, XYRealNamedActivity.class));
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(this);
                }
                break;
            case 11:
                startActivity(new Intent(this, XYPrivatDescriptionActivity.class));
                break;
            // Only code 12 reaches the default branch, since every other code in CODES has a case;
            // it copies settings.shareUrl and shows the share toast.
            default:
                StringUtils.copyText(XYSdkPresenter.getSettings(this).shareUrl, this, "游戏下载链接已复制，快去分享给好友吧~");
                break;
        }
    }
}
