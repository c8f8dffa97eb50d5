// Stand-in for the bus-card server (the outside server the plug-in talks to; not this project's
// code). It bills and it sends the card its load commands, so it is a plain stand-in: an HTTPS
// server on 127.0.0.1:443 (JDK com.sun.net.httpserver) that answers each CGI the plug-in calls,
// in the form the plug-in parses, computed from each request: init_sdk (session keys, texts, city
// configuration), get_tuijian_content, nfcpay_recharge_whitelist, nfcpay_cardinfo,
// nfcpay_putorder, nfcpay_query_orderlist, qpay_nfc_load (load steps: the card's own commands,
// with MACs from its keys), qpay_nfc_load_doubt, nfcpay_refund, get_phone_code, bind_phone,
// jsapi_init, and the card-info / notify URL it names in init's "ext".
//
// The plug-in keeps its host names; the JVM settings of the build point them at this machine
// (jdk.net.hosts.file) and trust this server's certificate (javax.net.ssl.trustStore). The key
// store is named by the system properties standin.keystore / standin.keystore.password.
//
// Billing stays in force: an order is unpaid, and is not loaded, until a test's own call
// (markPaid) says it was paid. Test hooks: start/stop/reset, failNext (a failure answer for the
// next call of a CGI), addFriendOrder, markPaid, orders, orderByToken, issuedCode, notifies, calls.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.card.CardKeys;

public final class BusCardServer {

    public static final String HOST = System.getProperty("standin.ip", "127.0.0.1");
    public static final int PORT = 443;

    /** Path of the card-info page, also the notify URL (init "ext".card_info_url). */
    public static final String CARD_INFO_PATH = "/cgi-bin/recharge/h5/buscard_cardinfo.cgi";
    public static final String CARD_INFO_URL = "https://nfc.gardatec.com" + CARD_INFO_PATH;

    // literal sign keys, as the plug-in signs its plain requests
    private static final String WHITELIST_SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final String RECOMMEND_SIGN_KEY = "YOUR_RECOMMEND_SIGN_KEY";
    private static final String NOTIFY_SIGN_KEY = "YOUR_SIGN_KEY";

    // retcodes the plug-in reacts to
    static final int RET_SESSION_EXPIRED = 66220102;
    static final int RET_LOGIN_TIMEOUT = 66210007;
    static final int RET_CARD_UNSUPPORTED = 66229403;
    static final int RET_NOT_ALLOWED = 125420031;
    static final int RET_LOAD_FAILED = 128220401;
    static final int RET_LOAD_DOUBT = 128220402;
    static final int RET_DOUBT_NOT_LOADED = 128920001;
    static final int RET_DOUBT_UNKNOWN = 128920002;
    static final int RET_BAD_REQUEST = 66220001;
    static final int RET_SIGN = 66220003;
    static final int RET_CODE_WRONG = 125420092;

    private static HttpsServer server;
    private static ExecutorService executor;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger ORDER_SEQ = new AtomicInteger(1);

    private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private static final Map<String, Order> ordersById = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> boundPhones = new ConcurrentHashMap<String, String>();
    private static final Map<String, Deque<Map<String, String>>> failures = new HashMap<String, Deque<Map<String, String>>>();
    private static final List<Map<String, String>> notifies = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private BusCardServer() {
    }

    /** One init: the keys the plug-in signs and encrypts with until its next init. */
    private static class Session {
        String uin;
        int seq;
        String firstKey;
    }

    /** An order as the server keeps it. */
    private static class Order {
        String transactionId;
        String uin;
        String token;
        int cityCode;
        String cardName;
        String cardFaceNo;
        String cardId;
        int totalFee;
        String couponId = "";
        int couponAmount;
        int balanceAtOrder;
        boolean friend;
        boolean paid;
        boolean loaded;
        boolean refunded;
        String createTime;
        Load load;

        Map<String, String> toMap() {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("transaction_id", transactionId);
            m.put("uin", uin == null ? "" : uin);
            m.put("token_id", token == null ? "" : token);
            m.put("city_code", String.valueOf(cityCode));
            m.put("card_name", cardName);
            m.put("card_face_no", cardFaceNo);
            m.put("card_id", cardId == null ? "" : cardId);
            m.put("total_fee", String.valueOf(totalFee));
            m.put("coupon_id", couponId);
            m.put("coupon_amount", String.valueOf(couponAmount));
            m.put("cash_fee", String.valueOf(totalFee - couponAmount));
            m.put("order_type", friend ? "10" : "0");
            m.put("state", refunded ? "refunded" : loaded ? "loaded" : paid ? "paid" : "unpaid");
            m.put("create_time", createTime);
            return m;
        }
    }

    /** The steps of one load of an order. */
    private static class Load {
        int nextStep;
        String nextKey;
        int oldBalance;
        byte[] terminal;
        byte[] random;
        byte[] seq;
        byte[] date;
        byte[] time;
        boolean credited;
    }

