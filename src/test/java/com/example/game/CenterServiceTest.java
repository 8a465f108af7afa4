/*
 * Drives a logged-in player through customer service. The account icon opens the web service page,
 * whose address carries the player's uid and the game id, and a back press inside that page is
 * checked. The centre's service cell then opens the service list: its phone row shows a
 * confirmation dialog whose button starts a dial intent, and its help row leads back to the
 * service page. The centre activity stays open throughout, so the later taps reuse the same
 * instance.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.ui.XYVIPServiceTwoActivity;
import com.xy.common.xysdk.util.ResourceUtils;

import org.junit.Test;

/** Job 4: customer service — the service page for this player, and the service list with its phone dialog. */
public class CenterServiceTest extends CenterBase {
    @Test
    public void servicePageIsThePlayersAndTheListCallsThePhone() {
        GameActivity game = startLoggedIn("service01");
        String uid = server.account("service01").get("uid");
        XYUserCenterActivity centre = openCentre(game);
        Host.view(centre, "iv_zi_account").performClick();
        XYServiceActivity service = Host.next(XYServiceActivity.class);
        WebView page = Host.view(service, "xyyou_wv_webview");
        // Checked with startsWith rather than equals, because more query parameters follow the
        // trailing "&".
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.gamesdk.example/kfsys?type=h5&uid=" + uid + "&gid=1001&"));
        // The player has followed a link in the page: one back press goes back in the page and keeps the screen open.
        shadowOf(page).setCanGoBack(true);
        // A second of clock time runs queued main-thread work, so the page's back state is seen
        // before the key event.
        idle(1);
        // onKeyDown is called directly with a down event; since the web view can go back, the
        // screen steps back in the page instead of finishing.
        service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(service.isFinishing());

        tap(centre, "gird_usercenter", "客服");
        XYVIPServiceTwoActivity list = Host.next(XYVIPServiceTwoActivity.class);
        // The list is filled from a server reply, so the label is awaited rather than read at
        // once.
        Host.waitFor(() -> "@客服".equals(((TextView) Host.view(list, "tv_service_at")).getText().toString()));
        assertEquals("客服电话", ((TextView) Host.view(list, "tv_service_phone")).getText().toString());
        // This row stays hidden for a player who is not a member; CenterVipTest expects it shown
        // for one.
        assertEquals(View.GONE, Host.view(list, "rl_serivce_wx").getVisibility());
        Host.view(list, "tv_call_phone").performClick();
        // The dialog's button is found by resource name through ResourceUtils, the same way
        // Host.view finds views.
        Dialog call = Host.dialog();
        TextView dial = call.findViewById(ResourceUtils.getResId(list, "id", "xyyou_tv_ok_dialog"));
        assertEquals("呼叫 4008001234", dial.getText().toString());
        dial.performClick();
        // Robolectric records the started activity instead of launching a dialer, so the intent's
        // action and data can be read here.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel://4008001234", intent.getDataString());
        // The help row is expected to open the same service screen class the account icon opened.
        Host.view(list, "tv_get_help").performClick();
        Host.next(XYServiceActivity.class);
    }
}
