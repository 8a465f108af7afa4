/*
 * Logs in by phone, then changes the login phone from the user centre's account management. The
 * old phone's code is checked first. The new phone may not equal the old one. The new phone's code
 * completes the change. The server account and the locally saved account list must both end with
 * the new number.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ui.XYIsBindPhoneActivity;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;

/**
 * Job 5 from the user centre's account management: a phone-login account changes its login phone (code "2"): SMS to the old phone, verifyCode, SMS to the new one,
 * changeMobilev2 with verifyCode's verifyId; the saved account entry is rewritten to the new number.
 */
public class PhoneChangeTest extends RealNameBase {
    @Test
    public void changesTheLoginPhone() {
        GameActivity game = startGame();
        // The phone is also the account's id, so the server account stays keyed by the first
        // number.
        loginWithPhone(game, "13800000007");
        Host.awaitResult("login:1");
        manageAccount(game, "登录手机");
        XYIsBindPhoneActivity bind = Host.next(XYIsBindPhoneActivity.class);
        // The SMS goes to the current phone, shown masked as first three and last four digits.
        Host.view(bind, "xyyou_bt_inbind_phone").performClick();
        sentTo(bind, "138****0007");
        typeCode(bind, "xyyou_verificationcodeview", server.lastSms("13800000007"));
        // The new-phone field appears only after the old phone's code is accepted.
        Host.waitFor(() -> Host.view(bind, "xyyou_edit_input_mobile").isShown());

        ((EditText) Host.view(bind, "xyyou_edit_input_mobile")).setText("13800000007");
        Host.view(bind, "xyyou_bt_input_mobile").performClick();
        // Entering the old number again is refused before any SMS is sent.
        toast("新手机不能与老手机相同");
        ((EditText) Host.view(bind, "xyyou_edit_input_mobile")).setText("13800000008");
        Host.view(bind, "xyyou_bt_input_mobile").performClick();
        sentTo(bind, "138****0008");
        typeCode(bind, "xyyou_verificationcodeview", server.lastSms("13800000008"));
        Host.waitFor(bind::isFinishing);

        // The server still finds the account under the old key, but both loginPhone and phone now
        // hold the new number.
        assertEquals("13800000008", server.account("13800000007").get("loginPhone"));
        assertEquals("13800000008", server.account("13800000007").get("phone"));
        StringBuilder saved = new StringBuilder();
        for (SessionInfo s : new AccountDao(game).getAccounts()) {
            saved.append(s.getUserId()).append(' ');
        }
        // The saved list has exactly one entry, now under the new number. The trailing space comes
        // from the loop.
        assertEquals("13800000008 ", saved.toString());
    }

    /** The code step shows the (masked) number the code went to. */
    private static void sentTo(XYIsBindPhoneActivity bind, String masked) {
        // The masked number must match too, so the old phone's code step cannot satisfy the wait
        // for the new one.
        Host.waitFor(() -> Host.view(bind, "xyyou_lly_inputcode").isShown()
                && masked.equals(((android.widget.TextView) Host.view(bind, "xyyou_tv_code_phone")).getText().toString()));
    }
}
