/*
 * Helpers shared by the user-centre tests, all found by walking the views on screen. The float
 * ball is the first image view in the game's content. Opening the centre waits for the ball, taps
 * it and takes the next user-centre screen. Menu cells are found by their "text" entry. Gift rows
 * are waited for until the list holds a gift with the wanted name and status. The clipboard
 * helpers read or clear the primary clip.
 */
package com.example.game;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.data.GiftBeanNew;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.util.ResourceUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Helpers of the user-centre tests: a logged-in game, its float ball, the user centre's menu, gift rows, clipboard and toasts. */
public abstract class CenterBase extends GameTest {
    /** The float ball: the SDK's image on the game screen's content (null when there is none). */
    protected static View ball(Activity game) {
        // Only the direct children of the content frame are searched, so the ball must be added
        // there.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the float ball once it shows and opens the user centre it starts. */
    protected static XYUserCenterActivity openCentre(Activity game) {
        // The ball shows only after login, so the test waits before tapping.
        Host.waitFor(() -> ball(game) != null && ball(game).isShown());
        ball(game).performClick();
        return Host.next(XYUserCenterActivity.class);
    }

    /** Taps the menu cell with that text on a user-centre grid ("gird_usercenter" or "gird_usercenter_more"). */
    protected static void tap(Activity screen, String grid, String text) {
        GridView g = Host.view(screen, grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Each grid item is a map; the cell whose "text" entry matches the label is tapped.
            if (text.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("text"))) {
                g.performItemClick(g.getChildAt(i), i, i);
                return;
            }
        }
        // A missing label fails the test instead of tapping nothing.
        throw new AssertionError("no menu item " + text);
    }

    /** The gift list's row for that gift, once the list has it in that state ("1" claimable, "2" claimed, "3" open). */
    protected static View giftRow(Activity gifts, String name, String status) {
        ListView list = Host.view(gifts, "xy_lv_list");
        View[] row = new View[1];
        Host.waitFor(() -> {
            // The adapter is checked on every pass, because the list may not have one yet while
            // the gifts load.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                GiftBeanNew.Gift g = (GiftBeanNew.Gift) list.getAdapter().getItem(i);
                if (name.equals(g.giftName) && status.equals(g.giftStatus)) {
                    // A fresh row is built with no recycled view; if several gifts match, the last
                    // one wins.
                    row[0] = list.getAdapter().getView(i, null, list);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The row's text view of that id name ("xy_tv_giftbag_content", "xy_bt_giftbag_state"). */
    protected static TextView text(View row, String id) {
        // The id is resolved by name at run time, so rows can be searched with the SDK's id names.
        return row.findViewById(ResourceUtils.getResId(row.getContext(), "id", id));
    }

    /**
     * Returns the first item's text as a string, or null when nothing was copied.
     */
    protected static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.hasPrimaryClip() ? String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()) : null;
    }

    /**
     * Called before a copy is checked, so a value left over from an earlier copy cannot pass.
     */
    protected static void clipboardClear() {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
    }
}
