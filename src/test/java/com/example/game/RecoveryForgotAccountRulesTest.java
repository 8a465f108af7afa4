/*
 * Opens the forgot-password screen with an empty account and follows its forgot-account link. It
 * tries no phone, then an unbound phone, then a phone shared by two accounts. A wrong code is
 * refused before the right one lists both accounts. Picking the second, real-named account opens
 * an identity screen that shows only part of the name and ID number and asks for the rest; an
 * empty and a wrong rest are refused before the right one reveals the account name.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.xy.common.xysdk.ui.XYForgetAccountActivity;
import com.xy.common.xysdk.ui.XYForgetAccountListActivity;
import com.xy.common.xysdk.ui.XYForgetSuccessActivity;
import com.xy.common.xysdk.ui.XYVerifyCodeActivity;
import com.xy.common.xysdk.ui.XYVerifyIdCardActivity;

import org.junit.Test;

/** Forgot account: empty and unbound phones, a wrong code, and a real-named account that needs the rest of its name and ID number. */
public class RecoveryForgotAccountRulesTest extends RecoveryBase {
    @Test
    public void refusalsThenRealNamedAccountIsRevealedOnlyWithItsIdentity() {
        GameActivity game = startGame();
        server.addAccount("plainacc", "secret12", "13600005555");
        server.addAccount("realacc1", "secret12", "13600005555");
        server.setRealName("realacc1", "张三丰", "110101199003077777");
        click(forgotPassword(game, ""), "xy_tv_forgetaccount_forgetpw");
        XYForgetAccountActivity fa = Host.next(XYForgetAccountActivity.class);
        click(fa, "xy_btn_action_forgetaccount");
        toast("请输入手机号");
        type(fa, "xy_et_account_forgetaccount", "13600009999");
        click(fa, "xy_btn_action_forgetaccount");
        // Even an unbound phone opens the code screen; the toast comes after it.
        Host.next(XYVerifyCodeActivity.class);
        toast("该手机号未绑定任何账号");

        type(fa, "xy_et_account_forgetaccount", "13600005555");
        click(fa, "xy_btn_action_forgetaccount");
        XYVerifyCodeActivity vc = Host.next(XYVerifyCodeActivity.class);
        Host.waitFor(() -> server.lastSms("13600005555") != null);
        String code = server.lastSms("13600005555");
        // Chooses whichever of the two codes differs from the one sent, so this attempt is always
        // wrong.
        typeCode(vc, "xy_cv_code_forget_verify_code", code.equals("000000") ? "111111" : "000000");
        toast("验证码错误或已过期");
        typeCode(vc, "xy_cv_code_forget_verify_code", code);
        XYForgetAccountListActivity list = Host.next(XYForgetAccountListActivity.class);
        ListView rows = Host.view(list, "xy_lv_list_forgetaccountlist");
        // Both accounts share the phone, so two rows are expected; the final assert shows that the
        // second row leads to realacc1.
        Host.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();

        XYVerifyIdCardActivity id = Host.next(XYVerifyIdCardActivity.class);
        // Only the first character of the three-character name is shown ("张" of "张三丰"), and the
        // player types the remaining two.
        assertEquals("张", text(id, "xy_tv_name_forget_verify_idcard"));
        // The first 14 of the 18 ID characters are shown ("11010119900307"); the player supplies
        // the last four, "7777".
        assertEquals("11010119900307", text(id, "xy_tv_idcard_forget_verify_idcard"));
        click(id, "xy_btn_action_forget_verify_idcard");
        toast("请输入姓名");
        type(id, "xy_et_name_forget_verify_idcard", "三丰");
        // "7770" differs from "7777" only in its last digit, so this pairing is refused.
        type(id, "xy_et_idcard_forget_verify_idcard", "7770");
        click(id, "xy_btn_action_forget_verify_idcard");
        toast("姓名或身份证号不正确");
        type(id, "xy_et_idcard_forget_verify_idcard", "7777");
        click(id, "xy_btn_action_forget_verify_idcard");
        assertEquals("realacc1", text(Host.next(XYForgetSuccessActivity.class), "xy_tv_account_forgetaccountsuccess"));
    }
}
