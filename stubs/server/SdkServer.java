// Stand-in for the SDK's server: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers
// every path the SDK calls with the SDK's envelope and encryption, keeping its state in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 服务端替身。{@code SdkServer s = SdkServer.start(0)}（0 为任选空闲端口）后，系统属性 soul.baseUrl 指向
 * {@link #baseUrl()}，SDK 的各个占位主机都改发到这里，只看路径；{@link #stop()} 关闭。
 * <p>
 * 请求：参数 p = Base64-URL(IV ‖ AES-CBC(K(""), "k=v&k2=v2"))，值按 URL 编码解码。应答：
 * {"errNo":"0","msg":"…","result":{"o":seal(K(t), 明文JSON),"t":本次随机密钥}}，失败时 errNo 非 "0"、msg 为提示。
 * 另有不加密的 /sdkv3/sdkinit/blackApp（{"list":[…]}）与 /sdk/app/attribution（POST JSON，{"code":0,…}），
 * 以及本服务器提供的图片 /img/*.png、安装包 /apk/*.apk、网页 /page/*.html。
 * <p>
 * 短信验证码打印为 {@code [sms] 手机号 验证码}，动态密码打印为 {@code [token] 账号 动态密码}，每个请求打印一行
 * {@code [server] 路径 -> errNo}。下面的 set 方法与 getter 供测试与示例调整、读取状态。
 */
public final class SdkServer extends Endpoints {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    private final java.util.Set<String> busy = new java.util.HashSet<>();
    private HttpServer http;
    private ExecutorService pool;

    private SdkServer() {
    }

    /** 在 127.0.0.1:port 启动（0 为空闲端口），并把 soul.baseUrl 指向它 */
    public static SdkServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        SdkServer s = new SdkServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.defaults();
        System.setProperty("soul.baseUrl", s.baseUrl);
        System.out.println("[server] listening on " + s.baseUrl);
        return s;
    }

    /** "http://127.0.0.1:端口" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (baseUrl.equals(System.getProperty("soul.baseUrl"))) {
            System.clearProperty("soul.baseUrl");
        }
    }

    // ---------------- 测试与示例用 ----------------

    /** 最近发往该手机的短信验证码，没有为 null */
    public synchronized String lastSms(String phone) {
        return sent.get(phone);
    }

    /** 账号当前的动态密码（安全令牌上的6位数；动态密码登录用过后换新） */
    public synchronized String dynamicCode(String account) {
        return dynamicCode(need(account));
    }

    /** 直接建一个账号（password 为 null 表示未设密码，phone 可为 null：绑定为密保手机，空闲时也作登录手机），返回 uid */
    public synchronized String addAccount(String account, String password, String phone) {
        if (byName(account) != null) {
            throw new IllegalArgumentException("account exists: " + account);
        }
        Account a = create(account, password);
        if (phone != null && !phone.isEmpty()) {
            a.phone = phoneOk(phone);
            a.loginPhone = byLoginPhone(phone) == null ? phone : "";
        }
        return a.uid;
    }

    /** 账号的记录：uid、password、phone、loginPhone、realName、idNumber、vip、blacklisted、remoteLogin、gift.礼包id（兑换码）；不存在为 null */
    public synchronized Map<String, String> account(String account) {
        Account a = byName(account);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        String[] kv = {"uid", a.uid, "name", a.name, "password", a.password, "phone", a.phone, "loginPhone", a.loginPhone,
                "realName", a.realName, "idNumber", a.idNumber, "vip", String.valueOf(a.vip),
                "blacklisted", String.valueOf(black.contains(key(a.name))), "remoteLogin", String.valueOf(remote.contains(key(a.name)))};
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        a.gifts.forEach((id, code) -> m.put("gift." + id, code));
        return m;
    }

    /** 某路径收到的全部请求的参数（解密后），按到达顺序；如角色上报 /sdkv3/role/report、支付回传 /sdkv3/mediapostback/paySend */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, List.of()));
    }

    /** 账号名或手机号的风控结论：PASS、VERIFY、MOBILE_VERIFY、BIND_MOBILE_VERIFY、REJECT（非 PASS 时登录答 errNo 222，验证通过后转为 PASS） */
    public synchronized void setRisk(String account, String verifyType) {
        risk.put(key(account), verifyType);
    }

    /** 登录后的二次验证：status "1" 滑块，"2" 必须实名，"3" 可跳过实名，"4" 动态密码，null 或 "0" 不要求 */
    public synchronized void setCheck(String account, String status) {
        check.put(key(account), status == null ? "0" : status);
    }

    /** 标记账号为异地登录（账号密码登录前要求验证绑定手机并设置常用登录地） */
    public synchronized void setRemoteLogin(String account, boolean on) {
        toggle(remote, account, on);
    }

    /** 标记账号为黑名单（登录应答 isblack "1"） */
    public synchronized void setBlacklisted(String account, boolean on) {
        toggle(black, account, on);
    }

    /** 会员等级（大于 0 时用户中心为 VIP 样式，有会员礼包与专属客服） */
    public synchronized void setMembership(String account, int level) {
        need(account).vip = level;
    }

    /** 账号的实名资料（姓名、身份证号），如找回账号时要核对的 */
    public synchronized void setRealName(String account, String name, String idNumber) {
        Account a = need(account);
        a.realName = name;
        a.idNumber = idNumber;
    }

    /** 让该账号已签发的 token 全部失效 */
    public synchronized void expireTokens(String account) {
        need(account).tokens.clear();
    }

    /** 游戏包的最新版本号（高于应用的 versionCode 时提示更新；0 为无更新） */
    public synchronized void setUpdate(int versionCode) {
        setUpdate(versionCode, true);
    }

    /** realMd5 为 false 时下发与安装包不符的 MD5 */
    public synchronized void setUpdate(int versionCode, boolean realMd5) {
        updateVersion = versionCode;
        updateMd5Ok = realMd5;
    }

    /** sdkSettings 的一项（XY2Settings 的 JSON 键；值为字符串、列表或对象，null 删除） */
    public synchronized void setting(String key, Object value) {
        put(settings, key, value);
    }

    /** sdkConfig 的一项（XY2Config 的字段，如 "ydappid"、"tappid"、"permission_strategy"） */
    public synchronized void config(String key, Object value) {
        put(config, key, value);
    }

    /** getUpdateTips 的一项：tips、type（"2" 网页，"3" 公告窗，其他为客服）、link、notice_url */
    public synchronized void updateTip(String key, Object value) {
        put(updateTips, key, value);
    }

    /** 该路径此后一律答失败（errNo "1"），用于走客户端的失败分支 */
    public synchronized void busy(String path) {
        busy.add(path);
    }

    /** 黑名单应用包名（blackApp 列表） */
    public synchronized void addBlackApp(String packageName) {
        blackApps.add(packageName);
    }

    // ---------------- HTTP ----------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), file = path.substring(path.lastIndexOf('/') + 1), type = "application/json; charset=utf-8";
        byte[] body;
        int code = 200;
        try {
            if (path.startsWith("/img/") && file.matches("[\\w.-]+\\.png")) {
                body = png(file);
                type = "image/png";
            } else if (path.startsWith("/apk/") && file.matches("[\\w.-]+\\.apk")) {
                body = apk(file);
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/page/") && file.matches("[\\w.-]+\\.html")) {
                String title = file.substring(0, file.length() - 5);
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                        + "</h3><p>服务端替身提供的页面</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Map<String, String> p = params(ex);
                String json, result;
                synchronized (this) {
                    requests.computeIfAbsent(path, k -> new ArrayList<>()).add(p == null ? Map.of() : p);
                    Handler h = routes.get(path);
                    try {
                        if (h == null) {
                            code = 404;
                            throw new Fail("404", "接口不存在");
                        }
                        if (p == null) {
                            throw new Fail("请求参数错误");
                        }
                        if (busy.contains(path)) {
                            throw new Fail("服务繁忙，请稍后再试");
                        }
                        Reply r = h.on(p);
                        json = r.plain() ? GSON.toJson(r.data()) : envelope("0", r.msg(), r.data());
                        result = r.plain() ? json : "0 " + r.msg();
                    } catch (Fail f) {
                        json = envelope(f.errNo, f.getMessage(), null);
                        result = f.errNo + " " + f.getMessage();
                    }
                }
                System.out.println("[server] " + path + " -> " + result);
                body = json.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = envelope("500", "服务器异常", null).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 请求参数：查询串里的 p 解密后拆成键值（其余查询参数原样），POST 的 JSON 正文的各字段；p 解不开时为 null */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : decode(kv.substring(i + 1));
            if (!"p".equals(k)) {
                p.put(k, v);
                continue;
            }
            String plain = open("", v);
            if (plain == null) {
                return null;
            }
            for (String pair : plain.split("&")) {
                int j = pair.indexOf('=');
                if (j > 0) {
                    p.put(pair.substring(0, j), decode(pair.substring(j + 1)));
                }
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** 信封；data 不为 null 时 result = {"o": seal(K(t), JSON), "t": 本次随机密钥} */
    private static String envelope(String errNo, String msg, Object data) {
        Map<String, Object> m = map("errNo", errNo, "msg", msg);
        if (data != null) {
            String key = hex(8);
            m.put("result", map("o", seal(key, GSON.toJson(data)), "t", key));
        }
        return GSON.toJson(m);
    }

    private Account need(String account) {
        Account a = byName(account);
        if (a == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        return a;
    }

    private static void toggle(java.util.Set<String> set, String account, boolean on) {
        if (on) {
            set.add(key(account));
        } else {
            set.remove(key(account));
        }
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
