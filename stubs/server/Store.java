// Stand-in for the SDK's server: the state it keeps in memory (accounts, phones, SMS codes, verify ids,
// real-name records, risk decisions, gifts) and the crypto of its wire protocol.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * 服务端替身的内存状态、校验规则与加密（与 SDK 的 StringUtils 说明的协议相同）：
 * K(s) = SHA-256(AES_KEY + s) 的前16字节；seal(k, text) = Base64-URL(IV ‖ AES/CBC/PKCS5(K(k), IV, text))。
 * 账号、开关等按账号名（不分大小写）或手机号记录。
 */
abstract class Store {
    /** 与 SDK 的 StringUtils.AES_KEY 同一个字符串 */
    static final String AES_KEY = "xysdk#AesKey@v3";
    static final SecureRandom RANDOM = new SecureRandom();
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] ASSETS = {"src/main/assets/xy3default", "../src/main/assets/xy3default"};

    /** 一个账号。phone 为绑定（密保）手机，loginPhone 为可短信登录的手机，均可为空串 */
    static final class Account {
        final String uid, name, from;
        String password, phone = "", loginPhone = "", realName = "", idNumber = "";
        int vip;
        final Set<String> tokens = new HashSet<>();
        final Map<String, String> gifts = new LinkedHashMap<>();

        Account(String uid, String name, String password, String from) {
            this.uid = uid;
            this.name = name;
            this.password = password;
            this.from = from;
        }

        String anyPhone() {
            return phone.isEmpty() ? loginPhone : phone;
        }

        boolean has(String mobile) {
            return mobile != null && !mobile.isEmpty() && (mobile.equals(phone) || mobile.equals(loginPhone));
        }
    }

    /** 发短信或核验通过时签发的 verifyId：账号、手机号、是否已通过核验 */
    record Ticket(String uid, String mobile, boolean checked) {
    }

    /** 业务失败：errNo 与给玩家看的 msg */
    static final class Fail extends RuntimeException {
        final String errNo;

        Fail(String errNo, String msg) {
            super(msg);
            this.errNo = errNo;
        }

        Fail(String msg) {
            this("1", msg);
        }
    }

    String baseUrl = "";
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** 手机号/用途 → 待用的验证码；手机号 → 最近一次发出的验证码 */
    final Map<String, String> sms = new HashMap<>(), sent = new HashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    /** 账号名或手机号（小写）→ 风控结论、登录二次验证 status */
    final Map<String, String> risk = new HashMap<>(), check = new HashMap<>();
    /** 风控请求号 lastReq → 账号名与结论；uid → 动态密码 */
    final Map<String, String[]> riskReqs = new HashMap<>();
    final Map<String, String> dynamic = new HashMap<>();
    /** 账号名（小写）：异地登录待验证、黑名单 */
    final Set<String> remote = new HashSet<>(), black = new HashSet<>();
    /** 已用过的一次性凭证；找回账号时已验证的手机；找回密码时已验证短信的 uid；已回传的订单 */
    final Set<String> used = new HashSet<>(), verifiedPhones = new HashSet<>(), resetAllowed = new HashSet<>(), paidOrders = new HashSet<>();
    final Map<String, Object> settings = new LinkedHashMap<>(), config = new LinkedHashMap<>(), updateTips = new LinkedHashMap<>();
    final List<String> blackApps = new ArrayList<>();
    int updateVersion;
    boolean updateMd5Ok = true;
    private int lastUid = 10000;

    // ---------------- 账号 ----------------

    Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equalsIgnoreCase(String.valueOf(name))) {
                return a;
            }
        }
        return null;
    }

    Account byLoginPhone(String mobile) {
        for (Account a : accounts.values()) {
            if (a.loginPhone.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    List<Account> ofPhone(String mobile) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.has(mobile)) {
                list.add(a);
            }
        }
        return list;
    }

    /** 新账号；来源渠道取配置里第一个投放渠道（TT、KS、UC、BD、BDSS） */
    Account create(String name, String password) {
        String[][] channels = {{"tappid", "TT"}, {"kappid", "KS"}, {"ucappid", "UC"}, {"baiduappid", "BD"}, {"baidusosoappid", "BDSS"}};
        String from = "";
        for (String[] c : channels) {
            if (from.isEmpty() && !String.valueOf(config.getOrDefault(c[0], "")).isEmpty()) {
                from = c[1];
            }
        }
        Account a = new Account(String.valueOf(++lastUid), name, password, from);
        accounts.put(a.uid, a);
        return a;
    }

    /** 手机号登录的账号：登录手机为该号的账号，没有则新建（账号名为手机号，已被占用时加 uid 后缀） */
    Account phoneAccount(String mobile, boolean[] isNew) {
        Account a = byLoginPhone(mobile);
        isNew[0] = a == null;
        if (a == null) {
            a = create(byName(mobile) == null ? mobile : mobile + "_" + (lastUid + 1), null);
            a.phone = a.loginPhone = mobile;
        }
        return a;
    }

    /** 按 uid、token 找已登录的账号 */
    Account auth(Map<String, String> p) {
        Account a = accounts.get(p.get("uid"));
        if (a == null || !a.tokens.contains(p.get("token"))) {
            throw new Fail("2", "登录状态已失效，请重新登录");
        }
        return a;
    }

    String issueToken(Account a) {
        String t = hex(12);
        a.tokens.add(t);
        return t;
    }

    String ticket(String uid, String mobile, boolean checked) {
        String id = "v" + hex(8);
        tickets.put(id, new Ticket(uid, mobile, checked));
        return id;
    }

    Ticket needTicket(String verifyId, String mobile) {
        Ticket t = tickets.get(verifyId);
        if (t == null || (mobile != null && !mobile.equals(t.mobile()))) {
            throw new Fail("验证信息已失效，请重新获取验证码");
        }
        return t;
    }

    /** 账号的动态密码（安全令牌上显示的6位数），没有时生成并打印 */
    String dynamicCode(Account a) {
        return dynamic.computeIfAbsent(a.uid, k -> {
            String code = digits(6);
            System.out.println("[token] " + a.name + " " + code);
            return code;
        });
    }

    static String key(String name) {
        return String.valueOf(name).toLowerCase();
    }

    // ---------------- 短信、手机号、身份证 ----------------

    /** “发送”短信验证码：打印 [sms] 手机号 验证码，并留给 lastSms 读取；同一手机同一用途只留最新的一个 */
    void sendSms(String mobile, String type) {
        phoneOk(mobile);
        String code = digits(6);
        sms.put(mobile + "/" + type, code);
        sent.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
    }

    /** 核对验证码（该手机任一用途待用的），通过后只作废这一个 */
    void needCode(String mobile, String code) {
        if (code == null || code.isEmpty() || !sms.entrySet().removeIf(e -> e.getKey().startsWith(mobile + "/") && e.getValue().equals(code))) {
            throw new Fail("验证码错误或已过期");
        }
    }

    static String phoneOk(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        return mobile;
    }

    /** 18位身份证号的长度、GB 11643 校验位与出生日期；正确时返回 null */
    static String idError(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return "身份证号码应为18位";
        }
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weight[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return "身份证号码有误，请核对后重新输入";
        }
        try {
            LocalDate birth = birth(id);
            if (birth.isAfter(LocalDate.now(ZONE)) || birth.getYear() < 1900) {
                return "身份证出生日期有误";
            }
        } catch (Exception e) {
            return "身份证出生日期有误";
        }
        return null;
    }

    static LocalDate birth(String id) {
        return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** 实名年龄（周岁），未实名为 -1 */
    static int age(Account a) {
        return a.idNumber.isEmpty() ? -1 : java.time.Period.between(birth(a.idNumber), LocalDate.now(ZONE)).getYears();
    }

    static boolean minor(Account a) {
        int age = age(a);
        return age >= 0 && age < 18;
    }

    /** 未成年人可游戏时段：周五、周六、周日 20时至21时 */
    static boolean playHour() {
        LocalDateTime now = LocalDateTime.now(ZONE);
        DayOfWeek d = now.getDayOfWeek();
        return (d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY) && now.getHour() == 20;
    }

    // ---------------- 加密与小工具 ----------------

    static byte[] k(String s) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((AES_KEY + s).getBytes(StandardCharsets.UTF_8)), 16);
    }

    static String seal(String key, String text) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k(key), "AES"), new IvParameterSpec(iv));
            byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** seal 的逆运算，也接受标准 Base64 字符与填充；失败返回 null */
    static String open(String key, String sealed) {
        try {
            byte[] all = Base64.getUrlDecoder().decode(sealed.trim().replace('+', '-').replace('/', '_'));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k(key), "AES"), new IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 安装包：由文件名决定的 300KB 内容（同名每次相同，MD5 可预先算出） */
    static byte[] apk(String name) {
        byte[] data = new byte[300 * 1024];
        new Random(name.hashCode()).nextBytes(data);
        return data;
    }

    /** 图片：主题目录下同名的 PNG；没有时生成（captcha* 为 320x160 的验证码底图，其余为 96x96 图标） */
    static byte[] png(String name) throws IOException {
        for (String dir : ASSETS) {
            File f = new File(dir, name);
            if (f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
        }
        boolean captcha = name.startsWith("captcha");
        int w = captcha ? 320 : 96, h = captcha ? 160 : 96, seed = name.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int r = (seed & 0xff) ^ (x * 255 / w), g = ((seed >> 8) & 0xff) ^ (y * 255 / h), b = ((seed >> 16) & 0xff) ^ ((x / 20 + y / 20) % 2 * 96);
                img.setRGB(x, y, (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
