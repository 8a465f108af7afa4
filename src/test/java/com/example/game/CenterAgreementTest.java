/*
 * Walks the first-launch agreement into the user centre's agreement list. The gate loads the guide
 * page, and the first clickable span in its privacy text opens the privacy page. Agreeing lets a
 * password login finish. The centre's agreement menu then lists three rows. The third row is the
 * filing, and tapping it opens the filing page with a view intent.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYPrivatDescriptionActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPrivacyActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

/** Job 6: the first-launch agreement before login (its privacy link), agreeing lets the login go on; the agreement list with the filing. */
public class CenterAgreementTest extends CenterBase {
    @BeforeClass
    public static void agreementFirst() {
        server.setting("agreementSet", "2");
        // This float-switch value is set for the whole class.
        server.setting("floatSwitchSet", List.of("11"));
    }

    @Test
    public void agreeingOpensTheLoginAndTheCentreListsTheAgreementsWithTheFiling() {
        GameActivity game = startGame();
        GameApp.PLUGIN.login(game);
        XYUserAgreementPortraitActivity gate = Host.next(XYUserAgreementPortraitActivity.class);
        assertEquals(server.baseUrl() + "/page/guide.html", shadowOf((WebView) Host.view(gate, "xyyou2_web_Activity")).getLastLoadedUrl());
        TextView privacy = Host.view(gate, "xyyou_tv_useragreement_privacy");
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        // The privacy link is reached by calling the span's onClick directly; it opens the privacy
        // screen with the agreement page.
        XYUserAgreementPrivacyActivity page = Host.next(XYUserAgreementPrivacyActivity.class);
        assertEquals(server.baseUrl() + "/page/agreement.html", shadowOf((WebView) Host.view(page, "xyyou_web_agreement")).getLastLoadedUrl());

        // The gate is still open under the privacy page, so its agree button can be tapped.
        Host.view(gate, "tv_xyyou_agree").performClick();
        server.addAccount("agree01", "secret123", null);
        loginWithPassword(game, "agree01", "secret123");
        Host.awaitResult("login:1");

        tap(openCentre(game), "gird_usercenter", "协议说明");
        XYPrivatDescriptionActivity list = Host.next(XYPrivatDescriptionActivity.class);
        ListView rows = Host.view(list, "lv_private");
        // The rows arrive from the server, so the test waits for all three.
        Host.waitFor(() -> rows.getAdapter().getCount() == 3);
        // Builds row 2 with no recycled view only to read its title.
        android.view.View filing = rows.getAdapter().getView(2, null, rows);
        assertEquals("备案号", text(filing, "tv_title").getText().toString());
        // Position and id are both 2; no view is passed.
        rows.performItemClick(null, 2, 2);
        // The filing row leaves the SDK and opens its page in an outside viewer.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/page/filings.html", open.getDataString());
    }
}
