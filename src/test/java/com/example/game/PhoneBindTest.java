/*
 * A paid order from a logged-in account with no phone opens the bind-phone screen. A ten-digit
 * number and a wrong code are refused. The right SMS code binds the typed number to the account
 * and closes the screen.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.paychannel.PayChannel;
import com.xy.common.xysdk.ui.XYIsBindPhoneActivity;

import org.junit.Test;

/** Job 4 from its real start: a paid order of an account with no phone asks to bind one (code "1"): SMS type 4, bindMobileV2, getUserStatus. */
public class PhoneBindTest extends RealNameBase {
    @Test
    public void paidOrderBindsTheTypedPhone() throws Exception {
        GameActivity game = startLoggedIn("player06");
        // The channel must answer paid, because the bind prompt follows a successful pay.
        PayChannel.setPaid(true);
        PayTest.payOnScreen("C1");
        Host.awaitResult("pay:1");
        XYIsBindPhoneActivity bind = Host.next(XYIsBindPhoneActivity.class);
        assertEquals("充值成功请升级账号", text(bind, "xyyou_tv_title"));
        ((EditText) Host.view(bind, "xyyou_edit_input_mobile")).setText("1380000000");
        Host.view(bind, "xyyou_bt_input_mobile").performClick();
        toast("手机号格式错误");
        ((EditText) Host.view(bind, "xyyou_edit_input_mobile")).setText("13800000006");
        Host.view(bind, "xyyou_bt_input_mobile").performClick();
        Host.waitFor(() -> Host.view(bind, "xyyou_lly_inputcode").isShown());
        // The bind SMS is requested with type "4".
        assertEquals("4", server.requests("/sdkv3/account/sendMobileCode").get(0).get("type"));
        // The typed code is sure to differ from the one sent: 111111 if that was 000000, otherwise
        // 000000.
        typeCode(bind, "xyyou_verificationcodeview", "000000".equals(server.lastSms("13800000006")) ? "111111" : "000000");
        toast("验证码错误或已过期");
        typeCode(bind, "xyyou_verificationcodeview", server.lastSms("13800000006"));
        Host.waitFor(bind::isFinishing);
        assertEquals("13800000006", server.account("player06").get("phone"));
        // At least two user-status requests over the run.
        assertTrue(server.requests("/sdkv3/profile/getUserStatus").size() >= 2);
    }
}
