package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's HTTP servers, which can't be had: the SDK server (sdkapi.php: guest
 * accounts, sessions, roles), the union server (unionapi.php: channel logins, orders, Google Play
 * and PayPal checks), the statistics server and the cashier. It keeps everything in memory and
 * answers only what the plug-in calls. The code's host names reach it through stubs/hosts
 * (-Djdk.net.hosts.file); it listens on 127.0.0.1 ports 80, 443 (TLS, with stubs/server.jks, which
 * the client trusts through -Djavax.net.ssl.trustStore) and 5601. Run it in-process with start().
 */
public class SdkServer {
    public static final class Account {
        final String password;
        public final int uid;

        Account(String password, int uid) {
            this.password = password;
            this.uid = uid;
        }
    }

    public static final class Order {
        public final int uid;
        final String money;
        final String cpOrderId;
        public boolean paid;

        Order(int uid, String money, String cpOrderId) {
            this.uid = uid;
            this.money = money;
            this.cpOrderId = cpOrderId;
        }
    }

    private static boolean started;
    private static final AtomicInteger nextId = new AtomicInteger(10000);

    /** Guest accounts by name. */
    public static final Map<String, Account> accounts = Collections.synchronizedMap(new HashMap<String, Account>());
    /** SDK sessions: session id to uid. */
    public static final Map<String, Integer> sessions = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** The role that roleinfo keeps for each SDK session. */
    public static final Map<String, Map<String, String>> roles = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    /** Union ids of channel users ("channel:uid"), and the union's session tokens to uid. */
    public static final Map<String, Integer> unionUsers = Collections.synchronizedMap(new HashMap<String, Integer>());
    public static final Map<String, Integer> unionSessions = Collections.synchronizedMap(new HashMap<String, Integer>());
    public static final Map<String, Order> orders = Collections.synchronizedMap(new HashMap<String, Order>());
    public static final Set<String> paypalPayments = Collections.synchronizedSet(new HashSet<String>());
    /** Each statistics report, as its form fields. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The query of the last request's address, e.g. "sdkversion=5.2". */
    public static volatile String lastQuery;
    /** One line a request: "server action", e.g. "sdkapi reg". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The path of each request that came without TLS. */
    public static final List<String> plainPaths = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", SdkServer::handle);
        http.start();
        HttpServer cashier = HttpServer.create(new InetSocketAddress("127.0.0.1", 5601), 0);
        cashier.createContext("/", SdkServer::handle);
        cashier.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", SdkServer::handle);
        https.start();
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** How many requests of that "server action" came in. */
    public static int count(String request) {
        synchronized (requests) {
            return Collections.frequency(requests, request);
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!(exchange instanceof HttpsExchange)) {
                plainPaths.add(path);
            }
            lastQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(read(exchange.getRequestBody())));
            String answer;
            if (path.endsWith("/get_sdk_state")) {
                requests.add("cashier get_sdk_state");
                answer = new JSONObject().put("state", 1).put("msg", "ok").toString();
            } else if (path.endsWith("/sdkapi.php")) {
                answer = sdkApi(form);
            } else if (path.endsWith("/union_paypal_notify.php")) {
                answer = paypalNotify(form);
            } else if (path.endsWith("/unionapi.php")) {
                answer = unionApi(form);
            } else if (path.endsWith("/app_statistics.php")) {
                answer = statistics(form);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the connection is gone
            }
        } finally {
            exchange.close();
        }
    }

    private static String sdkApi(Map<String, String> form) throws JSONException {
        JSONObject params = form.containsKey("params")
                ? new JSONObject(new String(Base64.getMimeDecoder().decode(form.get("params")), StandardCharsets.UTF_8))
                : new JSONObject();
        String ac = params.optString("ac", form.getOrDefault("ac", ""));
        requests.add("sdkapi " + ac);
        String account = params.optString("username");
        String password = params.optString("password");
        switch (ac) {
            case "reg":
                int regCode;
                synchronized (accounts) {
                    if (account.isEmpty() || password.isEmpty()) {
                        regCode = 0;
                    } else if (accounts.containsKey(account)) {
                        regCode = -3;
                    } else {
                        accounts.put(account, new Account(password, nextId.incrementAndGet()));
                        regCode = 1;
                    }
                }
                return encode(new JSONObject().put("code", regCode));
            case "login":
                Account found = accounts.get(account);
                if (found == null || !found.password.equals(password)) {
                    return encode(new JSONObject().put("code", -1).put("msg", "wrong account or password"));
                }
                String sessionId = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sessionId, found.uid);
                return encode(new JSONObject().put("code", 1).put("sessionid", sessionId).put("uid", found.uid)
                        .put("ischeck", 0).put("isshiming", 0));
            case "getloginkey":
                return new JSONObject().put("kefu", "support@sdk.example").put("oneregister", 1)
                        .put("phoneregister", 0).put("manage", 1).put("moreapp", 0).put("pack", 0)
                        .put("paylog", 1).put("qq_appid", "").put("qq_appsecret", "").put("sina_appid", "")
                        .put("sina_appsecret", "").put("thirdstatus", 0).put("closelogin", 0).put("closepay", 0)
                        .put("closereg", 0).put("isshiming", 0).put("isopenshiming", 0).toString();
            case "logout":
                return code(endSessions(form.get("username")) ? 1 : 0, "");
            case "roleinfo":
                String session = form.get("sessionid");
                if (session == null || !sessions.containsKey(session)) {
                    return code(0, "no such session");
                }
                roles.put(session, new HashMap<String, String>(form));
                return code(1, "ok");
            case "getyue":
                return sessions.containsKey(form.get("sessionid"))
                        ? new JSONObject().put("code", 1).put("balance", 0).toString()
                        : code(0, "no such session");
            default:
                return code(0, "unknown action " + ac);
        }
    }

    /** Ends the sessions of the account, or the session, that the value names. */
    private static boolean endSessions(String name) {
        Account account = name == null ? null : accounts.get(name);
        synchronized (sessions) {
            if (account != null) {
                return sessions.values().removeIf(uid -> uid == account.uid);
            }
            return sessions.remove(name) != null;
        }
    }

    private static String unionApi(Map<String, String> form) throws JSONException {
        String ac = form.getOrDefault("ac", "");
        requests.add("unionapi " + ac);
        switch (ac) {
            case "login":
                String token = form.getOrDefault("token", "");
                if (token.isEmpty() || form.getOrDefault("uid", "").isEmpty()) {
                    return code(0, "login check failed");
                }
                int uid = unionUsers.computeIfAbsent(form.getOrDefault("channel", "") + ":" + form.get("uid"),
                        key -> nextId.incrementAndGet());
                String session = UUID.randomUUID().toString().replace("-", "");
                unionSessions.put(session, uid);
                return new JSONObject().put("code", 1).put("message", "ok").put("data", new JSONObject()
                        .put("uid", String.valueOf(uid)).put("logintime", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("token", session)).toString();
            case "pay_order":
                double money;
                try {
                    money = Double.parseDouble(form.getOrDefault("money", ""));
                } catch (NumberFormatException e) {
                    money = 0;
                }
                int payer = parseInt(form.get("uid"));
                if (!loggedIn(payer) || money <= 0 || form.getOrDefault("cporderid", "").isEmpty()) {
                    return code(0, "order refused");
                }
                String orderId = "O" + nextId.incrementAndGet();
                orders.put(orderId, new Order(payer, form.get("money"), form.get("cporderid")));
                return new JSONObject().put("code", 1).put("message", "ok").put("data", new JSONObject()
                        .put("orderid", orderId).put("callbackInfo", form.getOrDefault("callbackInfo", ""))).toString();
            case "google_notify":
                String orderIdPaid = form.getOrDefault("orderid", "");
                String payload;
                try {
                    payload = new JSONObject(form.getOrDefault("json", "")).optString("developerPayload");
                } catch (JSONException e) {
                    payload = "";
                }
                synchronized (orders) {
                    Order order = orders.get(orderIdPaid);
                    if (order == null || order.paid || !orderIdPaid.equals(payload)) {
                        return code(0, "purchase refused");
                    }
                    order.paid = true;
                }
                return code(1, "ok");
            default:
                return code(0, "unknown action " + ac);
        }
    }

    private static String paypalNotify(Map<String, String> form) throws JSONException {
        requests.add("unionapi paypal_notify");
        String paymentId = form.getOrDefault("orderid", "");
        return !paymentId.isEmpty() && paypalPayments.add(paymentId) ? code(1, "ok") : code(0, "payment refused");
    }

    private static String statistics(Map<String, String> form) throws JSONException {
        requests.add("statistics " + form.getOrDefault("ac", ""));
        if (form.getOrDefault("appid", "").isEmpty()) {
            return new JSONObject().put("status", 1).put("msg", "no appid").toString();
        }
        reports.add(form);
        return new JSONObject().put("status", 0).toString();
    }

    private static boolean loggedIn(int uid) {
        return sessions.containsValue(uid) || unionSessions.containsValue(uid);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String code(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", new JSONObject()).toString();
    }

    /** The reg and login answers: Base64 of the JSON's UTF-8 text, as the client decodes them. */
    private static String encode(JSONObject json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Splits a form on & and =; a value that isn't valid URL encoding (raw JSON) stays as it is. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // kept raw
            }
            form.put(key, value);
        }
        return form;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
