/*
 * A logged-in player real-names from the user centre. Opening the same entry again then shows the
 * identity masked. The host receives nothing beyond its login result.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.ui.XYRealNamedActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;

import org.junit.Test;

/** Jobs 1 and 3 from the user centre: real name for a logged-in player, then the verified identity shown masked. */
public class RealNamedTest extends RealNameBase {
    @Test
    public void userCentreVerifiesThenShowsTheMaskedIdentity() {
        GameActivity game = startLoggedIn("player05");
        XYUserCenterActivity centre = userCentre(game);
        Host.view(centre, "rl_usercenter_realname_bck").performClick();
        XYRealNameActivity form = Host.next(XYRealNameActivity.class);
        realName(form, "李小四", ADULT_ID);
        Host.waitFor(form::isFinishing);
        assertEquals(ADULT_ID, server.account("player05").get("idNumber"));
        // Real-naming here adds no result, so only the login result is present.
        assertTrue(Host.results.equals(java.util.List.of("login:1")));

        // The same entry now opens the real-named view, not the form.
        Host.view(centre, "rl_usercenter_realname_bck").performClick();
        XYRealNamedActivity shown = Host.next(XYRealNamedActivity.class);
        // "李小四" keeps its first character and the other two become **.
        assertEquals("李**", ((TextView) Host.view(shown, "xyyou_tv_identitycard_name")).getText().toString());
        // The 18-digit ID keeps its first two and last two digits, 11 and 33, with 14 asterisks
        // between.
        assertEquals("11**************33", ((TextView) Host.view(shown, "xyyou_tv_identitycard_id")).getText().toString());
    }
}
