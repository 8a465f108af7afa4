/*
 * Makes the server offer an update with setUpdate(7, false) before the class runs, then starts the
 * update through UpdateTest's helper. The test waits until the dialog's button turns into the
 * retry label and the dialog text shows the download-failure message.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3's refusal: a package whose MD5 differs from the one the server gave is refused and a retry offered. */
public class UpdateRefusedTest extends GameTest {
    @BeforeClass
    public static void newerVersionWithWrongMd5() {
        server.setUpdate(7, false);
    }

    @Test
    public void packageWithWrongMd5IsRefused() {
        Dialog dialog = UpdateTest.startUpdate();
        // The download and check run in the background, so the button text is polled until it
        // changes.
        Host.waitFor(() -> "重新尝试".contentEquals(UpdateTest.view(dialog, "xy_btn_action_update").getText()));
        assertEquals("下载失败，请检查", UpdateTest.view(dialog, "xy_tv_context_update").getText().toString());
    }
}
