// Stand-in for the SDK's server: what each path the SDK calls answers, computed from the request and
// the state in Store. SdkServer serves these over HTTP.
package server;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 各接口的处理：路径 → Handler。参数为解密后的请求参数，返回的 Reply 由 SdkServer 套上信封并加密
 * （plain 的直接写出）。失败抛 Fail（errNo、msg）。
 */
abstract class Endpoints extends Store {
    /** 应答：msg、明文对象；plain 为 true 时不套信封、不加密 */
    record Reply(String msg, Object data, boolean plain) {
    }

    interface Handler {
        Reply on(Map<String, String> p);
    }

    /** 礼包：id、名称、内容、gift_type、种类（"" 可领取，"open" 关注公众号领取，"vip" 会员可见） */
    private static final String[][] GIFTS = {
            {"101", "新手礼包", "金币×10000、体力×50", "1", ""},
            {"102", "每日签到礼包", "钻石×20、经验药水×3", "7", ""},
            {"103", "公众号礼包", "关注官方公众号即可领取", "3", "open"},
            {"104", "VIP专属礼包", "钻石×188、专属头像框", "2", "vip"}};

    final Map<String, Handler> routes = new HashMap<>();

    Endpoints() {
        // ---- 初始化 ----
        on(p -> of(new LinkedHashMap<>(config)), "/sdkv3/sdkinit/sdkConfig");
        on(p -> of(map("package_id", nz(p.get("appid")) + "_" + nz(p.get("aid")))), "/sdkv3/sdkinit/getQudaoPackageId");
        on(p -> new Reply("", map("list", new ArrayList<>(blackApps)), true), "/sdkv3/sdkinit/blackApp");
        on(p -> of(new LinkedHashMap<>(settings)), "/sdkv3/sdkinit/sdkSettings");
        on(p -> of(map("pics", List.of(baseUrl + "/img/captcha1.png", baseUrl + "/img/captcha2.png", baseUrl + "/img/captcha3.png"))),
                "/sdkv3/sdkinit/getVerifyCodeImages");
        on(p -> of(map("filings_name", nz(p.get("game_show_name")) + "  京ICP备" + (10000000 + Math.floorMod(nz(p.get("game_show_name")).hashCode(), 90000000)) + "号",
                "filings_url", baseUrl + "/page/filings.html")), "/sdkv3/sdkinit/getFilings");
        // 只记录的上报（记录见 SdkServer.requests）
        on(p -> ok("成功"), "/sdkv3/sdkinit/activeSecond", "/sdkv3/sdkinit/reportPlugin", "/sdkv3/log/click", "/sdkv3/log/online",
                "/sdkv3/account/loginReport", "/sdkv3/account/getPayUser", "/sdkv3/role/report", "/sdkv3/notice/tanPrivacy",
                "/sdkv3/mediapostback/sendLog", "/sdkv3/mediapostback/payReport", "/mgsdk/account/gameAction");
        // 头条归因（POST JSON，原样 JSON 应答，code 0 为成功）
        on(p -> new Reply("", nz(p.get("android_id")).isEmpty() || nz(p.get("package_name")).isEmpty() ? map("code", 1, "message", "参数缺失")
                : map("code", 0, "message", "success", "data", map("package_name", p.get("package_name"), "android_id", p.get("android_id"),
                "active_time", System.currentTimeMillis() / 1000)), true), "/sdk/app/attribution");

        // ---- 登录与注册 ----
        on(this::regAccount, "/sdkv3/account/getRegAccount");
        on(this::register, "/sdkv3/account/register");
        on(this::login, "/sdkv3/account/login");
        on(this::mobileLogin, "/sdkv3/account/mobileLogin");
        on(this::autoLogin, "/sdkv3/account/sdkAutoLogin");
        on(this::secureLogin, "/sdkv3/account/secureLogin");
        on(this::authUserInfo, "/xyapi/autoLogin/getAuthUserInfo");
        on(this::sendCode, "/sdkv3/account/sendMobileCode");
        on(this::dyLogin, "/sdkv3/dycloudgame/login");
        on(p -> of(map("game_code", auth(p).uid + "-" + hex(8))), "/sdkv3/dycloudgame/getDyGameCode");

        // ---- 风控 ----
        on(this::riskControl, "/sdkv3/account/riskControl");
        on(this::captchaVerify, "/sdkv3/account/captchaVerify");
        on(p -> of(map("configData", "cfg-" + md5(nz(p.get("sdkData")).getBytes(StandardCharsets.UTF_8)))), "/sdkv3/sdkrisk/ydGetConf");
        on(p -> {
            sendSms(p.get("mobile"), "risk");
            return ok("验证码已发送");
        }, "/sdkv3/account/riskSendMobileCode", "/sdkv3/remotelogin/sendMobileCode");
        on(p -> {
            needCode(phoneOk(p.get("mobile")), p.get("code"));
            if (p.get("account") != null) {
                risk.put(key(p.get("account")), "PASS");
            }
            return ok("验证成功");
        }, "/sdkv3/account/riskMobileHandle");
        on(this::remoteCheck, "/sdkv3/remotelogin/riskControl");
        on(p -> {
            Account a = accounts.get(p.get("uid"));
            String m = phoneOk(p.get("mobile"));
            if (a == null || !a.has(m)) {
                throw new Fail("手机号与账号不匹配");
            }
            needCode(m, p.get("code"));
            return ok("验证成功");
        }, "/sdkv3/remotelogin/differentPlaceLoginVerify");
        on(p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null) {
                throw new Fail("账号不存在");
            }
            remote.remove(key(a.name));
            return ok("已设为常用登录地");
        }, "/sdkv3/remotelogin/setCommonLoginLocations");
        on(p -> {
            Account a = auth(p);
            a.phone = a.loginPhone = "";
            return ok("解绑成功");
        }, "/sdkv3/blacklist/unbindMoblie");

        // ---- 账号资料 ----
        on(p -> of(status(auth(p))), "/sdkv3/profile/getUserStatus");
        on(this::verifyCode, "/sdkv3/profile/verifyCode");
        on(this::bindMobile, "/sdkv3/profile/bindMobileV2");
        on(this::changeMobile, "/sdkv3/profile/changeMobilev2");
        on(this::pwdEdit, "/sdkv3/profile/pwdEdit");
        on(p -> {
            Account a = auth(p);
            if (a.password == null || !a.password.equals(p.get("password"))) {
                throw new Fail("原密码错误");
            }
            return ok("验证成功", "status", "0", "verifyId", ticket(a.uid, "", true));
        }, "/sdkv3/profile/verifyPwd");
        on(p -> {
            Account a = byName(p.get("account"));
            if (a == null || !a.has(p.get("mobile"))) {
                throw new Fail("手机号与账号不匹配");
            }
            needCode(p.get("mobile"), p.get("code"));
            resetAllowed.add(a.uid);
            return ok("验证成功", "status", "0", "verifyId", ticket(a.uid, p.get("mobile"), true));
        }, "/sdkv3/profile/authCode");
        on(p -> {
            Account a = byName(p.get("account"));
            if (a == null || !resetAllowed.contains(a.uid)) {
                throw new Fail("请先完成短信验证");
            }
            a.password = pwdOk(p.get("password"));
            resetAllowed.remove(a.uid);
            a.tokens.clear();
            return ok("密码重置成功", "status", "0", "verifyId", "");
        }, "/sdkv3/profile/pwdSet");
        on(p -> {
            Account a = byName(p.get("account"));
            if (a == null) {
                throw new Fail("账号不存在");
            }
            if (a.anyPhone().isEmpty()) {
                throw new Fail("204", "该账号未绑定手机");
            }
            return of(map("mobile", a.anyPhone()));
        }, "/sdkv3/profile/getUserMobile");
        on(this::realName, "/sdkv3/profile/userVerified");
        on(this::giftList, "/sdkv3/profile/giftList");
        on(this::harvestGift, "/sdkv3/profile/harvestGift");
        on(p -> {
            Account a = auth(p);
            List<Object> list = new ArrayList<>(List.of(map("title", "客服电话", "btnTitle", "拨打", "details", "tel://4008001234"),
                    map("title", "@客服", "btnTitle", "在线咨询", "details", baseUrl + "/page/service.html")));
            if (a.vip > 0) {
                list.add(map("title", "专属客服", "btnTitle", "添加", "details", baseUrl + "/page/vip_service.html"));
            }
            return of(map("list", list));
        }, "/sdkv3/profile/CServiceList");

        // ---- 找回账号 ----
        on(p -> {
            if (ofPhone(phoneOk(p.get("mobile"))).isEmpty()) {
                throw new Fail("该手机号未绑定任何账号");
            }
            sendSms(p.get("mobile"), "forgot");
            return ok("验证码已发送");
        }, "/sdkv3/forgotaccount/forgotAccountSendMobileCode");
        on(p -> {
            String m = phoneOk(p.get("mobile"));
            needCode(m, p.get("code"));
            verifiedPhones.add(m);
            List<Object> list = new ArrayList<>();
            for (Account a : ofPhone(m)) {
                String n = a.name;
                list.add(map("uid", a.uid, "aes_account", seal("account", n),
                        "account", n.length() <= 4 ? n.charAt(0) + "***" : n.substring(0, 2) + "****" + n.substring(n.length() - 2)));
            }
            return of(map("accountList", list));
        }, "/sdkv3/forgotaccount/forgotAccountVerifyCode");
        on(p -> {
            Account a = forgotten(p);
            boolean real = !a.idNumber.isEmpty();
            return of(map("realNameStatus", real ? "1" : "0", "account", a.name, "name", real ? a.realName.substring(0, 1) : "",
                    "idNumber", real ? a.idNumber.substring(0, 14) : ""));
        }, "/sdkv3/forgotaccount/forgotAccountInfo");
        on(p -> {
            Account a = forgotten(p);
            if (a.idNumber.isEmpty() || !a.realName.equals(p.get("name")) || !a.idNumber.equalsIgnoreCase(p.get("idNumber"))) {
                throw new Fail("姓名或身份证号不正确");
            }
            return of(map("account", a.name));
        }, "/sdkv3/forgotaccount/forgotAccountVerifyRealName");

        // ---- 更新、防沉迷、支付回传 ----
        on(p -> of(new LinkedHashMap<>(updateTips)), "/sdkv3/forcedupdate/getUpdateTips");
        on(this::checkUpdate, "/sdkv3/forcedupdate/checkUpdate");
        on(p -> {
            int age = age(auth(p));
            return of(map("surPayNum", age < 0 || age >= 18 ? "" : age < 8 ? "0" : age < 16 ? "50" : "100"));
        }, "/sdkv3/antiaddiction/surPayNum");
        on(p -> {
            LocalDateTime now = LocalDateTime.now(ZONE);
            long left = !minor(auth(p)) ? -1 : playHour() ? Duration.between(now, now.withHour(21).withMinute(0).withSecond(0).withNano(0)).getSeconds() : 0;
            return of(map("remainTime", left));
        }, "/sdkv3/antiaddiction/onlineTime");
        on(p -> of(map("is_send", paidOrders.add(nz(p.get("orderid"))) ? "1" : "0", "send_money", nz(p.get("money")), "pay_money", nz(p.get("money")))),
                "/sdkv3/mediapostback/paySend");
    }

    /** 默认设置、配置与更新提示（地址指向本服务器），测试可在初始化前覆盖 */
    void defaults() {
        String page = baseUrl + "/page/";
        settings.putAll(map("XYTheme", "xy3default", "agreementSet", "0", "agreementVersion", "1", "yd_autologin", "0",
                "risk_control_status", "0", "risk_control_select", List.of("1", "2", "3"),
                "yd_risk_init", map("gamekey", "demo-gamekey", "productid", "demo-product", "captch_businessid", "demo-captcha",
                        "login_businessid", "demo-login", "report_businessid", "demo-report", "register_businessid", "demo-register",
                        "union_businessid", "demo-union", "verify_type", "1"),
                "publicity_show", "0", "trigger", List.of(), "notice_show", "0", "ball_show", "1", "floatSwitchSet", List.of("1", "3", "4", "8"),
                "logoIconSet", baseUrl + "/img/logo.png", "floatIconSet", baseUrl + "/img/xyyou2_float_ball.png",
                "agreementUrl", page + "agreement.html", "privacyUrl", page + "privacy.html", "guideUrl", page + "guide.html",
                "privacyUpdateUrl", page + "privacy_update.html", "shareUrl", page + "share.html", "wchat_link", page + "wechat.html",
                "shim_url1", page + "shim1.html", "shim_url2", page + "shim2.html", "game_age_notice", "12",
                "agreement_list", List.of(map("name", "用户协议", "url", page + "agreement.html", "content", ""),
                        map("name", "隐私政策", "url", page + "privacy.html", "content", "")),
                "pay_smz", "0", "pay_type_show_sort", "alipay,wechat", "pay_recommend_type", "alipay"));
        config.put("permission_strategy", "3");
        updateTips.putAll(map("tips", "下载遇到问题？点此查看解决办法", "type", "2", "link", page + "update_help.html",
                "notice_url", page + "update_notice.html"));
    }

    // ---------------- 登录 ----------------

    private Reply regAccount(Map<String, String> p) {
        String name;
        do {
            name = "xy" + digits(6);
        } while (byName(name) != null);
        StringBuilder pwd = new StringBuilder();
        while (pwd.length() < 8) {
            pwd.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        return of(map("status", "0", "verifyId", "", "account", name, "password", pwd.toString()));
    }

    private Reply register(Map<String, String> p) {
        String name = nz(p.get("account"));
        if (!name.matches("\\w{6,20}") || name.matches("\\d+")) {
            throw new Fail("账号须为6-20位字母、数字或下划线，且不能是纯数字");
        }
        pwdOk(p.get("password"));
        if (byName(name) != null) {
            throw new Fail("该账号已被注册");
        }
        riskGate(name);
        return reply("注册成功", loginInfo(create(name, p.get("password")), true));
    }

    private Reply login(Map<String, String> p) {
        Account a = byName(p.get("account"));
        if (a != null && a.password == null) {
            throw new Fail("该账号未设置密码，请使用手机验证码登录");
        }
        if (a == null || !a.password.equals(p.get("password"))) {
            throw new Fail("账号或密码错误");
        }
        riskGate(a.name);
        return reply("登录成功", loginInfo(a, false));
    }

    private Reply mobileLogin(Map<String, String> p) {
        String m = phoneOk(p.get("mobile"));
        riskGate(m);
        needCode(m, p.get("code"));
        boolean[] isNew = {false};
        Account a = phoneAccount(m, isNew);
        return reply("登录成功", loginInfo(a, isNew[0]));
    }

    /** 保存的账号用本服务器为该 uid 签发过的 token（或 autotoken）登录 */
    private Reply autoLogin(Map<String, String> p) {
        Account a = accounts.get(p.get("uid"));
        if (a == null || !a.tokens.contains(p.get("token"))) {
            throw new Fail("2", "登录已过期，请重新登录");
        }
        return reply("登录成功", loginInfo(a, false));
    }

    /** 动态密码登录：password 为登录应答的 token，verifyId 为该应答签发的，code 为安全令牌上的动态密码 */
    private Reply secureLogin(Map<String, String> p) {
        Account a = accounts.get(p.get("uid"));
        if (a == null || !a.tokens.contains(p.get("password"))) {
            throw new Fail("2", "登录已过期，请重新登录");
        }
        Ticket t = tickets.get(p.get("verifyId"));
        if (t == null || !a.uid.equals(t.uid())) {
            throw new Fail("验证信息已失效，请重新登录");
        }
        if (!nz(p.get("code")).equals(dynamic.get(a.uid))) {
            throw new Fail("动态密码错误");
        }
        dynamic.remove(a.uid);
        tickets.remove(p.get("verifyId"));
        return ok("登录成功", "token", issueToken(a), "status", "0", "verifyId", "");
    }

    /** 本机号码一键登录：ydtoken 为 "qt-" + 手机号，ydauthCode 为一次性的 "qa-…" */
    private Reply authUserInfo(Map<String, String> p) {
        String token = nz(p.get("ydtoken")), code = nz(p.get("ydauthCode"));
        if (!token.startsWith("qt-") || !code.startsWith("qa-") || !used.add(code)) {
            throw new Fail("本机号码认证失败，请使用其他方式登录");
        }
        String m = phoneOk(token.substring(3));
        riskGate(m);
        boolean[] isNew = {false};
        Account a = phoneAccount(m, isNew);
        return reply("登录成功", loginInfo(a, isNew[0]));
    }

    /** 短信验证码（type 1 登录、2 找回/设置密码、4 绑定、5 换绑、6 验证密保手机）。type 2、6 只能发往该账号的手机；发往同一手机的旧 verifyId 作废 */
    private Reply sendCode(Map<String, String> p) {
        String m = phoneOk(p.get("mobile"));
        Account a = accounts.get(nz(p.get("uid")));
        String type = nz(p.get("type"));
        if (type.matches("[26]")) {
            Account owner = a != null ? a : byName(p.get("account"));
            if (owner == null || !owner.has(m)) {
                throw new Fail("该手机号不是账号绑定的手机");
            }
        }
        sendSms(m, type);
        tickets.values().removeIf(t -> !t.checked() && m.equals(t.mobile()));
        return ok("验证码已发送", "status", "0", "verifyId", ticket(a == null ? "" : a.uid, m, false));
    }

    /** 抖音云游戏登录：同一平台 token 对应同一账号 */
    private Reply dyLogin(Map<String, String> p) {
        String token = nz(p.get("dy_token"));
        if (!token.startsWith("gp-")) {
            throw new Fail("抖音授权失败");
        }
        String name = "dy_" + md5(token.getBytes(StandardCharsets.UTF_8)).substring(0, 10);
        Account a = byName(name);
        boolean isNew = a == null;
        if (isNew) {
            a = create(name, null);
        }
        return of(map("uid", a.uid, "nickname", "抖音用户" + a.uid, "sex", "0", "headimgurl", baseUrl + "/img/avatar.png",
                "over_time", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 86400), "access_token", issueToken(a),
                "account", a.name, "isreg", isNew ? "1" : "0"));
    }

    /** 登录应答（XYUserInfo）：每次登录签发 token 与 autotoken；status 为该账号设定的二次验证（1 滑块、2 必须实名、3 可跳过实名（已实名的账号为 0）、4 动态密码） */
    private Map<String, Object> loginInfo(Account a, boolean isNew) {
        String status = check.getOrDefault(key(a.name), "0");
        status = status.matches("[23]") && !a.idNumber.isEmpty() ? "0" : status;
        if ("4".equals(status)) {
            dynamicCode(a);
        }
        return map("id", a.uid, "account", a.name, "token", issueToken(a), "autotoken", issueToken(a), "status", status,
                "verifyId", "0".equals(status) ? "" : ticket(a.uid, "", false), "isreg", isNew ? "1" : "0", "uname", a.name,
                "mobile", a.anyPhone(), "ischild", "0", "from", a.from, "isblack", black.contains(key(a.name)) ? "1" : "0",
                "membershipLevel", String.valueOf(a.vip));
    }

    /** 风控结论不是 PASS（且未经验证放行）的账号不能直接登录：errNo 222 */
    private void riskGate(String name) {
        String v = risk.getOrDefault(key(name), "PASS");
        if (!"PASS".equals(v)) {
            throw new Fail("222", "REJECT".equals(v) ? "账号存在安全风险，已被限制登录" : "当前登录环境存在风险，请完成安全验证后再试");
        }
    }

    // ---------------- 风控 ----------------

    /** 易盾风控：按本服务器为该账号保存的结论应答，签发 lastReq 供验证码核验 */
    private Reply riskControl(Map<String, String> p) {
        String account = nz(p.get("account")), verdict = risk.getOrDefault(key(account), "PASS"), req = hex(8);
        riskReqs.put(req, new String[]{key(account), verdict});
        Account a = byName(account);
        String mobile = a != null ? a.anyPhone() : account.matches("1\\d{10}") ? account : "";
        return of(map("verifyType", verdict, "mobile", verdict.endsWith("MOBILE_VERIFY") ? mobile : "", "lastReq", req,
                "msg", "REJECT".equals(verdict) ? "风控拒绝：账号存在安全风险，请联系客服" : ""));
    }

    /** 验证码核验：validate 为验证码 SDK 给的一次性 "cap-…"；VERIFY 通过即放行，短信类结论还需短信验证 */
    private Reply captchaVerify(Map<String, String> p) {
        String validate = nz(p.get("validate"));
        String[] req = riskReqs.get(p.get("last_req"));
        if (!validate.startsWith("cap-") || !used.add(validate) || req == null || !req[0].equals(key(p.get("account")))) {
            throw new Fail("验证失败，请重新再试");
        }
        if (req[1].endsWith("MOBILE_VERIFY") || "REJECT".equals(req[1])) {
            return of(map("verifyType", "REJECT".equals(req[1]) ? "REJECT" : "MOBILE_VERIFY_SUCCESS"));
        }
        risk.put(req[0], "PASS");
        riskReqs.remove(p.get("last_req"));
        return of(map("verifyType", "PASS"));
    }

    /** 异地登录检查：账号密码正确时列出该账号，标为异地登录的 type 为 "1" 并要求设置常用登录地 */
    private Reply remoteCheck(Map<String, String> p) {
        Account a = byName(p.get("account"));
        List<Object> list = new ArrayList<>();
        if (a != null && a.password != null && a.password.equals(p.get("password"))) {
            String flagged = remote.contains(key(a.name)) ? "1" : "0";
            list.add(map("type", flagged, "uid", a.uid, "bindPhone", a.anyPhone(), "setCommonLoginLocations", flagged));
        }
        return of(map("list", list));
    }

    // ---------------- 账号资料 ----------------

    /** 账号状态（XY2AccountManagement），另有 vipType，以及未实名时能否先试玩的 antiAddictionLoginType、unsmzLimitLogin */
    private Map<String, Object> status(Account a) {
        boolean real = !a.idNumber.isEmpty();
        int trial = 0;
        try {
            trial = Integer.parseInt(String.valueOf(settings.get("nonage_limit_login")).trim());
        } catch (NumberFormatException ignored) {
            // 未设置试玩
        }
        int skip = !real && trial > 0 ? 1 : 0;
        return map("bindPhone", a.phone, "loginMobile", a.loginPhone, "pwdPhone", a.phone, "ismodify", a.anyPhone().isEmpty() ? "0" : "1",
                "isetpass", a.password == null ? "0" : "1", "isbang", real ? "1" : "0", "islogin", a.loginPhone.isEmpty() ? "0" : "1",
                "realname", a.realName, "realcard", a.idNumber, "agestatus", real ? (minor(a) ? "0" : "1") : "",
                "vipType", a.vip > 0 ? "3" : "1", "antiAddictionLoginType", skip, "unsmzLimitLogin", skip);
    }

    /** 短信核验：verifyId 为发送时签发的；通过后签发已核验的 verifyId（换绑、改密凭它） */
    private Reply verifyCode(Map<String, String> p) {
        Account a = auth(p);
        String m = phoneOk(p.get("mobile"));
        needTicket(p.get("verifyId"), m);
        needCode(m, p.get("verifyToken"));
        return ok("验证成功", "status", "0", "verifyId", ticket(a.uid, m, true));
    }

    /** 绑定手机：type 2 为登录手机（每个登录手机只属于一个账号），其他为密保手机（无登录手机且该号空闲时也作登录手机） */
    private Reply bindMobile(Map<String, String> p) {
        Account a = auth(p);
        String m = phoneOk(p.get("mobile"));
        boolean login = "2".equals(p.get("type"));
        Account other = byLoginPhone(m);
        if (!(login ? a.loginPhone : a.phone).isEmpty()) {
            throw new Fail("该账号已绑定手机，如需更换请使用换绑");
        }
        if (login && other != null && other != a) {
            throw new Fail("该手机号已绑定其他账号");
        }
        needTicket(p.get("verifyId"), m);
        needCode(m, p.get("code"));
        if (login) {
            a.loginPhone = m;
            a.phone = a.phone.isEmpty() ? m : a.phone;
        } else {
            a.phone = m;
            a.loginPhone = a.loginPhone.isEmpty() && other == null ? m : a.loginPhone;
        }
        return ok("绑定成功", "status", "0", "islogin", m.equals(a.loginPhone) ? "1" : "0", "verifyId", "");
    }

    /** 换绑：verifyId 为 verifyCode 验证原手机后签发的凭证，新号不同于原号，code 为新号的短信验证码 */
    private Reply changeMobile(Map<String, String> p) {
        Account a = auth(p);
        String m = phoneOk(p.get("mobile")), old = "2".equals(p.get("type")) ? a.loginPhone : a.phone;
        if (old.isEmpty()) {
            throw new Fail("该账号未绑定手机");
        }
        if (old.equals(m)) {
            throw new Fail("新手机号不能与原手机号相同");
        }
        Ticket t = tickets.get(p.get("verifyId"));
        if (t == null || !t.checked() || !a.uid.equals(t.uid()) || !old.equals(t.mobile())) {
            throw new Fail("请先验证原手机号");
        }
        if (old.equals(a.loginPhone) && byLoginPhone(m) != null) {
            throw new Fail("该手机号已绑定其他账号");
        }
        needCode(m, p.get("code"));
        tickets.remove(p.get("verifyId"));
        a.phone = old.equals(a.phone) ? m : a.phone;
        a.loginPhone = old.equals(a.loginPhone) ? m : a.loginPhone;
        return ok("换绑成功", "status", "0", "islogin", m.equals(a.loginPhone) ? "1" : "0", "verifyId", "");
    }

    /** 设置或修改密码：verifyId 须为 verifyPwd / verifyCode 为该账号签发的已核验凭证；旧的登录凭证全部作废 */
    private Reply pwdEdit(Map<String, String> p) {
        Account a = auth(p);
        Ticket t = tickets.get(p.get("verifyId"));
        if (t == null || !t.checked() || !a.uid.equals(t.uid())) {
            throw new Fail("请先完成身份验证");
        }
        String msg = a.password == null ? "密码设置成功，请重新登录" : "密码修改成功，请重新登录";
        a.password = pwdOk(p.get("password"));
        tickets.remove(p.get("verifyId"));
        a.tokens.clear();
        return ok(msg, "status", "0", "access_token", issueToken(a), "verifyId", "");
    }

    /** 实名认证：姓名为2-20个汉字（可含·），身份证号校验见 Store.idError；未成年人在非可玩时段时 timeLimitPopup 为 1 */
    private Reply realName(Map<String, String> p) {
        Account a = auth(p);
        if (!a.idNumber.isEmpty()) {
            throw new Fail("该账号已完成实名认证");
        }
        String name = nz(p.get("name")).trim(), id = nz(p.get("idNumber")).trim().toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            throw new Fail("请输入正确的姓名");
        }
        String error = idError(id);
        if (error != null) {
            throw new Fail(error);
        }
        a.realName = name;
        a.idNumber = id;
        return ok("实名认证成功", "status", "0", "regType", "2".equals(p.get("behavior_type")) ? "reg" : "login", "unsmzLimitLogin", 0,
                "antiAddictionLoginType", 0, "timeLimitPopup", minor(a) && !playHour() ? 1 : 0, "durationLimitPopup", 0);
    }

    // ---------------- 礼包 ----------------

    private List<String[]> gifts(Account a) {
        List<String[]> list = new ArrayList<>();
        for (String[] g : GIFTS) {
            if (!"vip".equals(g[4]) || a.vip > 0) {
                list.add(g);
            }
        }
        return list;
    }

    /** giftStatus："1" 可领取，"2" 已领取（带兑换码），"3" 前往公众号 */
    private Reply giftList(Map<String, String> p) {
        Account a = auth(p);
        List<Object> list = new ArrayList<>();
        for (String[] g : gifts(a)) {
            String code = a.gifts.get(g[0]);
            list.add(map("giftId", g[0], "giftName", g[1], "giftContent", g[2], "gift_type", g[3], "sid", "",
                    "giftStatus", "open".equals(g[4]) ? "3" : code != null ? "2" : "1", "giftCode", code == null ? "" : code));
        }
        return of(map("giftList", list, "cdk_tips", "兑换码请在游戏内【设置-兑换码】中使用"));
    }

    /** 领取：每个用户每个礼包一个兑换码，再次领取返回同一个 */
    private Reply harvestGift(Map<String, String> p) {
        Account a = auth(p);
        String id = nz(p.get("giftId"));
        for (String[] g : gifts(a)) {
            if (g[0].equals(id) && !"open".equals(g[4])) {
                boolean again = a.gifts.containsKey(id);
                String code = a.gifts.computeIfAbsent(id, k -> "G" + id + hex(4).toUpperCase());
                return ok(again ? "您已领取过该礼包，兑换码已复制" : "领取成功，兑换码已复制", "cdk", code);
            }
        }
        throw new Fail("该礼包不可领取");
    }

    // ---------------- 其他 ----------------

    /** 找回账号：aes_account 为本服务器加密的账号名，且账号的手机须已在本次找回中验证 */
    private Account forgotten(Map<String, String> p) {
        Account a = accounts.get(p.get("uid"));
        String name = open("account", nz(p.get("account")));
        if (a == null || !a.name.equals(name) || !(verifiedPhones.contains(a.phone) || verifiedPhones.contains(a.loginPhone))) {
            throw new Fail("请先完成手机验证");
        }
        return a;
    }

    /** 版本检查：安全令牌 App 的版本为 1；游戏包的最新版本由 SdkServer.setUpdate 设定（0 为无更新） */
    private Reply checkUpdate(Map<String, String> p) {
        String pkg = nz(p.get("package"));
        boolean token = "com.xy.mobiletoken".equals(pkg);
        int latest = token ? 1 : updateVersion, current;
        try {
            current = Integer.parseInt(nz(p.get("versionCode")).trim());
        } catch (NumberFormatException e) {
            current = 0;
        }
        if (latest <= 0 || current >= latest) {
            return of(map("update", "0"));
        }
        String file = pkg + "-" + latest + ".apk";
        return of(map("update", "1", "url", baseUrl + "/apk/" + file,
                "md5", md5(token || updateMd5Ok ? apk(file) : file.getBytes(StandardCharsets.UTF_8))));
    }

    // ---------------- 小工具 ----------------

    void on(Handler h, String... paths) {
        for (String path : paths) {
            routes.put(path, h);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Reply reply(String msg, Object data) {
        return new Reply(msg, data, false);
    }

    static Reply ok(String msg, Object... kv) {
        return reply(msg, map(kv));
    }

    static Reply of(Object data) {
        return reply("操作成功", data);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String pwdOk(String pwd) {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
            throw new Fail("密码须为6-20位");
        }
        return pwd;
    }
}