    /** A request after its layers were taken off. */
    private static class Req {
        String cgi;
        Map<String, String> p = new LinkedHashMap<String, String>();
        /** Key index the answer is DES-encrypted with; -1 for a plain answer. */
        int answerKey = -1;
        Session session;
    }

    // ------------------------------------------------------------------ test hooks

    /** Starts the server on 127.0.0.1:443 (once; later calls do nothing). */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        String ks = System.getProperty("standin.keystore");
        if (ks == null) {
            throw new IllegalStateException("system property standin.keystore is not set");
        }
        char[] pw = System.getProperty("standin.keystore.password", "standin").toCharArray();
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", new Dispatcher());
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "buscard-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bus-card server stand-in: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Forgets sessions, orders, codes, failures, notifies and calls. */
    public static void reset() {
        sessions.clear();
        ordersById.clear();
        codes.clear();
        boundPhones.clear();
        synchronized (failures) {
            failures.clear();
        }
        notifies.clear();
        calls.clear();
    }

    /**
     * The next call of the CGI (its file name without ".cgi", e.g. "nfcpay_putorder") answers
     * retcode with retmsg and, when not null, retresult (a dialog description, JSON text).
     * Calls queue up; each is used once.
     */
    public static void failNext(String cgi, int retcode, String retmsg, String retresult) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("retcode", String.valueOf(retcode));
        f.put("retmsg", retmsg == null ? "" : retmsg);
        if (retresult != null) {
            f.put("retresult", retresult);
        }
        synchronized (failures) {
            Deque<Map<String, String>> q = failures.get(cgi);
            if (q == null) {
                q = new ArrayDeque<Map<String, String>>();
                failures.put(cgi, q);
            }
            q.add(f);
        }
    }

    /**
     * A friend's paid order for the card (it shows in the order list as order_type 10 and can be
     * loaded onto that card). Returns its transaction_id.
     */
    public static String addFriendOrder(String cardFaceNo, int standardCode, int totalFeeFen) {
        CityConfig c = CityConfig.byStandardCode(standardCode);
        Order o = newOrder();
        o.friend = true;
        o.paid = true;
        o.cityCode = standardCode;
        o.cardName = c != null ? c.cardName : "";
        o.cardFaceNo = cardFaceNo;
        o.totalFee = totalFeeFen;
        ordersById.put(o.transactionId, o);
        return o.transactionId;
    }

    /** Billing: the order was paid (only a test's own call says so). False when there is no such order. */
    public static boolean markPaid(String transactionId) {
        Order o = ordersById.get(transactionId);
        if (o == null) {
            return false;
        }
        o.paid = true;
        return true;
    }

    /** Every order, oldest first (fields as in the order list, plus state, token_id, cash_fee). */
    public static List<Map<String, String>> orders() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        synchronized (ordersById) {
            for (Order o : ordersById.values()) {
                out.add(o.toMap());
            }
        }
        return out;
    }

    /** The order a pay token was issued for, or null. */
    public static Map<String, String> orderByToken(String token) {
        synchronized (ordersById) {
            for (Order o : ordersById.values()) {
                if (token != null && token.equals(o.token)) {
                    return o.toMap();
                }
            }
        }
        return null;
    }

    /** The last verification code sent to the phone, or null. */
    public static String issuedCode(String phone) {
        return codes.get(phone);
    }

    /** The notifies received at the card-info URL (their parameters, plus "sign_ok"), oldest first. */
    public static List<Map<String, String>> notifies() {
        synchronized (notifies) {
            return new ArrayList<Map<String, String>>(notifies);
        }
    }

    /** The CGIs called, by name, oldest first. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    // ------------------------------------------------------------------ dispatch

    private static class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getRawPath();
                String query = ex.getRequestURI().getRawQuery();
                byte[] body = readAll(ex.getRequestBody());
                if (path.startsWith("/images/")) {
                    send(ex, 200, "image/png", png(path));
                    return;
                }
                if (!path.startsWith("/cgi-bin/") || !path.endsWith(".cgi")) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String cgi = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
                Map<String, String> form = Wire.form(query);
                form.putAll(Wire.form(new String(body, StandardCharsets.UTF_8)));
                calls.add(cgi);
                String answer = answer(cgi, form);
                send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String answer(String cgi, Map<String, String> form) {
        if ("buscard_cardinfo".equals(cgi)) {
            return Wire.json(notify(form));
        }
        if ("init_sdk".equals(cgi)) {
            return init(form);
        }
        if ("jsapi_init".equals(cgi)) {
            return jsapiInit(form);
        }
        if ("get_tuijian_content".equals(cgi) || "nfcpay_recharge_whitelist".equals(cgi)
                || "nfcpay_refund".equals(cgi)) {
            Req r = new Req();
            r.cgi = cgi;
            r.p.putAll(form);
            Map<String, Object> a = failure(cgi);
            if (a == null) {
                if ("get_tuijian_content".equals(cgi)) {
                    a = recommend(r);
                } else if ("nfcpay_recharge_whitelist".equals(cgi)) {
                    a = whitelist(r);
                } else {
                    a = refund(r);
                }
            }
            return Wire.json(a);
        }
        Req r = openSession(cgi, form);
        Map<String, Object> a;
        if (r.session == null) {
            a = error(RET_SESSION_EXPIRED, "登录态失效，请重试");
        } else if (r.p == null) {
            a = error(RET_SIGN, "请求解密失败");
        } else {
            a = failure(cgi);
            if (a == null) {
                a = session(r);
            }
        }
        return Wire.desEncrypt(r.answerKey, Wire.json(a));
    }

    private static Map<String, Object> session(Req r) {
        switch (r.cgi) {
            case "nfcpay_cardinfo":
                return signed(r, r.session.firstKey) ? cardInfo(r) : signError();
            case "nfcpay_putorder":
                return signed(r, r.session.firstKey) ? putOrder(r) : signError();
            case "nfcpay_query_orderlist":
                return signed(r, r.session.firstKey) ? orderList(r) : signError();
            case "qpay_nfc_load":
                return load(r);
            case "qpay_nfc_load_doubt":
                return doubt(r);
            case "get_phone_code":
                return signed(r, r.session.firstKey) ? phoneCode(r) : signError();
            case "bind_phone":
                return signed(r, r.session.firstKey) ? bindPhone(r) : signError();
            default:
                return error(RET_BAD_REQUEST, "unknown cgi " + r.cgi);
        }
    }

    private static Map<String, Object> failure(String cgi) {
        Map<String, String> f;
        synchronized (failures) {
            Deque<Map<String, String>> q = failures.get(cgi);
            f = q == null ? null : q.poll();
        }
        return f == null ? null : new LinkedHashMap<String, Object>(f);
    }

    // ------------------------------------------------------------------ layers

    /** The session layer: req_text DES-encrypted with the session's clencrpt_seq, skey outside. */
    private static Req openSession(String cgi, Map<String, String> form) {
        Req r = new Req();
        r.cgi = cgi;
        r.answerKey = 0;
        Session s = sessions.get(String.valueOf(form.get("skey")));
        if (s == null) {
            return r;
        }
        r.session = s;
        r.answerKey = s.seq;
        String text = Wire.desDecrypt(s.seq, form.get("req_text"));
        r.p = text == null ? null : Wire.plainPairs(text);
        return r;
    }

    /** The session sign: MD5 of the sorted pairs + "&key=" + key. */
    private static boolean signed(Req r, String key) {
        String sign = r.p.get("sign");
        return sign != null && key != null && sign.equalsIgnoreCase(Wire.md5(Wire.sorted(r.p) + "&key=" + key));
    }

    private static Map<String, Object> signError() {
        return error(RET_SIGN, "签名校验失败");
    }

    // ------------------------------------------------------------------ init_sdk

    /**
     * init_sdk: req_text is DES (key 0) of the pairs and a sign keyed by time % 16. The answer
     * (DES key 0) carries the session keys, texts and, unless the client has this version, the
     * city configuration; its sign is keyed by the request's time % 16.
     */
    private static String init(Map<String, String> form) {
        String text = Wire.desDecrypt(0, form.get("req_text"));
        Map<String, Object> a;
        if (text == null) {
            a = error(RET_BAD_REQUEST, "请求解密失败");
            return Wire.desEncrypt(0, Wire.json(a));
        }
        Map<String, String> p = Wire.plainPairs(text);
        long time = parseLong(p.get("time"), 0);
        int signIndex = (int) (((time % 16) + 16) % 16);
        String sign = p.get("sign");
        Map<String, Object> f = failure("init_sdk");
        if (sign == null || !sign.equalsIgnoreCase(Wire.md5Index(signIndex, Wire.sorted(p)))) {
            a = error(RET_SIGN, "签名校验失败");
        } else if (f != null) {
            a = f;
        } else if (isEmpty(p.get("uin")) || isEmpty(p.get("skey"))) {
            a = error(RET_LOGIN_TIMEOUT, "登录态失效，请重新登录");
        } else {
            Session s = new Session();
            s.uin = p.get("uin");
            s.seq = 1 + RANDOM.nextInt(15);
            s.firstKey = randomKey(16);
            String cftSkey = "cft" + Wire.md5Upper(s.uin + p.get("skey") + time + RANDOM.nextLong()).substring(0, 15);
            sessions.put(cftSkey, s);

            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("retcode", "0");
            m.put("retmsg", "ok");
            m.put("clencrpt_seq", String.valueOf(s.seq));
            m.put("qnfc_first_key", Wire.desEncrypt(s.seq, s.firstKey));
            m.put("skey", cftSkey);
            m.put("skey_type", "0");
            m.put("global_ver", String.valueOf(CityConfig.GLOBAL_VER));
            m.put("support_recharge", "1");
            m.put("ext", Wire.json(ext()));
            if (parseLong(p.get("global_ver"), -1) < CityConfig.GLOBAL_VER) {
                m.put("data", CityConfig.dataJson());
            }
            m.put("sign", Wire.md5Index(signIndex, Wire.sorted(Wire.decoded(m))));
            a = new LinkedHashMap<String, Object>(m);
        }
        return Wire.desEncrypt(0, Wire.json(a));
    }

    private static Map<String, Object> ext() {
        Map<String, Object> ext = new LinkedHashMap<String, Object>();
        ext.put("card_info_url", CARD_INFO_URL);
        ext.put("title_right_btn_text", "充值记录");
        ext.put("url_recharge_record", "https://nfc.gardatec.com/buscard/recharge_record.html?_wv=1");
        ext.put("url_refund", "https://nfc.gardatec.com/buscard/refund.html?_wv=1");
        ext.put("url_order_state", "https://nfc.gardatec.com/buscard/order_state.html?_wv=1");
        ext.put("pay_white_list", "https://nfc.gardatec.com/buscard/pay_white_list.html?_wv=1");
        ext.put("go_disbund_list", "https://nfc.gardatec.com/buscard/disbund_list.html?_wv=1");
        ext.put("card_union_logo", "https://nfc.gardatec.com/images/client/android/card_union_logo.png");
        Map<String, Object> doc = new LinkedHashMap<String, Object>();
        doc.put("qb_tenpay_bus_title", "公交卡充值");
        doc.put("qb_tenpay_bus_dinote1", "请将公交卡贴在手机背面");
        doc.put("qb_tenpay_bus_goto_recharge", "立即充值");
        doc.put("qb_tenpay_bus_balance_rechare", "余额充值");
        ext.put("page_doc", Wire.json(doc));
        return ext;
    }

    // ------------------------------------------------------------------ jsapi_init

    /**
     * jsapi_init: req_text is DES (key 0) of req_data and the outer pairs; req_data is DES with
     * the index Σchars(MD5(skey+time)) % 16 of the pairs and a sign keyed by
     * Σchars(SHA1(uin+skey+time)) % 16. The answer (DES key 0) names the domain and its token.
     */
    private static String jsapiInit(Map<String, String> form) {
        Map<String, Object> a;
        String outer = Wire.desDecrypt(0, form.get("req_text"));
        Map<String, String> o = outer == null ? null : Wire.plainPairs(outer);
        Map<String, String> p = null;
        if (o != null) {
            String skey = String.valueOf(o.get("skey"));
            String time = String.valueOf(o.get("time"));
            int inner = Wire.charSum(Wire.md5Upper(skey + time)) % 16;
            int signIndex = Wire.charSum(Wire.sha1Upper(o.get("uin") + skey + time)) % 16;
            String text = Wire.desDecrypt(inner, o.get("req_data"));
            if (text != null) {
                p = Wire.plainPairs(text);
                String sign = p.get("sign");
                if (sign == null || !sign.equalsIgnoreCase(Wire.md5Index(signIndex, Wire.sorted(p)))) {
                    p = null;
                }
            }
        }
        Map<String, Object> f = failure("jsapi_init");
        if (p == null) {
            a = error(RET_SIGN, "签名校验失败");
        } else if (f != null) {
            a = f;
        } else if (isEmpty(p.get("domain"))) {
            a = error(218010001, "domain invalid");
        } else {
            a = ok();
            a.put("domain", p.get("domain"));
            String verify = p.get("token");
            a.put("token", isEmpty(verify) ? ""
                    : Wire.md5(p.get("domain") + verify + p.get("timestamp") + p.get("random")).substring(0, 24));
        }
        return Wire.desEncrypt(0, Wire.json(a));
    }

    // ------------------------------------------------------------------ plain CGIs

    /** get_tuijian_content: recommendations and a banner for the city named. */
    private static Map<String, Object> recommend(Req r) {
        Map<String, String> p = r.p;
        String signed = "uin=" + p.get("uin") + "&skey=" + p.get("skey") + "&skey_type=" + p.get("skey_type")
                + "&city_name=" + p.get("city_name");
        if (!String.valueOf(p.get("sign")).equalsIgnoreCase(Wire.md5(signed + "&key=" + RECOMMEND_SIGN_KEY))) {
            return signError();
        }
        String city = decode(p.get("city_name"));
        Map<String, Object> a = ok();
        List<Object> content = new ArrayList<Object>();
        for (CityConfig c : CityConfig.ALL) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("url_icon", "https://nfc.gardatec.com/images/client/android/card_" + c.cityCode + ".png");
            item.put("title", c.cardName);
            item.put("url_dst", "https://nfc.gardatec.com/buscard/card_" + c.cityCode + ".html?_wv=1");
            content.add(item);
        }
        a.put("content", content);
        Map<String, Object> banner = new LinkedHashMap<String, Object>();
        banner.put("icon_url", "https://nfc.gardatec.com/images/client/android/banner.png");
        banner.put("act_url", "https://nfc.gardatec.com/buscard/act.html?_wv=1");
        banner.put("act_text", encode(isEmpty(city) ? "充值享优惠" : city + "公交卡充值享优惠"));
        a.put("banner", Collections.singletonList(banner));
        return a;
    }

    /** nfcpay_recharge_whitelist: whether the city's card may be loaded, the agreement and coupons. */
    private static Map<String, Object> whitelist(Req r) {
        Map<String, String> p = r.p;
        String signed = "uin=" + p.get("uin") + "&skey=" + p.get("skey") + "&skey_type=" + p.get("skey_type")
                + "&province_name=" + p.get("province_name") + "&mobile_type=" + p.get("mobile_type")
                + "&city_name=" + p.get("city_name") + "&status=" + p.get("status") + "&city_code="
                + p.get("city_code") + "&qq_ver=" + p.get("qq_ver") + "&client_env=" + p.get("client_env");
        if (!String.valueOf(p.get("sign")).equalsIgnoreCase(Wire.md5(signed + "&key=" + WHITELIST_SIGN_KEY))) {
            return signError();
        }
        CityConfig c = CityConfig.byStandardCode((int) parseLong(p.get("city_code"), -1));
        if (c == null || "2".equals(p.get("status"))) {
            Map<String, Object> a = error(RET_CARD_UNSUPPORTED, "该卡暂不支持充值");
            a.put("showflag", "0");
            return a;
        }
        Map<String, Object> a = ok();
        a.put("showflag", "1");
        Map<String, Object> protocol = new LinkedHashMap<String, Object>();
        protocol.put("id", "P" + c.standardCode);
        protocol.put("content", "同意<a href=\"https://www.gardatec.com/buscard/agreement.html\">《"
                + c.cardName + "充值服务协议》</a>");
        a.put("protocols", Wire.json(protocol));
        a.put("has_coupon", "1");
        a.put("coupon_rule", Wire.json(couponRule(c)));
        return a;
    }

    /** The largest amount takes a coupon; the one below it is offered a move up to it. */
    private static Map<String, Object> couponRule(CityConfig c) {
        int top = c.payAmounts[c.payAmounts.length - 1] * 100;
        int below = c.payAmounts[c.payAmounts.length - 2] * 100;
        Map<String, Object> rule = new LinkedHashMap<String, Object>();
        Map<String, Object> match = new LinkedHashMap<String, Object>();
        match.put("coupon_id", couponId(c, top));
        match.put("coupon_amount", String.valueOf(couponAmount(top)));
        rule.put(String.valueOf(top), Collections.singletonMap("match", match));
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("recommend", Collections.singletonMap("recommend_amount", String.valueOf(top)));
        rec.put("recommend_text", "充" + top / 100 + "元立减" + couponAmount(top) / 100 + "元");
        rule.put(String.valueOf(below), rec);
        return rule;
    }

    private static String couponId(CityConfig c, int amountFen) {
        return "HB" + c.standardCode + amountFen;
    }

    private static int couponAmount(int amountFen) {
        return amountFen / 20;
    }

    /** nfcpay_refund: a paid order that was not loaded is refunded. Signed with the session key. */
    private static Map<String, Object> refund(Req r) {
        Map<String, String> p = r.p;
        Session s = sessions.get(String.valueOf(p.get("skey")));
        if (s == null) {
            return error(RET_SESSION_EXPIRED, "登录态失效，请重试");
        }
        String signed = "version=" + p.get("version") + "&uin=" + p.get("uin") + "&skey=" + p.get("skey")
                + "&skey_type=" + p.get("skey_type") + "&source=" + p.get("source") + "&transaction_id="
                + p.get("transaction_id") + "&failflag=" + p.get("failflag");
        String expect = Wire.md5(Wire.sorted(Wire.plainPairs(signed)) + "&key=" + s.firstKey);
        if (!expect.equalsIgnoreCase(String.valueOf(p.get("sign")))) {
            return signError();
        }
        Order o = ordersById.get(String.valueOf(p.get("transaction_id")));
        if (o == null || o.friend || !s.uin.equals(o.uin)) {
            return error(RET_NOT_ALLOWED, "订单不存在");
        }
        if (!o.paid || o.loaded || o.refunded) {
            return error(RET_NOT_ALLOWED, o.refunded ? "订单已退款" : o.loaded ? "订单已充值到卡" : "订单未支付");
        }
        o.refunded = true;
        Map<String, Object> a = ok();
        a.put("transaction_id", o.transactionId);
        a.put("refund_fee", String.valueOf(o.totalFee - o.couponAmount));
        return a;
    }

    /** A GET to the card-info URL: a notify (scene 40) is kept for tests. */
    private static Map<String, Object> notify(Map<String, String> q) {
        Map<String, String> n = new LinkedHashMap<String, String>(q);
        String sign = q.get("sign");
        n.put("sign_ok", String.valueOf(sign != null
                && sign.equalsIgnoreCase(Wire.md5(Wire.sorted(q) + "&key=" + NOTIFY_SIGN_KEY))));
        notifies.add(n);
        return ok();
    }

    // ------------------------------------------------------------------ session CGIs

    private static final Pattern HEX_VALUE = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([0-9A-Fa-f]+)\"");

    /** nfcpay_cardinfo: the card numbers in the raw answers the card reader could not parse. */
    private static Map<String, Object> cardInfo(Req r) {
        Matcher m = HEX_VALUE.matcher(String.valueOf(r.p.get("data")));
        Map<String, Object> found = new LinkedHashMap<String, Object>();
        while (m.find()) {
            String no = CityConfig.cardNoOf(m.group(2));
            if (no != null) {
                found.put(m.group(1), no);
            }
        }
        if (found.isEmpty()) {
            return error(RET_BAD_REQUEST, "卡片信息无法识别");
        }
        Map<String, Object> a = ok();
        a.put("data", Wire.json(Collections.singletonList(found)));
        return a;
    }

    /** nfcpay_putorder: an order for the card read (card number from its EF15 answer in rapdu). */
    private static Map<String, Object> putOrder(Req r) {
        Map<String, String> p = r.p;
        CityConfig c = CityConfig.byStandardCode((int) parseLong(p.get("city_code"), -1));
        if (c == null) {
            return error(RET_NOT_ALLOWED, "该卡暂不支持充值");
        }
        String ef15 = firstEf15(p.get("rapdu"));
        String cardNo = CityConfig.cardNoOf(ef15);
        if (cardNo == null || CityConfig.cityOf(ef15) != c.cityCode) {
            return error(RET_NOT_ALLOWED, "卡片信息校验失败");
        }
        int fee = (int) parseLong(p.get("pay_fee"), -1);
        int balance = (int) parseLong(p.get("balance"), -1);
        if (!c.offers(fee)) {
            return error(RET_BAD_REQUEST, "充值金额不正确");
        }
        if (balance < 0 || balance + fee > c.balanceLimit * 100) {
            return error(RET_BAD_REQUEST, "充值后余额将超过" + c.balanceLimit + "元上限");
        }
        String couponId = p.get("coupon_id");
        int coupon = 0;
        if (!isEmpty(couponId)) {
            int top = c.payAmounts[c.payAmounts.length - 1] * 100;
            if (fee != top || !couponId.equals(couponId(c, top))
                    || parseLong(p.get("coupon_amount"), -1) != couponAmount(top)) {
                return error(RET_BAD_REQUEST, "红包不可用");
            }
            coupon = couponAmount(top);
        }
        Order o = newOrder();
        o.uin = r.session.uin;
        o.token = "TK" + Wire.md5Upper(o.transactionId + RANDOM.nextLong()).substring(0, 22);
        o.cityCode = c.standardCode;
        o.cardName = c.cardName;
        o.cardFaceNo = cardNo;
        o.cardId = p.get("card_id");
        o.totalFee = fee;
        o.couponId = couponId == null ? "" : couponId;
        o.couponAmount = coupon;
        o.balanceAtOrder = balance;
        ordersById.put(o.transactionId, o);

        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("retcode", "0");
        m.put("retmsg", "ok");
        m.put("transaction_id", o.transactionId);
        m.put("token_id", o.token);
        m.put("total_fee", String.valueOf(fee));
        m.put("cash_fee", String.valueOf(fee - coupon));
        m.put("sign", Wire.md5(Wire.sorted(m) + "&key=" + r.session.firstKey));
        return new LinkedHashMap<String, Object>(m);
    }

    /** nfcpay_query_orderlist: the user's paid orders not yet on the card, and friends' orders. */
    private static Map<String, Object> orderList(Req r) {
        List<Object> records = new ArrayList<Object>();
        synchronized (ordersById) {
            for (Order o : ordersById.values()) {
                boolean mine = !o.friend && r.session.uin.equals(o.uin);
                if ((mine || o.friend) && o.paid && !o.loaded && !o.refunded) {
                    Map<String, Object> rec = new LinkedHashMap<String, Object>();
                    rec.put("transaction_id", o.transactionId);
                    rec.put("order_type", o.friend ? "10" : "0");
                    rec.put("card_face_no", o.cardFaceNo);
                    rec.put("card_name", o.cardName);
                    rec.put("total_fee", String.valueOf(o.totalFee));
                    rec.put("city_code", String.valueOf(o.cityCode));
                    rec.put("create_time", o.createTime);
                    records.add(rec);
                }
            }
        }
        int offset = (int) parseLong(r.p.get("offset"), 0);
        int limit = (int) parseLong(r.p.get("limit"), 10);
        List<Object> page = records.subList(Math.min(offset, records.size()), Math.min(records.size(),
                offset + Math.max(0, limit)));
        Map<String, Object> a = ok();
        a.put("total_num", String.valueOf(records.size()));
        a.put("records", new ArrayList<Object>(page));
        return a;
    }

    /** The order a load or doubt call names, if this user may load it, else the error answer. */
    private static Object loadableOrder(Req r) {
        Order o = ordersById.get(String.valueOf(r.p.get("transaction_id")));
        if (o == null || (!o.friend && !r.session.uin.equals(o.uin))) {
            return error(RET_NOT_ALLOWED, "订单不存在");
        }
        if (!o.paid) {
            return error(RET_NOT_ALLOWED, "订单未支付");
        }
        if (o.refunded) {
            return error(RET_NOT_ALLOWED, "订单已退款");
        }
        if (o.cityCode != (int) parseLong(r.p.get("city_code"), -1)
                || o.totalFee != (int) parseLong(r.p.get("load_fee"), -1)) {
            return error(RET_NOT_ALLOWED, "卡片与订单不符");
        }
        return o;
    }

    /**
     * qpay_nfc_load, step by step. 0: the card's answers, balance and terminal -> INITIALIZE FOR
     * LOAD. 1: its answer (balance, sequence, random, MAC1) -> CREDIT FOR LOAD with MAC2. 2: the
     * TAC -> no more commands, the order is loaded. Each later step is signed with the key
     * (qnfc_next_key) the step before gave.
     */
    private static Map<String, Object> load(Req r) {
        Object x = loadableOrder(r);
        int step = (int) parseLong(r.p.get("step"), -1);
        if (x instanceof Map) {
            return castMap(x);
        }
        Order o = (Order) x;
        Load l = o.load;
        String key = step == 0 || l == null ? r.session.firstKey : l.nextKey;
        if (!signed(r, key)) {
            return signError();
        }
        if (o.loaded) {
            return error(RET_NOT_ALLOWED, "订单已充值到卡");
        }
        String[] parts = String.valueOf(r.p.get("rapdu")).split("\\|");
        if (step == 0) {
            // rapdus | balance | MOBILE | terminal | ats
            if (parts.length < 5) {
                return error(RET_BAD_REQUEST, "卡片数据不完整");
            }
            String ef15 = firstEf15(join(parts, 0, parts.length - 4));
            if (!o.cardFaceNo.equals(CityConfig.cardNoOf(ef15))) {
                return error(RET_NOT_ALLOWED, "卡号与订单不符");
            }
            CityConfig c = CityConfig.byStandardCode(o.cityCode);
            byte[] terminal = CardKeys.unhex(parts[parts.length - 2]);
            if (terminal == null || terminal.length != 6) {
                terminal = CardKeys.unhex(c.terminal);
            }
            l = new Load();
            l.oldBalance = (int) parseLong(parts[parts.length - 4], -1);
            l.terminal = terminal;
            o.load = l;
            return loadStep(r, l, 1, 0, SELECT_ADF + "|805000020B01" + CardKeys.hex(CardKeys.int4(o.totalFee))
                    + CardKeys.hex(terminal) + "10");
        }
        if (l == null || step != l.nextStep) {
            return error(RET_LOAD_FAILED, "圈存步骤错误，请重试");
        }
        String resp = parts.length >= 2 ? parts[parts.length - 2] : "";
        byte[] rb = CardKeys.unhex(resp);
        if (step == 1) {
            if (rb == null || !resp.toUpperCase().endsWith("9000") || rb.length != 18) {
                return error(RET_LOAD_FAILED, "圈存初始化失败，请重试");
            }
            int balance = toInt(rb, 0, 4);
            l.seq = Arrays.copyOfRange(rb, 4, 6);
            l.random = Arrays.copyOfRange(rb, 8, 12);
            byte[] mac1 = Arrays.copyOfRange(rb, 12, 16);
            if (balance != l.oldBalance
                    || !Arrays.equals(mac1, CardKeys.mac1(o.cardFaceNo, l.random, l.seq, balance, o.totalFee, l.terminal))) {
                return error(RET_LOAD_FAILED, "卡片校验失败，请重试");
            }
            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            l.date = CardKeys.unhex(now.substring(0, 8));
            l.time = CardKeys.unhex(now.substring(8));
            byte[] mac2 = CardKeys.mac2(o.cardFaceNo, l.random, l.seq, o.totalFee, l.terminal, l.date, l.time);
            return loadStep(r, l, 2, 1, "805200000B" + now + CardKeys.hex(mac2) + "04");
        }
        if (step == 2) {
            byte[] tac = CardKeys.tac(o.cardFaceNo, l.oldBalance + o.totalFee, l.seq, o.totalFee, l.terminal, l.date,
                    l.time);
            if (rb == null || !resp.toUpperCase().endsWith("9000") || rb.length != 6
                    || !Arrays.equals(Arrays.copyOf(rb, 4), tac)) {
                return error(RET_LOAD_DOUBT, "充值结果待确认");
            }
            l.credited = true;
            o.loaded = true;
            return loadStep(r, l, 3, 1, "");
        }
        return error(RET_LOAD_FAILED, "圈存步骤错误，请重试");
    }

    private static final String SELECT_ADF = CityConfig.SELECT;

    private static Map<String, Object> loadStep(Req r, Load l, int next, int critical, String capdu) {
        l.nextStep = next;
        l.nextKey = capdu.isEmpty() ? null : randomKey(16);
        Map<String, Object> a = ok();
        a.put("transaction_id", r.p.get("transaction_id"));
        a.put("capdu", capdu);
        a.put("step", String.valueOf(next));
        a.put("critical", String.valueOf(critical));
        if (l.nextKey != null) {
            a.put("qnfc_next_key", Wire.desEncrypt(r.session.seq, l.nextKey));
        }
        return a;
    }

    /**
     * qpay_nfc_load_doubt: whether an interrupted load reached the card. With the card's balance
     * (rapdu: balance answer | log answer | ats) it is decided from the balance; without, from the
     * steps the server saw.
     */
    private static Map<String, Object> doubt(Req r) {
        Object x = loadableOrder(r);
        if (!signed(r, r.session.firstKey)) {
            return signError();
        }
        if (x instanceof Map) {
            return castMap(x);
        }
        Order o = (Order) x;
        Load l = o.load;
        Map<String, Object> done = ok();
        done.put("transaction_id", o.transactionId);
        done.put("capdu", "");
        done.put("step", "1");
        if (o.loaded) {
            return done;
        }
        String rapdu = r.p.get("rapdu");
        if (!isEmpty(rapdu) && l != null) {
            String first = rapdu.split("\\|")[0];
            byte[] b = CardKeys.unhex(first);
            if (b != null && b.length == 6 && first.toUpperCase().endsWith("9000")) {
                int balance = toInt(b, 0, 4);
                if (balance == l.oldBalance + o.totalFee) {
                    o.loaded = true;
                    return done;
                }
                if (balance == l.oldBalance) {
                    o.load = null;
                    return error(RET_DOUBT_NOT_LOADED, "充值未到账，请重新贴卡");
                }
            }
        }
        if (l == null) {
            return error(RET_DOUBT_NOT_LOADED, "充值未到账，请重新贴卡");
        }
        if (l.credited) {
            o.loaded = true;
            return done;
        }
        return error(RET_DOUBT_UNKNOWN, "充值结果待确认");
    }

    /** get_phone_code: a 6-digit code for the phone (tests read it with issuedCode). */
    private static Map<String, Object> phoneCode(Req r) {
        String phone = String.valueOf(r.p.get("phone"));
        if (!phone.matches("1[0-9]{10}")) {
            return error(RET_BAD_REQUEST, "手机号码格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        codes.put(r.session.uin + "|" + phone, code);
        Map<String, Object> a = ok();
        a.put("retmsg", "验证码已发送");
        return a;
    }

    /** bind_phone: the code must be the one last sent to that phone for this user. */
    private static Map<String, Object> bindPhone(Req r) {
        String phone = String.valueOf(r.p.get("phone"));
        String code = codes.get(r.session.uin + "|" + phone);
        if (code == null || !code.equals(r.p.get("phone_code"))) {
            return error(RET_CODE_WRONG, "验证码错误");
        }
        codes.remove(r.session.uin + "|" + phone);
        boundPhones.put(r.session.uin, phone);
        return ok();
    }

    // ------------------------------------------------------------------ helpers

    private static Order newOrder() {
        Order o = new Order();
        Date now = new Date();
        o.transactionId = "1021" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                + String.format("%06d", ORDER_SEQ.getAndIncrement());
        o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        return o;
    }

    /** The first answer in a '|' list that reads as the issuer file EF15. */
    private static String firstEf15(String rapdus) {
        if (rapdus == null) {
            return null;
        }
        for (String s : rapdus.split("\\|")) {
            if (CityConfig.cardNoOf(s) != null) {
                return s;
            }
        }
        return null;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("retcode", "0");
        a.put("retmsg", "ok");
        return a;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("retcode", String.valueOf(code));
        a.put("retmsg", msg);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static String randomKey(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String join(String[] parts, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(i > from ? "|" : "").append(parts[i]);
        }
        return sb.toString();
    }

    private static int toInt(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    private static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static String decode(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A small picture for the image URLs the answers name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E88E5 + (path.hashCode() & 0x3F)));
        g.fillRect(0, 0, 96, 64);
        g.setColor(Color.WHITE);
        g.fillRoundRect(12, 16, 72, 32, 8, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
