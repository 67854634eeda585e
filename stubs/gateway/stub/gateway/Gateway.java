// Stand-in for the payment gateway server the app talks to: a local HTTP server holding merchants, sessions, orders, holds, coupons and settings in memory.
package stub.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Gateway {
    public static final String MANAGER = "0811111111", CASHIER = "0822222222", PASSWORD = "123456";
    public static final String COOKIE_PATH = "/KsherBoss/cookie";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> API = new HashSet<>(Arrays.asList("/KsherBoss/getConfig", "/KsherBoss/generate_remote_link",
            "/quick_pay_edc", "/order_query_edc_by_order_code", "/invite_pay_for_ksherboss", "/jsapi_pay_for_edc", "/native_pay_edc",
            "/order_close_edc", "/ksherboss/get_mdr_info", "/Coupon/check", "/Coupon/check_v2", "/Coupon/use_v2", "/Coupon/use_coupon_v3",
            "/Coupon/use", "/KsherBoss/put_setting", "/KsherBoss/get_setting", "/verify_session", "/ksherboss/update_mch_order_no_jp",
            "/KsherPayPreAuth/barcode_freeze_edc", "/KsherPayPreAuth/unfreeze_edc", "/KsherPayPreAuth/trade_pay_edc",
            "/KsherPayPreAuth/auth_query_edc", "/KsherBoss/get_remote_qr_code"));
    private static final List<String> THRESHOLD = Arrays.asList("61", "62", "81", "82");

    public static class Merchant {
        public final String id;
        public final Map<String, Object> info = new LinkedHashMap<>();   // mch_info as MrhInfo reads it
        public final Map<String, String> flags = new LinkedHashMap<>();  // login data flags (canset_*, reward_ad, ...)
        public final Set<String> mdrChannels = new HashSet<>();          // channels where the customer pays the MDR
        public double feeRate = 0.025, toCash = 4.6;                     // MDR rate; local units per CNY

        Merchant(String id) { this.id = id; }
    }

    public static class Operator {
        public final String mobile, id, name;
        public final int rule;  // 1 manager, 2 cashier
        public final Merchant mch;
        public String password, pushId = "";  // push_id of the last sign-in
        public boolean passwordChanged;  // a forced password change is done

        Operator(String mobile, String password, String id, String name, int rule, Merchant mch) {
            this.mobile = mobile; this.password = password; this.id = id; this.name = name; this.rule = rule; this.mch = mch;
        }
    }

    public static class Wallet {
        public String channel;
        public long balance;
        public boolean expired, confirm;  // confirm: the customer must approve (order stays NOTSURE)
    }

    // Payments, QR and link orders, and pre-auth freeze (the hold), capture and release.
    public static class Order {
        public String kind, mchId, operatorId, channel, mchOrderNo, ksherOrderNo, channelOrderNo = "", feeType, state,
                errCode = "", errMsg = "", created, timeEnd = "", codeUrl = "", posNo = "", deviceId = "", authCode = "",
                consumerRemark = "", merchantRemark = "", authNo = "", requestNo = "", expireTime = "";
        public long rawFee, totalFee, rest, expireAt, refunded;
    }

    public static class Coupon {
        public String code, title, start, end, useTime = "", cashier = "", orderNo = "", voucherOf = "";
        public int style, status = 1, id;  // status kept: 1 unused, 2 used, 6 order refunded
        public long toMoney, discount;
    }

    private final KeyPair keys;
    private HttpServer server;
    private String base = "";
    private int seq;
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final List<Operator> operators = new ArrayList<>();
    private final Map<String, Operator> sessions = new HashMap<>();  // sid -> operator, null before login
    private final Map<String, Wallet> wallets = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();  // by ksher order no
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();  // mch|operator|key
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();

    public Gateway() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Merchant m = addMerchant("M001", "Test Shop", "mch001", MANAGER, CASHIER, "1001");
        m.mdrChannels.addAll(Arrays.asList("truemoney", "linepay", "airpay"));
        Merchant q = addMerchant("M002", "QR Shop", "mch002", "0833333333", "0844444444", "2001");
        q.info.put("scan_type", "1");
        q.info.put("is_central_mch", "Y");
        q.info.put("enable_alipay_preauth", "N");
        q.info.put("allow_remote_pay", "N");
        q.flags.put("canset_pos_no", "Y");
        settings.put("M001|0|receipt_signature", "1");
        settings.put("M001|0|refund_password_type", "login");
        settings.put("M001|0|pre_auth_cashier_enable", "1");
        setWallet("134567890123456789", "wechat", 1000000, false);
        setWallet("134567890123450000", "wechat", 500, false);
        setWallet("134567890123451111", "wechat", 1000000, false).expired = true;
        setWallet("284567890123456789", "alipay", 1000000, false);
        setWallet("284567890123450000", "alipay", 1000000, true);
        setWallet("50123456789012", "truemoney", 1000000, false);
        setWallet("123456789012", "linepay", 1000000, false);
        setWallet("12345678901234567890", "airpay", 1000000, false);
        addCoupon("W222001133221111", "100 off 500", 61, 50000, 10000, "2020-01-01", "2099-12-31", "");
        addCoupon("C100000000000001", "Voucher 50", 85, 0, 5000, "2020-01-01", "2099-12-31", "");
        Coupon used = addCoupon("C100000000000002", "20 off 200", 62, 20000, 2000, "2020-01-01", "2099-12-31", "");
        used.status = 2;
        used.useTime = "2024-03-05 14:07:09";
        used.cashier = "Cashier A";
        addCoupon("C100000000000003", "Expired 30 off", 81, 10000, 3000, "2020-01-01", "2020-12-31", "");
        addCoupon("C100000000000004", "Future 10 off", 82, 5000, 1000, "2099-01-01", "2099-12-31", "");
        addCoupon("V1", "Set A", 85, 0, 0, "2020-01-01", "2099-12-31", "VO2024000001");
        addCoupon("V2", "Set B", 85, 0, 0, "2020-01-01", "2099-12-31", "VO2024000001").status = 2;
    }

    private Merchant addMerchant(String id, String name, String appid, String manager, String cashier, String opId) {
        Merchant m = new Merchant(id);
        List<String> channels = Arrays.asList("wechat", "alipay", "bbl_promptpay", "truemoney", "linepay", "airpay", "alipayplus");
        Object[] kv = {"mch_id", id, "mch_name", name, "mch_brief_name", name.split(" ")[0], "mch_appid", appid, "price_fee_type", "THB",
                "fee_type", "THB", "country_id", "2", "mobile", manager, "address", "1 Sukhumvit Road, Bangkok", "scan_type", "0",
                "business_mode", "offline", "is_central_mch", "N", "is_master_mch", "N", "allow_remote_pay", "Y", "wechat_display_rmb", "Y",
                "enable_alipay_preauth", "Y", "refund_mode", "balance", "ksher_fee_rate", m.feeRate, "country_support_channel", channels,
                "mch_support_channel", channels.subList(0, 5)};
        for (int i = 0; i < kv.length; i += 2) m.info.put((String) kv[i], kv[i + 1]);
        String[] fl = {"canset_one_qrcode", "Y", "canset_pos_no", "N", "canset_short_device_no", "N", "reward_ad", "N", "short_device_no", "",
                "force_modify_password", "N", "can_use_coupon_cancellation", "Y", "display_opened_thai_wallet_logo", "N"};
        for (int i = 0; i < fl.length; i += 2) m.flags.put(fl[i], fl[i + 1]);
        merchants.put(id, m);
        operators.add(new Operator(manager, PASSWORD, opId, name + " Manager", 1, m));
        if (cashier != null) operators.add(new Operator(cashier, PASSWORD, String.valueOf(Integer.parseInt(opId) + 1), "Cashier A", 2, m));
        return m;
    }

    private Coupon addCoupon(String code, String title, int style, long toMoney, long discount, String start, String end, String voucherOf) {
        Coupon c = new Coupon();
        c.code = code; c.title = title; c.style = style; c.toMoney = toMoney; c.discount = discount; c.start = start; c.end = end;
        c.voucherOf = voucherOf; c.id = coupons.size() + 1;
        coupons.put(code, c);
        return c;
    }

    // ---- lifecycle and test access ----

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String baseUrl() { return base; }

    /** The value for ksher.host: the JDK server answers 400 to a request target starting with "//" (URL_API_POS() + "/ksherboss/..."). */
    public String hostUrl() { return base + "/api"; }

    public String publicKeyBase64() { return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()); }

    /** What the cookie page does: a new, not yet logged-in session id. */
    public synchronized String newSession() {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, null);
        return sid;
    }

    /** Mobile of the operator logged in on the session; null when unknown, ended or not logged in. */
    public synchronized String sessionMobile(String sid) {
        Operator op = sessions.get(sid);
        return op == null ? null : op.mobile;
    }

    public synchronized boolean sessionActive(String sid) { return sessions.containsKey(sid); }

    /** The gateway ends a session (timeout, sign-in elsewhere): its next call answers code 10000. */
    public synchronized void endSession(String sid) { sessions.remove(sid); }

    public synchronized Wallet setWallet(String code, String channel, long balanceFen, boolean confirm) {
        Wallet w = new Wallet();
        w.channel = channel; w.balance = balanceFen; w.confirm = confirm;
        wallets.put(code, w);
        return w;
    }

    public synchronized Wallet wallet(String code) { return wallets.get(code); }

    public synchronized void expireCode(String code) {
        Wallet w = wallets.get(code);
        if (w != null) w.expired = true;
    }

    /** The customer approves a NOTPAY (QR, link) or NOTSURE (waiting for approval) order or hold. */
    public synchronized boolean customerPays(String ksherOrderNo) {
        Order o = orders.get(ksherOrderNo);
        if (o == null || !("NOTPAY".equals(o.state) || "NOTSURE".equals(o.state))) return false;
        Wallet w = wallets.get(o.authCode);
        if (w != null && w.balance < o.totalFee) {
            fail(o, "NOTENOUGH", "NOTENOUGH");
            return false;
        }
        settle(o, w);
        return true;
    }

    public synchronized boolean customerRefuses(String ksherOrderNo) {
        Order o = orders.get(ksherOrderNo);
        if (o == null || !("NOTPAY".equals(o.state) || "NOTSURE".equals(o.state))) return false;
        fail(o, "USERPAYFAIL", "The customer refused to pay");
        return true;
    }

    public synchronized Order order(String no) { return find(null, no, no); }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) last = o;
        return last;
    }

    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }

    /** How many requests came in for a path. */
    public synchronized int calls(String path) { return calls.getOrDefault(path, 0); }

    public synchronized Coupon coupon(String code) { return coupons.get(code); }

    public synchronized String setting(String mchId, String operatorId, String key) { return settings.get(mchId + "|" + operatorId + "|" + key); }

    public synchronized void putSetting(String mchId, String operatorId, String key, String value) { settings.put(mchId + "|" + operatorId + "|" + key, value); }

    /** Keys whose put_setting the gateway refuses. */
    public final Set<String> refusedSettings = Collections.synchronizedSet(new HashSet<>());

    /** Captures are answered NOTSURE and leave the hold as it is (not yet confirmed). */
    public volatile boolean pendingCaptures;

    /** App version the gateway requires (forced update, APK at /apk/app.apk); null: none. */
    public volatile String requiredVersion;

    public synchronized byte[] file(String key) { return files.get(key); }

    public synchronized Merchant merchant(String mchId) { return merchants.get(mchId); }

    public synchronized String pushId(String mobile) {
        for (Operator op : operators) if (op.mobile.equals(mobile)) return op.pushId;
        return null;
    }

    // ---- HTTP plumbing ----

    private static class Req {
        String method, path, sid;
        final Map<String, String> p = new HashMap<>();
        byte[] body;

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        long l(String k) {
            try {
                return Long.parseLong(p(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private static class Resp {
        int status = 200;
        String type, cookie;
        byte[] body;
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (r.path.startsWith("/api/")) r.path = r.path.substring(4);  // optional prefix: a request target may not start with "//"
            r.body = ex.getRequestBody().readAllBytes();
            form(r.p, ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.contains("urlencoded")) form(r.p, new String(r.body, StandardCharsets.UTF_8));
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
                for (String c : h.split(";")) {
                    if (c.trim().startsWith("webpy_session_id=")) r.sid = c.trim().substring(17);
                }
            }
            synchronized (this) {
                calls.merge(r.path, 1, Integer::sum);
                out = route(r);
            }
        } catch (Exception e) {
            out = text(500, "text/plain", e.toString());
        }
        if (out.cookie != null) ex.getResponseHeaders().add("Set-Cookie", out.cookie);
        ex.getResponseHeaders().add("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);  // unencoded values such as a raw '%'
            }
        }
    }

    private static Resp text(int status, String type, String body) {
        Resp r = new Resp();
        r.status = status;
        r.type = type;
        r.body = body.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Resp json(Object o) { return text(200, "application/json; charset=utf-8", o instanceof String ? (String) o : GSON.toJson(o)); }

    private Resp route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/cos/")) return cos(r, p.substring(5));
        if (p.startsWith("/img/")) return png(qr(p.substring(5)));
        if (p.startsWith("/pay/")) return payPage(r, p.substring(5));
        if (p.startsWith("/apk/")) return text(200, "application/vnd.android.package-archive", "APK " + requiredVersion);
        if (p.equals(COOKIE_PATH)) {
            Resp x = page("Session", "<p>Session ready.</p>");
            x.cookie = "webpy_session_id=" + newSession() + "; Path=/";
            return x;
        }
        if (p.equals("/KsherBoss/ksherboss_init")) return json(reply(0, "ok", d("device_id", r.p("device_id"), "push_id", r.p("push_id"))));
        boolean known = r.sid != null && sessions.containsKey(r.sid);
        if (p.equals("/KsherBoss/logoutFromAndroid")) {
            if (known) sessions.remove(r.sid);
            return json(reply(0, "ok", null));
        }
        if (p.equals("/KsherBoss/loginFromAndroid")) return known ? login(r) : expired();
        Operator op = known ? sessions.get(r.sid) : null;
        if (!API.contains(p)) return webPage(r, op);
        if (op == null) return expired();
        Merchant m = op.mch;
        switch (p) {
            case "/KsherBoss/getConfig": return json(reply(0, "ok", loginData(op, r.sid)));
            case "/verify_session": return json(update(reply(0, "ok", null)));
            case "/ksherboss/get_mdr_info": {
                long total = r.l("local_total_fee") + mdr(m, r.p("channel_id"), r.l("local_total_fee"));
                return json(reply(0, "ok", d("local_total_fee", total, "rmb_total_fee", cny(m, total), "local_fee_type", r.p("local_fee_type"),
                        "channel_id", r.p("channel_id"))));
            }
            case "/quick_pay_edc": return quickPay(r, op);
            case "/jsapi_pay_for_edc": case "/native_pay_edc": case "/invite_pay_for_ksherboss": return qrPay(r, op);
            case "/order_query_edc_by_order_code": case "/KsherPayPreAuth/auth_query_edc": {
                Order o = find(m, r.p("ksher_order_no"), r.p("mch_order_no"));
                if (o == null && p.contains("auth")) o = find(m, r.p("auth_no"), null);
                return json(reply(0, "ok", o == null ? notFound(r) : orderData(o)));
            }
            case "/order_close_edc": return close(r, m);
            case "/KsherBoss/generate_remote_link": return remoteLink(r, op);
            case "/KsherPayPreAuth/barcode_freeze_edc": return freeze(r, op);
            case "/KsherPayPreAuth/trade_pay_edc": case "/KsherPayPreAuth/unfreeze_edc": return holdChange(r, op, p.contains("trade"));
            case "/KsherBoss/put_setting": case "/KsherBoss/get_setting": return setting(r, m, p.contains("put"));
            case "/ksherboss/update_mch_order_no_jp": {
                Order o = find(m, r.p("ksher_order_no"), null);
                if (o == null || r.p("pos_no").isEmpty()) return json(top(1, o == null ? "Order not found" : "POS number is empty"));
                o.posNo = r.p("pos_no");
                return json(top(0, "ok"));
            }
            case "/KsherBoss/get_remote_qr_code": {
                if (!m.id.equals(r.p("mch_id"))) return json(top(1, "Merchant mismatch"));
                Map<String, Object> t = top(0, "ok");
                t.put("data", "data:image/png;base64," + b64(qr(base + "/pay/shop/" + m.id + "/" + r.p("operator_id"))));
                return json(t);
            }
            default: return coupon(r, op, p);
        }
    }

    // ---- replies and signing ----

    private static Map<String, String> d(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        return m;
    }

    private static Map<String, Object> top(int code, String msg) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("code", code);
        t.put("msg", msg);
        t.put("message", msg);
        return t;
    }

    /** Top-level code/msg/message, and data with its sign (server-api 2.2) when data is given. */
    private Map<String, Object> reply(int code, String msg, Map<String, String> data) throws Exception {
        Map<String, Object> t = top(code, msg);
        t.put("version", "1.0");
        t.put("time_stamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        if (data != null) {
            t.put("data", data);
            t.put("sign", sign(data));
        }
        return t;
    }

    String sign(Map<String, String> data) throws Exception {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : data.entrySet()) parts.add(e.getKey() + "=" + e.getValue());
        Collections.sort(parts);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(keys.getPrivate());
        s.update(String.join("", parts).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : s.sign()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static Resp expired() { return json(top(10000, "Session expired")); }

    // ---- accounts ----

    private Resp login(Req r) throws Exception {
        for (Operator op : operators) {
            if (op.mobile.equals(r.p("mobile")) && op.password.equals(r.p("password"))) {
                sessions.put(r.sid, op);
                op.pushId = r.p("push_id");
                return json(update(reply(0, "ok", loginData(op, r.sid))));
            }
        }
        return json(top(1, "Wrong account or password"));
    }

    private Map<String, Object> update(Map<String, Object> t) {
        if (requiredVersion != null) t.putAll(d("update_ver", requiredVersion, "update_force", "Y", "update_url", base + "/apk/app.apk"));
        return t;
    }

    private Map<String, String> loginData(Operator op, String sid) {
        Merchant m = op.mch;
        Map<String, String> d = d("cookie_id", sid, "operator_id", op.id, "operator_name", op.name, "rule_id", op.rule,
                "key", Integer.toHexString(m.id.hashCode()), "mch_info", GSON.toJson(m.info), "fee_rate", String.format(Locale.US, "%.4f", m.feeRate),
                "remit_sale", GSON.toJson(d("mch_to_cash", m.toCash, "channel_to_cash", m.toCash, "mch_to_channel", 1)));
        d.putAll(m.flags);
        if (op.passwordChanged) d.put("force_modify_password", "N");
        return d;
    }

    // ---- orders ----

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private String no(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq); }

    private static long mdr(Merchant m, String channel, long raw) { return m.mdrChannels.contains(channel) ? Math.round(raw * m.feeRate) : 0; }

    private static long cny(Merchant m, long fen) { return Math.round(fen / m.toCash); }

    private static String major(long fen) { return String.format(Locale.US, "%.2f", fen / 100.0); }

    @SuppressWarnings("unchecked")
    private static boolean opened(Merchant m, String channel) {
        List<String> l = (List<String>) m.info.get("mch_support_channel");
        return l.contains(channel) || "bbl_promptpay".equals(channel) && l.contains("promptpay2");
    }

    private Order find(Merchant m, String ksherNo, String mchNo) {
        for (Order o : orders.values()) {
            boolean hit = ksherNo != null && !ksherNo.isEmpty() && (ksherNo.equals(o.ksherOrderNo) || ksherNo.equals(o.authNo) && "freeze".equals(o.kind))
                    || mchNo != null && !mchNo.isEmpty() && mchNo.equals(o.mchOrderNo);
            if (hit && (m == null || m.id.equals(o.mchId))) {
                if ("NOTPAY".equals(o.state) && o.expireAt > 0 && System.currentTimeMillis() > o.expireAt) fail(o, "KSHER_ORDER_CLOSED", "Order expired");
                return o;
            }
        }
        return null;
    }

    private Order newOrder(Req r, Operator op, String kind, String mchOrderNo, long raw, String channel) {
        Order o = new Order();
        o.kind = kind; o.mchId = op.mch.id; o.operatorId = op.id; o.mchOrderNo = mchOrderNo; o.rawFee = raw; o.channel = channel;
        o.feeType = r.p("fee_type").isEmpty() ? "THB" : r.p("fee_type");
        o.ksherOrderNo = no("K"); o.created = now(); o.deviceId = r.p("device_id"); o.authCode = r.p("auth_code");
        o.consumerRemark = r.p("consumer_remark"); o.merchantRemark = r.p("merchant_remark");
        o.state = "NOTPAY";
        return o;
    }

    /** An error code for an order that cannot be created, or null; a non-duplicate order is then held. */
    private String admit(Order o, Merchant m, boolean checkChannel) {
        o.totalFee = o.rawFee + mdr(m, o.channel, o.rawFee);
        String err = find(null, null, o.mchOrderNo) != null ? "KSHER_ERROR_ORDER_NO" : o.rawFee <= 0 ? "PARAM_ERROR"
                : checkChannel && !opened(m, o.channel) ? "CHANNEL_NOT_OPENED" : null;
        if (err != null) fail(o, err, err);
        if (!"KSHER_ERROR_ORDER_NO".equals(err)) orders.put(o.ksherOrderNo, o);
        return err;
    }

    private void fail(Order o, String code, String msg) {
        o.state = "KSHER_ORDER_CLOSED".equals(code) ? "CLOSED" : "FAIL";
        o.errCode = code;
        o.errMsg = msg;
        o.timeEnd = now();
    }

    /** Money moves: the wallet pays the order or funds the hold. */
    private void settle(Order o, Wallet w) {
        if (w != null) w.balance -= o.totalFee;
        o.state = "SUCCESS";
        o.timeEnd = now();
        o.channelOrderNo = no("alipay".equals(o.channel) ? "20" : "42");  // the app reads a "20" prefix as Alipay
        if ("freeze".equals(o.kind)) o.rest = o.totalFee;
    }

    /** Checks the customer's code against its wallet; null when it can pay. */
    private String walletError(Order o, Wallet w) {
        return w == null || !w.channel.equals(o.channel) ? "AUTH_CODE_INVALID" : w.expired ? "AUTHCODEEXPIRE" : w.balance < o.totalFee ? "NOTENOUGH" : null;
    }

    private Resp quickPay(Req r, Operator op) throws Exception {
        Wallet w = wallets.get(r.p("auth_code"));
        String ch = r.p("channel").isEmpty() && w != null ? w.channel : r.p("channel");
        Order o = newOrder(r, op, "pay", r.p("mch_order_no"), r.l("total_fee"), ch);
        if (admit(o, op.mch, !ch.isEmpty()) == null) {
            String err = walletError(o, w);
            if (err != null) fail(o, err, err);
            else if (w.confirm) o.state = "NOTSURE";
            else settle(o, w);
        }
        return json(reply(0, "ok", orderData(o)));
    }

    private Resp qrPay(Req r, Operator op) throws Exception {
        Order o = newOrder(r, op, "qr", r.p("mch_order_no"), r.l("total_fee"), r.p("channel"));
        Map<String, String> d;
        if (admit(o, op.mch, true) == null) {
            long expire = r.l("expire_time");
            o.expireAt = System.currentTimeMillis() + (expire > 0 ? expire : 900) * 1000;
            o.codeUrl = base + "/pay/" + o.ksherOrderNo;
            d = orderData(o);
            d.put("result", "SUCCESS");
            d.put("imgdat", b64(qr(o.codeUrl)));
            d.put("pay_url", o.codeUrl);
            d.put("order_code", o.ksherOrderNo);
            d.put("rmb_total_fee", String.valueOf(cny(op.mch, o.totalFee)));
        } else {
            d = orderData(o);
        }
        return json(reply(0, "ok", d));
    }

    private Map<String, String> notFound(Req r) {
        return d("result", "FAIL", "mch_order_no", r.p("mch_order_no"), "ksher_order_no", r.p("ksher_order_no"),
                "err_code", "KSHER_ERROR_ORDER_NO", "err_msg", "Order not found");
    }

    private Map<String, String> orderData(Order o) {
        Merchant m = merchants.get(o.mchId);
        boolean cn = Arrays.asList("wechat", "alipay", "alipayplus").contains(o.channel);
        Map<String, String> d = d("result", o.state, "appid", m.info.get("mch_appid"), "nonce_str", UUID.randomUUID().toString().replace("-", ""),
                "channel", o.channel, "channel_type", o.channel, "mch_order_no", o.mchOrderNo, "ksher_order_no", o.ksherOrderNo,
                "channel_order_no", o.channelOrderNo, "total_fee", o.totalFee, "raw_total_fee", o.rawFee, "fee_type", o.feeType,
                "time_end", o.timeEnd, "cash_fee_type", cn ? "CNY" : o.feeType, "cash_fee", cn ? cny(m, o.totalFee) : o.totalFee,
                "rate", String.format(Locale.US, "%.4f", m.feeRate), "mch_to_cash", m.toCash, "channel_to_cash", m.toCash,
                "device_id", o.deviceId, "attach", "", "operator_id", o.operatorId, "openid", "", "consumer_remark", o.consumerRemark,
                "merchant_remark", o.merchantRemark, "err_code", o.errCode, "err_msg", o.errMsg);
        if (!o.authNo.isEmpty()) {
            Order h = find(null, o.authNo, null);
            d.putAll(d("auth_no", o.authNo, "source_no", o.authNo, "ksher_request_no", o.requestNo, "channel_request_no", o.channelOrderNo,
                    "amount", o.totalFee, "operation", o.kind.toUpperCase(Locale.US), "operation_type", o.kind, "total_freeze_amount", h.totalFee,
                    "rest_amount", h.rest, "total_pay_amount", paid(h), "local_create_time", h.created, "local_trans_time", o.created,
                    "trans_time", o.timeEnd, "local_expire_time", h.expireTime));
        }
        return d;
    }

    private Resp close(Req r, Merchant m) throws Exception {
        Order o = find(m, r.p("ksher_order_no"), r.p("mch_order_no"));
        if (o == null) return json(reply(0, "ok", notFound(r)));
        String err = "CLOSED".equals(o.state) ? "KSHER_ORDER_CLOSED" : "SUCCESS".equals(o.state) ? "ORDERPAID" : null;
        if (err == null) {
            o.state = "CLOSED";
            o.timeEnd = now();
        }
        return json(reply(0, "ok", d("result", err == null ? "SUCCESS" : "FAIL", "mch_order_no", o.mchOrderNo, "ksher_order_no", o.ksherOrderNo,
                "err_code", err, "err_msg", err == null ? "" : "KSHER_ORDER_CLOSED".equals(err) ? "Order already closed" : "Order already paid")));
    }

    private Resp remoteLink(Req r, Operator op) {
        Order o = newOrder(r, op, "link", r.p("remote_order_no"), r.l("amount"), "");
        o.merchantRemark = r.p("m_remark");
        o.consumerRemark = r.p("c_remark");
        String err = "Y".equals(op.mch.info.get("allow_remote_pay")) ? admit(o, op.mch, false) : "REMOTE_PAY_NOT_ALLOWED";
        if (err == null) {
            o.expireAt = System.currentTimeMillis() + 86400000L;
            o.codeUrl = base + "/pay/" + o.ksherOrderNo;
        }
        Map<String, Object> t = top(0, "ok");
        t.put("data", d("result", err == null ? "SUCCESS" : "FAIL", "remote_link", o.codeUrl, "err_code", err, "err_msg", err));
        return json(t);
    }

    // ---- pre-authorisation ----

    private long paid(Order hold) {
        long sum = 0;
        for (Order o : orders.values()) if ("capture".equals(o.kind) && hold.authNo.equals(o.authNo) && "SUCCESS".equals(o.state)) sum += o.totalFee;
        return sum;
    }

    private Resp freeze(Req r, Operator op) throws Exception {
        Wallet w = wallets.get(r.p("auth_code"));
        Order o = newOrder(r, op, "freeze", r.p("mch_order_no"), r.l("amount"), "alipay");
        o.authNo = no("AUTH");
        o.requestNo = no("KR");
        o.expireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        if (!"Y".equals(op.mch.info.get("enable_alipay_preauth"))) fail(o, "PREAUTH_NOT_OPENED", "Pre-authorisation is not opened");
        else if (admit(o, op.mch, false) == null) {
            String err = walletError(o, w);
            if (err != null) fail(o, err, err);
            else if (w.confirm) o.state = "NOTSURE";
            else settle(o, w);
        }
        return json(reply(0, "ok", orderData(o)));
    }

    /** Capture (trade pay) or release (unfreeze) part of a hold. */
    private Resp holdChange(Req r, Operator op, boolean capture) throws Exception {
        Order h = find(op.mch, r.p("auth_no"), null);
        long amount = capture ? r.l("total_fee") : r.l("amount");
        String mchNo = capture ? r.p("mch_order_no") : r.p("mch_request_no").replaceFirst("^RN", "");
        Order o = newOrder(r, op, capture ? "capture" : "release", mchNo, amount, "alipay");
        o.requestNo = capture ? no("KR") : r.p("mch_request_no");
        if (h == null || !"freeze".equals(h.kind)) {
            fail(o, "AUTH_ORDER_NOT_EXIST", "Pre-authorisation not found");
            return json(reply(0, "ok", orderData(o)));
        }
        o.authNo = h.authNo;
        if (admit(o, op.mch, false) == null) {
            if (!"SUCCESS".equals(h.state) || h.rest <= 0) fail(o, "AUTH_ORDER_CLOSED", "Pre-authorisation has no hold left");
            else if (amount > h.rest) fail(o, "AMOUNT_EXCEED", "Amount exceeds the hold");
            else if (capture && pendingCaptures) o.state = "NOTSURE";
            else {
                h.rest -= amount;
                settle(o, null);
                Wallet w = wallets.get(h.authCode);
                if (!capture && w != null) w.balance += amount;
            }
        }
        return json(reply(0, "ok", orderData(o)));
    }

    // ---- settings ----

    private Resp setting(Req r, Merchant m, boolean put) {
        if (!m.id.equals(r.p("mch_id"))) return json("{\"result\":\"FAIL\",\"msg\":\"Merchant mismatch\"}");
        String prefix = m.id + "|" + r.p("operator_id") + "|";
        if (put && refusedSettings.contains(r.p("key"))) return json("{\"result\":\"FAIL\",\"msg\":\"Setting refused\"}");
        if (put) {
            settings.put(prefix + r.p("key"), r.p("value"));
            return json("{\"result\":\"SUCCESS\"}");
        }
        List<Object> list = new ArrayList<>();
        for (String k : r.p("key").split(",")) {
            if (settings.containsKey(prefix + k.trim())) list.add(d("config_key", k.trim(), "config_value", settings.get(prefix + k.trim())));
        }
        return json(Collections.singletonMap("result", list));
    }

    // ---- coupons and vouchers ----

    private static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    /** 1 unused, 2 used, 3 not yet valid, 4 expired, 5 below the minimum amount, 6 order refunded. */
    private static int status(Coupon c, long amount, boolean checkAmount) {
        String t = today();
        return c.status != 1 ? c.status : t.compareTo(c.start) < 0 ? 3 : t.compareTo(c.end) > 0 ? 4 : checkAmount && amount < c.toMoney ? 5 : 1;
    }

    private static final String[] STATUS_MSG = {"", "ok", "Coupon already used", "Coupon not yet valid", "Coupon expired",
            "Amount below the minimum spend", "Order refunded"};

    private void use(Coupon c, Operator op, String orderNo) {
        c.status = 2;
        c.useTime = now();
        c.cashier = op.name;
        c.orderNo = orderNo;
    }

    private Resp coupon(Req r, Operator op, String p) {
        boolean get = p.equals("/Coupon/check") || p.equals("/Coupon/use");
        if (p.equals("/Coupon/use_coupon_v3")) {
            List<Object> used = new ArrayList<>();
            for (String code : r.p("code_arr").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                Coupon c = coupons.get(code);
                if (c != null && c.voucherOf.equals(r.p("order_no")) && status(c, 0, false) == 1) {
                    use(c, op, c.voucherOf);
                    used.add(code);
                }
            }
            Map<String, Object> t = top(used.isEmpty() ? 1 : 0, used.isEmpty() ? "No voucher used" : "ok");
            t.put("data", Collections.singletonMap("used", used));
            return json(t);
        }
        String code = get ? r.p("code") : r.p("coupon_code");
        long amount = p.equals("/Coupon/use") ? r.l("amount") * 100 : get ? r.l("amount") : r.l("total_fee");
        boolean checkAmount = get ? amount > 0 : "1".equals(r.p("is_coupon_total_fee"));
        List<Object> items = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (!code.isEmpty() && code.equals(c.voucherOf)) {
                int st = status(c, 0, false);
                items.add(d("id", c.id, "coupon_code", c.code, "coupon_title_en", c.title, "state", st == 1 ? "unused" : st == 4 ? "expired" : "used",
                        "appointment_time", c.useTime, "expiry_end_time", c.end, "coupon_image", base + "/img/" + c.code, "coupon_image_gray", base + "/img/" + c.code));
            }
        }
        if (!items.isEmpty() && p.equals("/Coupon/check_v2")) {
            Map<String, Object> t = top(0, "ok");
            t.put("source", "order_no");
            t.put("order_no", code);
            t.put("data", items);
            return json(t);
        }
        Coupon c = coupons.get(code);
        if (c == null || !c.voucherOf.isEmpty()) return json(top(1, "Invalid coupon code"));
        int st = status(c, amount, checkAmount);
        long pay = Math.max(0, amount - c.discount);
        if (p.contains("check")) {
            Map<String, Object> t = top(0, "ok");
            if (get) {
                t.put("data", d("fee", c.discount, "description", c.title, "expiryStart", c.start, "expiryEnd", c.end, "couponName", c.title, "totalFee", pay));
                t.put("code", st == 1 ? 0 : st);
                t.put("msg", STATUS_MSG[st]);
                t.put("message", STATUS_MSG[st]);
                return json(t);
            }
            Map<String, Object> img = new LinkedHashMap<>();
            for (String k : new String[]{"valid", "invalid"}) {
                Map<String, Object> e = new LinkedHashMap<>(d("url", base + "/img/" + c.code, "direction", "", "type", "image", "source", "", "sort_num", 0));
                e.put("desc", d("cn", c.title, "en", c.title, "th", c.title));
                img.put(k, Collections.singletonMap("data", Collections.singletonList(e)));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            Object[] kv = {"status", st, "check_status", checkAmount && !THRESHOLD.contains(String.valueOf(c.style)) ? -1 : 0,
                    "coupon_style", c.style, "coupon_id", c.id, "coupon_code", c.code, "coupon_title", c.title, "coupon_title_en", c.title,
                    "edc_describe", "<b>" + (c.toMoney > 0 ? "Min " + major(c.toMoney) : "No minimum") + "</b>", "coupon_total_fee", c.discount,
                    "fee", c.discount, "pay_fee", pay, "to_money", c.toMoney, "use_time", c.useTime, "cashier_name", c.cashier,
                    "expiry_start_time", c.start, "expiry_end_time", c.end, "fee_type", "THB", "edc_img", img};
            for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], kv[i + 1]);
            t.put("data", data);
            return json(t);
        }
        if (st != 1) return json(top(st, STATUS_MSG[st]));
        use(c, op, get ? r.p("order_no") : r.p("mch_order_no"));
        Map<String, Object> t = top(0, "ok");
        t.put("data", d("coupon_code", c.code, "use_time", c.useTime, "cashier_name", c.cashier));
        return json(t);
    }

    // ---- storage, images ----

    private Resp cos(Req r, String key) {
        if ("GET".equals(r.method)) {
            byte[] b = files.get(key);
            if (b == null) return text(404, "text/plain", "Not found");
            Resp x = text(200, "application/octet-stream", "");
            String t = URLConnection.guessContentTypeFromName(key);
            if (t != null) x.type = t;
            x.body = b;
            return x;
        }
        files.put(key, r.body);
        return json(Collections.singletonMap("url", base + "/cos/" + key));
    }

    static byte[] qr(String content) throws Exception {
        BitMatrix bm = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage img = new BufferedImage(bm.getWidth(), bm.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bm.getWidth(); x++) {
            for (int y = 0; y < bm.getHeight(); y++) img.setRGB(x, y, bm.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    private static Resp png(byte[] b) {
        Resp x = text(200, "image/png", "");
        x.body = b;
        return x;
    }

    // ---- web pages ----

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Resp page(String title, String body) {
        return text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    private static String table(List<String> head, List<List<Object>> rows) {
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr>");
        for (String h : head) b.append("<th>").append(esc(h)).append("</th>");
        b.append("</tr>");
        for (List<Object> row : rows) {
            b.append("<tr>");
            for (Object c : row) b.append("<td>").append(c instanceof Raw ? ((Raw) c).html : esc(c)).append("</td>");
            b.append("</tr>");
        }
        return b.append("</table><p>").append(rows.size()).append(" record(s)</p>").toString();
    }

    private static class Raw {
        final String html;

        Raw(String html) { this.html = html; }
    }

    private static Raw button(String label, String fn, Object data) {
        return new Raw("<button data-j=\"" + esc(GSON.toJson(data)) + "\" onclick=\"AndroidClient." + fn + "(this.dataset.j)\">" + esc(label) + "</button>");
    }

    private static String form(String fields, String submit) {
        return "<form method=\"post\">" + fields + "<button type=\"submit\">" + esc(submit) + "</button></form>";
    }

    /** The customer's side of a QR or link order (and the shop QR): pay or refuse. */
    private Resp payPage(Req r, String id) {
        Order o = orders.get(id);
        if (o == null) {
            Merchant m = id.startsWith("shop/") ? merchants.get(id.split("/")[1]) : null;
            return m == null ? text(404, "text/html", "Not found") : page("Pay " + m.info.get("mch_name"), "<p>Merchant " + esc(m.id) + "</p>");
        }
        if ("POST".equals(r.method)) {
            if ("refuse".equals(r.p("action"))) customerRefuses(id);
            else customerPays(id);
        }
        find(null, id, null);
        String fields = "NOTPAY".equals(o.state) ? form("<input type=\"hidden\" name=\"action\" value=\"pay\">", "Pay")
                + form("<input type=\"hidden\" name=\"action\" value=\"refuse\">", "Refuse") : "";
        return page("Order " + o.ksherOrderNo, "<p>" + esc(merchants.get(o.mchId).info.get("mch_name")) + ": " + esc(o.feeType) + " "
                + major(o.totalFee) + "</p><p>Status: " + esc(o.state) + "</p>" + fields);
    }

    private Resp webPage(Req r, Operator op) throws Exception {
        String p = r.path;
        if (p.equals("/th") || p.contains("regist")) return register(r);
        if (op == null) return page("Session expired", "<p>Please log in again.</p>");
        if (p.contains("get_transaction_details") && "POST".equals(r.method)) return refund(r, op);
        Merchant m = op.mch;
        String date = r.p("date").isEmpty() ? r.p("local_date") : r.p("date");
        if (p.contains("alter_passwd")) {
            String msg = "";
            if ("POST".equals(r.method)) {
                boolean ok = op.password.equals(r.p("old_password")) && r.p("new_password").length() >= 6;
                if (ok) {
                    op.password = r.p("new_password");
                    op.passwordChanged = true;
                }
                msg = ok ? "<p>Password changed.</p>" : "<p>Wrong old password or new password too short.</p>";
            }
            return page("Change password", msg + "<p>" + esc(op.mobile) + "</p>" + form("<input type=\"password\" name=\"old_password\">"
                    + "<input type=\"password\" name=\"new_password\">", "Change"));
        }
        if (p.contains("cashier_management")) {
            List<List<Object>> rows = new ArrayList<>();
            for (Operator o : operators) if (o.mch == m) rows.add(Arrays.asList(o.id, o.name, o.mobile, o.rule == 1 ? "Manager" : "Cashier"));
            return page("Cashiers of " + m.info.get("mch_name"), table(Arrays.asList("ID", "Name", "Mobile", "Role"), rows));
        }
        if (p.toLowerCase(Locale.US).contains("coupon")) {
            boolean records = p.contains("use_records");
            List<List<Object>> rows = new ArrayList<>();
            for (Coupon c : coupons.values()) {
                if (records ? c.status == 2 && c.useTime.startsWith(date) : c.voucherOf.isEmpty()) {
                    rows.add(Arrays.asList(c.code, c.title, c.style, STATUS_MSG[status(c, 0, false)], major(c.discount), c.useTime, c.cashier, c.orderNo));
                }
            }
            return page(records ? "Coupon use records" : "Coupons", table(Arrays.asList("Code", "Title", "Style", "Status", "Discount",
                    "Used at", "Cashier", "Order"), rows));
        }
        if (p.contains("pre_auth")) {
            List<List<Object>> rows = new ArrayList<>();
            for (Order o : orders.values()) {
                if (!"freeze".equals(o.kind) || !o.mchId.equals(m.id) || !o.created.startsWith(date)
                        || !r.p("source_no").isEmpty() && !r.p("source_no").equals(o.authNo)) continue;
                Map<String, String> a = d("auth_type", "alipay", "alipay_serial_no", o.channelOrderNo, "start_time", o.created, "order_trans_type", "freeze",
                        "operator", opName(o.operatorId), "ksher_serial_no", o.requestNo, "auth_amount", major(o.totalFee), "fee_type", o.feeType,
                        "hold_amount", major(o.rest), "alipay_preauth_no", o.authNo, "expired_time", o.expireTime);
                boolean open = "SUCCESS".equals(o.state) && o.rest > 0;
                rows.add(Arrays.asList(o.authNo, o.created, major(o.totalFee), major(o.rest), major(paid(o)), o.state, a.get("operator"),
                        open ? button("Capture", "captureFunds", a) : "", open ? button("Release", "releaseFunds", a) : ""));
            }
            return page("Pre-authorisations", table(Arrays.asList("Auth no", "Time", "Amount", "Hold", "Captured", "Status", "Operator", "", ""), rows));
        }
        if (p.contains("invite")) {
            return page("Invite a merchant", "<p>Invite code: " + esc(m.id) + "</p><p>" + esc(base + "/th?invite=" + m.id) + "</p>");
        }
        boolean orderPage = p.contains("summary_of_day") || p.contains("transaction") || p.contains("order") || p.contains("trans-");
        String no = r.p("order_no").isEmpty() ? r.p("code") : r.p("order_no");
        List<List<Object>> rows = new ArrayList<>();
        Map<String, long[]> days = new java.util.TreeMap<>();
        long total = 0;
        for (Order o : orders.values()) {
            if (!o.mchId.equals(m.id)) continue;
            boolean ok = "SUCCESS".equals(o.state) && !"freeze".equals(o.kind) && !"release".equals(o.kind);
            if (ok) {
                long[] day = days.computeIfAbsent(o.timeEnd.substring(0, 10), k -> new long[2]);
                day[0]++;
                day[1] += o.totalFee;
            }
            if (!o.created.startsWith(date) || op.rule != 1 && !op.id.equals(o.operatorId)
                    || !no.isEmpty() && !Arrays.asList(o.ksherOrderNo, o.mchOrderNo, o.channelOrderNo, o.authNo).contains(no)) continue;
            if (ok) total += o.totalFee;
            rows.add(Arrays.asList(o.created, o.ksherOrderNo, o.mchOrderNo, o.kind + " " + o.channel, major(o.totalFee), o.state, opName(o.operatorId), o.posNo,
                    ok ? button("Print", "printOrder", printData(o, m)) : ""));
        }
        if (orderPage) {
            // The details page of a paid order (not a pre-authorisation) also offers a refund of what is left of it.
            Order one = p.contains("details") ? find(m, no, no) : null;
            String refund = one != null && "SUCCESS".equals(one.state) && one.authNo.isEmpty() ? form("<input name=\"amount\">"
                    + "<input type=\"password\" name=\"password\">", "Refund") : "";
            return page("Transactions " + date, "<p>Paid total: THB " + major(total) + "</p>" + table(Arrays.asList("Time", "Ksher no",
                    "Merchant no", "Channel", "Amount", "Status", "Operator", "POS no", ""), rows) + refund);
        }
        List<List<Object>> sums = new ArrayList<>();
        for (Map.Entry<String, long[]> e : days.entrySet()) sums.add(Arrays.asList(e.getKey(), e.getValue()[0], major(e.getValue()[1])));
        return page(String.valueOf(m.info.get("mch_name")), "<p>Merchant " + esc(m.id) + ", " + esc(m.info.get("address")) + "</p>"
                + table(Arrays.asList("Date", "Bills", "Amount"), sums));
    }

    /** An order as the printer reads it: amounts in major units, the CNY amount under local_total_fee (GpPrinter's CNY line). */
    private Map<String, Object> printData(Order o, Merchant m) {
        Map<String, Object> pd = new LinkedHashMap<>(d("pay_type", o.channel, "local_fee_type", o.feeType, "cash_fee_type", "THB",
                "mch_name", m.info.get("mch_name"), "mch_id", m.id, "out_trade_no", o.ksherOrderNo, "local_time", o.timeEnd, "trans_type", "PAY",
                "operator", opName(o.operatorId), "device_id", o.deviceId, "transaction_id", o.channelOrderNo,
                "beneficiary_address", m.info.get("address"), "mch_brief_name", m.info.get("mch_brief_name")));
        Object[] nums = {"local_total_fee", cny(m, o.totalFee) / 100.0, "cash_fee", o.totalFee / 100.0, "raw_local_total_fee", o.rawFee / 100.0,
                "mdr", (o.totalFee - o.rawFee) / 100.0, "remit_sale", m.toCash};
        for (int i = 0; i < nums.length; i += 2) pd.put((String) nums[i], nums[i + 1]);
        return pd;
    }

    /** The details page's refund: the password as the shop's refund_password_type says, at most what is left of the order. */
    private Resp refund(Req r, Operator op) throws Exception {
        Merchant m = op.mch;
        Order o = find(m, r.p("order_no"), r.p("order_no"));
        long amount = r.p("amount").matches("\\d+(\\.\\d{1,2})?") ? Math.round(Double.parseDouble(r.p("amount")) * 100) : 0;
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(r.p("password").getBytes(StandardCharsets.UTF_8))));
        boolean custom = "custom".equals(settings.get(m.id + "|0|refund_password_type"));
        String err = o == null || !"SUCCESS".equals(o.state) || !o.authNo.isEmpty() ? "Order cannot be refunded"
                : !(custom ? md5.equals(settings.get(m.id + "|0|refund_password")) : op.password.equals(r.p("password"))) ? "Wrong refund password"
                : amount <= 0 || amount > o.totalFee - o.refunded ? "Amount exceeds what is left of the order" : null;
        if (err != null) return page("Refund", "<p>" + esc(err) + "</p>");
        o.refunded += amount;
        Wallet w = wallets.get(o.authCode);
        if (w != null) w.balance += amount;
        Map<String, Object> rd = printData(o, m);
        rd.putAll(d("refund_operator", op.name, "refund_time_local", now(), "refund_fee_type", "CNY", "rf.cash_fee_type", o.feeType));
        rd.put("refund_fee", cny(m, amount) / 100.0);
        rd.put("cash_refund_fee", amount / 100.0);
        rd.put("from_refund", true);
        return page("Refund", "<p>Refunded " + esc(o.feeType) + " " + major(amount) + ".</p>" + button("Print", "printRefund", rd).html);
    }

    private String opName(String id) {
        for (Operator o : operators) if (o.id.equals(id)) return o.name;
        return "";
    }

    /** Merchant registration: a new merchant with its manager account. */
    private Resp register(Req r) {
        String msg = "";
        if ("POST".equals(r.method)) {
            boolean taken = r.p("mobile").isEmpty() || r.p("password").length() < 6 || r.p("shop").isEmpty();
            for (Operator o : operators) taken |= o.mobile.equals(r.p("mobile"));
            if (!taken) {
                String id = String.format("M%03d", merchants.size() + 1);
                addMerchant(id, r.p("shop"), "mch" + id.substring(1), r.p("mobile"), null, String.valueOf(1001 + merchants.size() * 1000));
                operators.get(operators.size() - 1).password = r.p("password");
                msg = "<p>Registered merchant " + esc(id) + ".</p>";
            } else {
                msg = "<p>Mobile taken or fields missing.</p>";
            }
        }
        return page("Merchant registration", msg + "<p>" + merchants.size() + " merchants</p>" + form("<input name=\"shop\">"
                + "<input name=\"mobile\"><input type=\"password\" name=\"password\">", "Register"));
    }
}
