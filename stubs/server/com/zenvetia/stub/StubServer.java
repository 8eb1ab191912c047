// Backend stand-in, not the real backend: one JDK HttpsServer on httpdns.address (127.0.0.1) that answers both hosts the app
// calls (https://api.example for TTAsyncTask, https://api.credit.example for Retrofit) in the {code, msg, data}
// envelope. State lives in memory and answers are computed from the requests; what only the real backend holds
// comes from data.json beside this file. Settings (system properties): stub.port (443), stub.keystore
// (javax.net.ssl.trustStore, else target/stub.p12; alias stub, password changeit), stub.data
// (stubs/server/data.json), stub.log (target/server.log), stub.maintenance (a msg: every answer is code 5).
// Only JDK + Gson, so it runs standalone (main) as well as in the tests (start/stop).
package com.zenvetia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Turns each HTTPS exchange into a {code, msg, data} answer. GET requests go to page, which serves
 * uploaded files, generated PNGs and the face-check page, whose pass or fail links record the
 * outcome and redirect to a txauth result. POST bodies are parsed as JSON; on the two encrypted
 * paths they are unwrapped first and answered re-encrypted under a fresh AES key. route handles
 * open endpoints and otherwise maps the XR-AccessToken header through tokens to a User for
 * userRoute. It gives code 2 when there is no such user and HTTP 404 for unknown paths. Shared
 * maps change under the class lock, and each answered POST is kept as a Hit.
 */
public class StubServer {
    /** Other half of RSAUtils' LOCAL_PUBLIC_KEY: unwraps the AES key of an encrypted request. */
    private static final String REQUEST_PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDO4DSaxvIvWiBpoToRm4iyl2RfLBxoE6GXv5vmubv3OpHb/dSkrFpjkc2QkCX/iqNAiEuJ/sMOfQJUeBtsgvvvYBF8hK39CIz9L0Za6ozbGffO1LotiOtVo0VcBVzTEITnJxyijfNW53RhpcMIQHS/4Q0tP/h/FeZDaM5JgR1Oe+GavcVbhkbh/LYiN5K/AfoBn5B2PYPN3psm/QOQlqhuYLLN70gKgFF8kaACwdS5bNU9pKjdFJRZoykrSfIHfITUPk8G+WrF/GtJiavZOTlzdaz0HkikM7PvJuM7YmHb4QFOIAEnSoUXlWUue4mUqmJd+Ayx8rkbqP+7x6yQstAUNsLZAMOSqdZIObBn0M4IA1Qn79yKemX/3I+i8dOoXdfdLf9yDSM8cnEaHI26TcnmekybOaqoreGzp4bHHZ7zDal9+MwTUMMQ2rBx1skohcv7/T8WSwpu/7iWpyf4MMgf7hit6Pw0vkOOeG4mlQyVZ9QwP7upmnWSbcfbuCPPYRWRY1kpgFw2eHM0qZeckIk2lcUFUZ9DsM6rCX3b4jTYkQjI2JkdpGDIs4ffz2tqZSu5HWpAvMKIS7Uq1VL8v4m+buvM3gYWwZHbrbyTN5DTspvUkIdqdLWgnGsEth/ZJ2xP1n5rMw3FFNSuzkHb0uAvzaK5B9zHgG2oR35+eLwECEVSzcC1IA0T7XBEtQDismwfPVayl0fsyO5IxGbgTlFC4xwT87ez8WKRO7NTXEuwhjp/CC6OW4uz5AbTp6aH8Mm1IciQ4UpBn/UhScEAHNcDcPI7sT6LfBSR0UfhxPKVnNUTUiMOR6bBPmeuGZSsosuU2xUHFFOjdD0f9INc6IVEipb2kZJV5NCqX3zbKjTOvOVjVVtDu7JBfXmpf8Fcq9MTGJPf48AhwiXzfCJjEshgTLirYtoeGM4AG8+XQ7txNgw5WXfg6on4DqyjYjPspyUPQGMvbA6TKLYGooualSSvoEq/qBV4kzSjHv4QpZV/obILAuqeYoCrnCjt6j/AqjLtbTR7Liu2K6Tn5baZ4PROAaJUmYWthapRYxRfMe0VEa4syLp//YCizrab+KT78ugJI29Fg0EcAqJQIUJBhiLAKB5prneBxvsbFe2R8KekuG2QrBmBCyfVsPVFiehHQ+MoJcJuGR4mkntGOS9jBrO2ECZoBsmliRm3xHEmsaL8dCYpM5WpiecI7YCyBgzYgfGwFW11GqUIQVKJdhcVhSTdPw6xxdiHEAC+fsPhJl5qxIs+q3IVRRhP2JjkG6cShateezGSOOlQhyeNw/4A77tMR51uXWhklPt4pJ4SHOqML5VxwTgL9aaOBub1kbSZWLQ3Q1l29zh5n99H1G09kt4+lFjyuK12FUJuv3ErZXENVknjl7NFMOXWHxKAKPuTl7/+eBtathOMY3YkRLszD1acS4wAqO0H8vhqQGFJEvRexRfYfWbPjEBDYEIP/dH3TS8VOTjTB/UDLFLDeKzQeSjJnVirfDl2CzfV44m6tJaDGImvjsbV02fF2qWz2nYNAqjeqUGDGO1UnyhM9coHzVMjFnH89XA07VwqF3Eg";
    /** Other half of RSAUtils' LOCAL_PRIVATE_KEY: wraps the AES key of an encrypted answer. */
    private static final String ANSWER_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvLWPHv3IbA2IHNAf9pMcWVzylwiSsca69kzF488ayWTojI2dLJrYUfHsZZ3g7jhzA6GuomswgXJ+IAQtk37ATc7w5HjylL1noQf/mD05cVpNI0XrXwjjB4nc3piBUhAi1NNpGS6wS4gOzNiLqPOS0mKQGeHciiML4Wqv1N+6UShxkHU26LeBc8Vxph3h5VjmJHPbLuuF6AdOuHDzHJ6RqQcgZBAvOny+YSV6cMVEfK7hwnjTai0Y5My1Ib6XRMo8CnpkXTaePQzXtXYkRQV7JfVgTB1iMtQ3hla3i0oBEOVWwSZuCZJtuNRiy89AY6zbSgkRpt/eB9Td82Dwv7Wd+QIDAQAB";
    private static final String[] ENCRYPTED = {"/api/user/config/homePage", "/api/aggregation/orderInfo"};
    private static final int SMS_FREE = 2;                     // SMS sends per window before a picture code is asked
    private static final long SMS_WINDOW_MS = 10 * 60 * 1000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One request as the server saw it (encrypted bodies decrypted) and the code it answered. */
    public static final class Hit {
        public final String path, body;
        public final int code;

        Hit(String path, String body, int code) {
            this.path = path;
            this.body = body;
            this.code = code;
        }
    }

    static final class User {
        String mobile, name, idCard, frontUrl, backUrl, faceUrl, pendingIdCard, pendingName, hstAccess = "", hstRefresh = "";
        int idCardStatus, baseInfoStatus, contactInfoStatus, wechatStatus, alipayStatus;
        boolean idMoved;
        JsonObject base;
        JsonArray contacts = new JsonArray();
        int[] uploads = new int[3];
    }

    private static HttpsServer server;
    private static ExecutorService pool;
    private static int port;
    private static JsonObject data;
    private static volatile String maintenance;
    private static final Map<String, User> users = new HashMap<>();            // by mobile
    private static final Map<String, String> tokens = new HashMap<>();         // access token -> mobile
    private static final Map<String, String> lastSms = new HashMap<>(), validSms = new HashMap<>(), picCodes = new HashMap<>();
    private static final Map<String, List<Long>> smsSends = new HashMap<>();
    private static final Set<String> picPassed = new HashSet<>();
    private static final Map<String, String> oneKey = new HashMap<>();         // oneKeyUuid -> mobile
    private static final Map<String, String[]> ocr = new HashMap<>();          // ocrUuid -> {side, name, idCard, url}
    private static final Map<String, String[]> faces = new HashMap<>();        // faceOrderNo -> {idCard, idName, mobileToken or null}
    private static final Set<String> facesPassed = new HashSet<>();
    private static final Map<String, String[]> mobileTokens = new HashMap<>(); // mobileToken -> {mobile, newMobile}
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, Set<String>> readAgreements = new HashMap<>(); // mobile or deviceId -> versionIds
    private static final List<String> ceaseReasons = new ArrayList<>();
    private static final List<JsonObject> tracks = new ArrayList<>();
    private static final List<Hit> hits = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on https://" + System.getProperty("httpdns.address", "127.0.0.1") + ":" + port + " (log " + logPath() + ")");
    }

    /** Starts once (later calls do nothing) with fresh state from the data file. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        reset();
        maintenance = emptyToNull(System.getProperty("stub.maintenance"));
        port = Integer.getInteger("stub.port", 443);
        String ksPath = System.getProperty("stub.keystore", System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt becomes the first security provider and cannot describe every
        // group that the JDK's TLS sets up once per JVM: that setup runs here, with the JDK's own providers.
        java.security.Provider first = java.security.Security.getProviders()[0];
        boolean conscrypt = first.getName().startsWith("Conscrypt");
        if (conscrypt) java.security.Security.removeProvider(first.getName());
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt) java.security.Security.insertProviderAt(first, 1);
        }
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("httpdns.address", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", StubServer::exchange);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Forgets every user, code, record and request, and reads the data file again. */
    public static synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stub.data", "stubs/server/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map<?, ?> m : List.of(users, tokens, lastSms, validSms, picCodes, smsSends, oneKey, ocr, faces, mobileTokens,
                files, readAgreements)) m.clear();
        picPassed.clear();
        facesPassed.clear();
        ceaseReasons.clear();
        tracks.clear();
        hits.clear();
        for (JsonElement m : data.getAsJsonArray("users")) user(m.getAsString());
    }

    /** The data file as loaded; tests may change it in place (e.g. version.constraintUpdate). */
    public static synchronized JsonObject data() {
        return data;
    }

    /** A message turns maintenance on (every answer is code 5 with it); null turns it off. */
    public static void setMaintenance(String msg) {
        maintenance = emptyToNull(msg);
    }

    public static synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public static synchronized String lastPicCode(String mobile) {
        return picCodes.get(mobile);
    }

    public static synchronized List<Hit> requests() {
        return new ArrayList<>(hits);
    }

    public static synchronized List<JsonObject> trackRecords() {
        return new ArrayList<>(tracks);
    }

    public static synchronized List<String> savedCeaseReasons() {
        return new ArrayList<>(ceaseReasons);
    }

    /** The login answer's data for mobile (the user is made if new), as the app stores it. */
    public static synchronized String loginData(String mobile) {
        return login(user(mobile)).get("data").toString();
    }

    public static synchronized boolean hasUser(String mobile) {
        return users.containsKey(mobile);
    }

    // ---------------------------------------------------------------- transport

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod())) {
                page(ex, path, ex.getRequestURI().getQuery());
                return;
            }
            Headers h = ex.getRequestHeaders();
            boolean crypto = false;
            for (String e : ENCRYPTED) crypto |= path.contains(e);
            String text = new String(in, StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (crypto && body.has("key")) {
                String key = rsa(Cipher.DECRYPT_MODE, REQUEST_PRIVATE_KEY, s(body, "key"));
                text = aes(Cipher.DECRYPT_MODE, key, s(body, "data"));
                body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            }
            JsonObject answer;
            synchronized (StubServer.class) {
                answer = maintenance != null ? env(5, maintenance, null) : route(path, body, h);
                int code = answer == null ? 404 : answer.get("code").getAsInt();
                hits.add(new Hit(path, text, code));
                log("POST " + h.getFirst("Host") + path + " " + cut(text) + " -> " + code);
            }
            String out = GSON.toJson(answer == null ? env(404, "no such path: " + path, null) : answer);
            if (crypto) {
                String key = aesKey();
                JsonObject wrapped = new JsonObject();
                wrapped.addProperty("data", aes(Cipher.ENCRYPT_MODE, key, out));
                wrapped.addProperty("key", rsa(Cipher.ENCRYPT_MODE, ANSWER_PUBLIC_KEY, key));
                out = GSON.toJson(wrapped);
            }
            send(ex, answer == null ? 404 : 200, "application/json;charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("ERROR " + ex.getRequestURI() + " " + e);
            send(ex, 500, "application/json;charset=utf-8", GSON.toJson(env(500, "stub error: " + e, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** GET: uploaded files, data.json's pictures, the face-check page (TxAuthWebView) and its face image. */
    private static void page(HttpExchange ex, String path, String query) throws IOException {
        String order = query != null && query.startsWith("orderNo=") ? query.substring(8) : "";
        byte[] file;
        boolean known;
        synchronized (StubServer.class) {
            file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
            known = faces.containsKey(order);
            log("GET " + ex.getRequestHeaders().getFirst("Host") + path + (query == null ? "" : "?" + query));
        }
        if (file != null) {
            send(ex, 200, "image/jpeg", file);
        } else if (path.equals("/h5/face.png")) {
            send(ex, 200, "image/png", png("0000"));
        } else if (path.startsWith("/img/")) {
            // data.json's pictures (banners, cards): a plain placeholder, numbered by its name
            send(ex, 200, "image/png", png(String.format("%04d", Math.floorMod(path.hashCode(), 10000))));
        } else if (path.equals("/h5/face") && known) {
            String pass = base() + "/h5/face/pass?orderNo=" + order, fail = base() + "/h5/face/fail?orderNo=" + order;
            send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>人脸识别</title></head>"
                    + "<body style=\"font-family:sans-serif;text-align:center;padding-top:40px\">"
                    + "<p>人脸识别（模拟）</p><p>订单 " + order + "</p>"
                    + "<p><a id=\"pass\" href=\"" + pass + "\">完成识别</a></p>"
                    + "<p><a id=\"fail\" href=\"" + fail + "\">识别失败</a></p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/h5/face/(pass|fail)") && known) {
            boolean passed = path.endsWith("pass");
            synchronized (StubServer.class) {
                faceOutcome(order, passed);
            }
            // TxAuthWebView takes txauth://result?result=<URL-encoded JSON> as the end of the check.
            ex.getResponseHeaders().set("Location", "txauth://result?result="
                    + enc(passed ? faceResult(0, "认证通过", order) : faceResult(1, "人脸识别未通过，请重试", order)));
            send(ex, 302, "text/plain", new byte[0]);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String faceResult(int code, String msg, String order) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.addProperty("getDataH5Url", base() + "/h5/face.png?orderNo=" + order);
        r.addProperty("faceOrderNo", order);
        return GSON.toJson(r);
    }

    // ---------------------------------------------------------------- endpoints

    private static JsonObject route(String path, JsonObject b, Headers h) {
        String mobile = s(b, "mobile").trim();
        switch (path) {
            case "/api/user/config/app": {
                JsonObject c = data.getAsJsonObject("appConfig").deepCopy();
                c.add("updateConfig", version(h));
                return ok(c);
            }
            case "/api/config/app/versionUpgradeConfig":
                return ok(version(h));
            case "/api/config/common/qryShareTemplate":
                return ok(data.get("share"));
            case "/api/config/geocode/v1/total":
                return ok(data.get("regions"));
            case "/api/config/dict/getDictInfoOneByCode": {
                JsonElement d = data.getAsJsonObject("dict").get(s(b, "typeCode"));
                return ok(d == null ? new JsonArray() : d);
            }
            case "/api/user/config/homePage": {
                JsonObject d = data.getAsJsonObject("homePage").deepCopy();
                d.addProperty("loanUserNumber", d.get("loanUserNumber").getAsInt() + users.size());
                return ok(d);
            }
            case "/api/user/config/agreement/query": {
                Set<String> read = readAgreements.getOrDefault(reader(h), Set.of());
                JsonArray list = new JsonArray();
                for (JsonElement a : data.getAsJsonArray("agreements"))
                    if (!read.contains(s(a.getAsJsonObject(), "agreementVersionId"))) list.add(a);
                return ok(list);
            }
            case "/api/user/config/agreement/save": {
                Set<String> read = readAgreements.computeIfAbsent(reader(h), k -> new HashSet<>());
                if (b.has("agreementReadList"))
                    for (JsonElement a : b.getAsJsonArray("agreementReadList")) read.add(s(a.getAsJsonObject(), "agreementVersionId"));
                return ok(null);
            }
            case "/api/bhv/user/saveUserAccessRecord":
            case "/api/market/app/accessRecord/handle":
                tracks.add(b);
                return ok(null);
            case "/api/market/app/loanProduct/queryList":
                return ok(data.get("products"));
            case "/api/user/sms/send":
                return sendSms(mobile, s(b, "scene"), s(b, "graphicCode"));
            case "/api/user/graphicCode/get":
                if (!mobile.matches("1\\d{10}")) return env(1, "手机号格式不正确", null);
                return ok(new JsonPrimitive(newPicCode(mobile)));
            case "/api/user/graphicCode/verify": {
                String code = picCodes.remove(mobile);
                if (code == null || !code.equalsIgnoreCase(s(b, "graphicCode").trim())) return env(1, "图形验证码错误", null);
                picPassed.add(mobile);
                return ok(null);
            }
            case "/api/user/login/sms":
                if (!checkSms(mobile, s(b, "smsCode"))) return env(1, "短信验证码错误或已失效", null);
                return login(user(mobile));
            case "/api/user/login/password":
                // The password comes RSA-encrypted with TTUtils' public key, whose private key this stand-in
                // does not have: it cannot be checked, so any non-empty password opens an existing account.
                if (!users.containsKey(mobile)) return env(1, "该手机号未注册，请使用验证码登录", null);
                if (s(b, "passwordEnc").isEmpty()) return env(1, "请输入密码", null);
                return login(users.get(mobile));
            case "/api/user/login/oneKey/mobile": {
                // The QuickLogin stand-in's token is "ql-<mobile>" with access code "qa-<mobile>".
                String token = s(b, "token"), m = token.startsWith("ql-") ? token.substring(3) : "";
                if (!m.matches("1\\d{10}") || !s(b, "accessToken").equals("qa-" + m)) return env(1, "一键登录校验失败，请使用验证码登录", null);
                String uuid = UUID.randomUUID().toString();
                oneKey.put(uuid, m);
                JsonObject d = new JsonObject();
                d.addProperty("oneKeyUuid", uuid);
                return ok(d);
            }
            case "/api/user/login/oneKey": {
                String m = oneKey.remove(s(b, "oneKeyUuid"));
                return m == null ? env(1, "一键登录已失效，请重试", null) : login(user(m));
            }
            case "/api/user/password/modifyBySms":
                // Both entries are RSA-encrypted (see password login): they cannot be compared, only required.
                if (!users.containsKey(mobile)) return env(1, "该手机号未注册", null);
                if (s(b, "newPasswordOne").isEmpty() || s(b, "newPasswordTwo").isEmpty()) return env(1, "请输入新密码", null);
                if (!checkSms(mobile, s(b, "smsCode"))) return env(1, "短信验证码错误或已失效", null);
                return ok(null);
        }
        if (!path.startsWith("/api/")) return null;
        String token = h.getFirst("XR-AccessToken");
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null) return env(2, token == null || token.isEmpty() ? "请先登录" : "登录已失效，请重新登录", null);
        return userRoute(path, b, u);
    }

    private static JsonObject userRoute(String path, JsonObject b, User u) {
        switch (path) {
            case "/api/user/login/loginOut":
                tokens.values().removeIf(u.mobile::equals);
                return ok(null);
            case "/api/user/cancellation":
                tokens.values().removeIf(u.mobile::equals);
                users.remove(u.mobile);
                return ok(null);
            case "/api/user/auth/item/query": {
                JsonObject d = data.getAsJsonObject("authTitles").deepCopy();
                d.add("authProgress", new JsonPrimitive(progress(u)));
                d.addProperty("baseInfoStatus", u.baseInfoStatus);
                d.addProperty("idCardStatus", u.idCardStatus);
                d.addProperty("contactInfoStatus", u.contactInfoStatus);
                d.addProperty("contactNo", u.contacts.size());
                d.addProperty("authComplete", complete(u) ? 1 : 0);
                return ok(d);
            }
            case "/api/user/auth/upload/query": {
                JsonObject d = new JsonObject();
                d.addProperty("addressBookUpload", u.uploads[0]);
                d.addProperty("callRecordUpload", u.uploads[1]);
                d.addProperty("messageIsUpload", u.uploads[2]);
                return ok(d);
            }
            case "/api/user/auth/upload/commit": {
                int type = Integer.parseInt("0" + s(b, "type").replaceAll("\\D", ""));
                if (type < 1 || type > 3 || s(b, "dataBody").isEmpty()) return env(1, "上传内容不完整", null);
                u.uploads[type - 1] = 1;
                return ok(null);
            }
            case "/api/user/auth/contact/query": {
                JsonObject d = new JsonObject();
                d.add("list", u.contacts);
                return ok(d);
            }
            case "/api/user/auth/contact/commit": {
                JsonArray list = b.has("list") && b.get("list").isJsonArray() ? b.getAsJsonArray("list") : new JsonArray();
                if (list.size() == 0) return env(1, "请填写紧急联系人", null);
                u.contacts = list;
                u.contactInfoStatus = 1;
                JsonObject d = new JsonObject();
                d.add("list", list);
                return ok(d);
            }
            case "/api/user/auth/base/query": {
                JsonObject d = u.base == null ? new JsonObject() : u.base.deepCopy();
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("baseDefaults").entrySet()) d.add(e.getKey(), e.getValue());
                return ok(d);
            }
            case "/api/user/auth/base/commit":
                if (s(b, "loanUse").isEmpty() || s(b, "highestEducation").isEmpty()) return env(1, "请完善基本信息", null);
                u.base = b;
                u.baseInfoStatus = 1;
                return ok(null);
            case "/api/config/common/uploadBase64File": {
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(s(b, "fileBase64"));
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                if (bytes.length == 0) return env(1, "文件内容为空", null);
                String name = UUID.randomUUID() + "-" + s(b, "fileName").replaceAll("[^\\w.]", "");
                files.put(name, bytes);
                JsonObject d = new JsonObject();
                d.addProperty("fileUrl", base() + "/files/" + name);
                return ok(d);
            }
            case "/api/user/authTool/ocrByApi":
            case "/api/user/authTool/ocrBySDK": {
                String url = s(b, "ocrUrl"), side = s(b, "ocrSource");
                if (!url.startsWith(base() + "/files/") || !files.containsKey(url.substring(url.lastIndexOf('/') + 1)))
                    return env(1, "未找到身份证照片，请重新上传", null);
                if (!side.equals("1") && !side.equals("2")) return env(1, "ocrSource 应为 1 或 2", null);
                JsonArray people = data.getAsJsonArray("ocr");
                JsonObject p = people.get(Math.floorMod(u.mobile.hashCode(), people.size())).getAsJsonObject();
                String uuid = "ocr-" + UUID.randomUUID();
                ocr.put(uuid, new String[]{side, s(p, "name"), s(p, "idCard"), url});
                JsonObject d = new JsonObject();
                d.addProperty("ocrUuid", uuid);
                if (side.equals("1")) {
                    d.addProperty("name", s(p, "name"));
                    d.addProperty("idCard", s(p, "idCard"));
                }
                return ok(d);
            }
            case "/api/user/authTool/ocrBySDK/config": {
                JsonObject d = new JsonObject();
                d.addProperty("openApiAppId", "stub-ocr");
                d.addProperty("openApiAppVersion", "1.0.0");
                d.addProperty("openApiNonce", UUID.randomUUID().toString().replace("-", ""));
                d.addProperty("openApiSign", UUID.randomUUID().toString().replace("-", ""));
                d.addProperty("openApiUserId", u.mobile);
                d.addProperty("orderNo", "ocr-" + UUID.randomUUID());
                return ok(d);
            }
            case "/api/user/authTool/faceVerify/url":
                if (!validId(s(b, "idCard")) || s(b, "idName").trim().isEmpty()) return env(1, "请填写正确的姓名和身份证号", null);
                return faceUrl(s(b, "idCard"), s(b, "idName").trim(), null);
            case "/api/user/auth/idCard/commit": {
                String[] front = ocr.get(s(b, "ocrUuid")), back = ocr.get(s(b, "backOcrUuid")), face = faces.get(s(b, "faceOrderNo"));
                if (front == null || back == null || !front[0].equals("1") || !back[0].equals("2"))
                    return env(1, "请上传身份证正反面", null);
                if (face == null) return env(1, "请先完成人脸识别", null);
                if (!facesPassed.contains(s(b, "faceOrderNo"))) return env(1, "人脸识别未通过，请重新识别", null);
                u.frontUrl = front[3];
                u.backUrl = back[3];
                u.faceUrl = base() + "/h5/face.png?orderNo=" + s(b, "faceOrderNo");
                User holder = holderOf(face[0]);
                if (holder != null && holder != u) {
                    u.pendingIdCard = face[0];
                    u.pendingName = face[1];
                    return env(14804, "该身份证已在手机号" + mask(holder.mobile) + "完成认证，是否换绑到当前手机号？", null);
                }
                verify(u, face[0], face[1]);
                return ok(idCardData(u));
            }
            case "/api/user/auth/idCard/query":
                return u.idCardStatus == 0 ? env(1, "尚未完成身份认证", null) : ok(idCardData(u));
            case "/api/api/commitChangeMobile": {
                String card = s(b, "card").trim();
                if (u.idCardStatus == 1 && card.equalsIgnoreCase(u.idCard)) return ok(null);
                if (u.pendingIdCard == null || !card.equalsIgnoreCase(u.pendingIdCard)) return env(1, "身份证号与认证信息不一致", null);
                User holder = holderOf(card);
                if (holder != null && holder.idMoved) {
                    // An identity moves to another account once; after that the holder keeps it.
                    JsonObject d = new JsonObject();
                    d.addProperty("mobile", mask(holder.mobile));
                    d.addProperty("text", "该身份证已换绑过手机号，请使用原手机号登录");
                    return env(14801, "换绑失败", d);
                }
                if (holder != null) {
                    holder.idCard = holder.name = null;
                    holder.idCardStatus = 0;
                }
                verify(u, u.pendingIdCard, u.pendingName);
                u.idMoved = holder != null;
                return ok(null);
            }
            case "/api/user/mobile/commit": {
                String newMobile = s(b, "newMobile").trim();
                if (!s(b, "oldMobile").trim().equals(u.mobile)) return env(1, "原手机号不正确", null);
                if (!newMobile.matches("1\\d{10}") || newMobile.equals(u.mobile)) return env(1, "请输入正确的新手机号", null);
                if (users.containsKey(newMobile) && !"true".equals(s(b, "flag")))
                    return env(151104, "该手机号已注册，继续更换将注销该手机号的原账户", null);
                if (!checkSms(newMobile, s(b, "smsCode"))) return env(1, "短信验证码错误或已失效", null);
                String mt = "mt-" + UUID.randomUUID();
                mobileTokens.put(mt, new String[]{u.mobile, newMobile});
                JsonObject d = new JsonObject();
                d.addProperty("mobileToken", mt);
                return ok(d);
            }
            case "/api/user/mobile/idCard/commit": {
                // The account moves when this face order passes (faceOutcome).
                String[] change = mobileTokens.get(s(b, "mobileToken"));
                if (change == null || !change[0].equals(u.mobile)) return env(1, "请重新验证新手机号", null);
                String idCard = s(b, "idCard").trim(), name = s(b, "idName").trim();
                if (!validId(idCard) || name.isEmpty()) return env(1, "请填写正确的姓名和身份证号", null);
                if (u.idCardStatus == 1 && (!idCard.equalsIgnoreCase(u.idCard) || !name.equals(u.name)))
                    return env(1, "姓名或身份证号与实名信息不一致", null);
                return faceUrl(idCard, name, s(b, "mobileToken"));
            }
            case "/api/user/config/ceaseReason/save":
                ceaseReasons.add(s(b, "reasons"));
                return ok(null);
            case "/api/auth/wechat":
                if (s(b, "wechatNo").isEmpty() || s(b, "unzipCode").isEmpty() || !s(b, "fileMailbox").contains("@"))
                    return env(1, "请填写完整的微信号、解压码和邮箱", null);
                u.wechatStatus = 1;
                return ok(null);
            case "/api/auth/alipay":
                if (!s(b, "fileMailbox").contains("@")) return env(1, "请填写接收邮箱", null);
                u.alipayStatus = 1;
                return ok(null);
            case "/api/aggregation/orderInfo": {
                JsonObject d = data.getAsJsonObject("orderInfo").deepCopy();
                d.add("authProgress", new JsonPrimitive(progress(u)));
                if (!complete(u)) {
                    // Not yet authenticated: the card leads to the auth centre with the progress.
                    d.addProperty("creditStatus", 1);
                    JsonObject loan = new JsonObject();
                    loan.addProperty("loanStatus", -1);
                    d.add("loanData", loan);
                }
                return ok(d);
            }
            case "/api/personal/app/creditQuota/query":
                return ok(data.get("credit"));
            case "/api/personal/app/creditQuota/apply":
                return complete(u) ? ok(new JsonObject()) : env(1, "请先完成身份认证和基本信息", null);
            case "/api/personal/app/creditQuota/detail/query": {
                JsonArray all = data.getAsJsonArray("creditHistory"), page = new JsonArray();
                int size = Math.max(1, b.has("pageSize") ? b.get("pageSize").getAsInt() : 10);
                int from = (Math.max(1, b.has("currentPage") ? b.get("currentPage").getAsInt() : 1) - 1) * size;
                for (int i = from; i < Math.min(all.size(), from + size); i++) page.add(all.get(i));
                JsonObject d = new JsonObject();
                d.add("list", page);
                JsonObject r = ok(d);
                r.addProperty("hasNextPage", from + size < all.size());
                return r;
            }
            case "/api/loan/getWithdrawLoanList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("loans")) {
                    JsonObject l = e.getAsJsonObject().deepCopy();
                    l.remove("detail");
                    l.remove("plans");
                    l.remove("records");
                    list.add(l);
                }
                return ok(list);
            }
            case "/api/loan/getWithdrawLoan": {
                JsonObject l = loan(s(b, "userLoanUuid"));
                if (l == null) return env(1, "借款不存在", null);
                JsonObject d = l.getAsJsonObject("detail").deepCopy();
                for (String k : new String[]{"userLoanUuid", "amount", "term", "loanDate"}) d.add(k, l.get(k));
                return ok(d);
            }
            case "/api/account/repayPlanList":
            case "/api/account/repayDetail": {
                JsonObject l = loan(s(b, "loanUuid"));
                if (l == null) return env(1, "借款不存在", null);
                return ok(l.get(path.endsWith("PlanList") ? "plans" : "records"));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- state helpers

    private static User user(String mobile) {
        return users.computeIfAbsent(mobile, m -> {
            User u = new User();
            u.mobile = m;
            return u;
        });
    }

    private static JsonObject login(User u) {
        String access = "at-" + UUID.randomUUID();
        tokens.put(access, u.mobile);
        JsonObject d = new JsonObject();
        d.addProperty("accessToken", access);
        d.addProperty("refreshToken", "rt-" + UUID.randomUUID());
        d.addProperty("mobile", u.mobile);
        d.addProperty("accessTokenHst", u.hstAccess);
        d.addProperty("refreshTokenHst", u.hstRefresh);
        return ok(d);
    }

    private static JsonObject sendSms(String mobile, String scene, String graphicCode) {
        if (!mobile.matches("1\\d{10}")) return env(1, "手机号格式不正确", null);
        if (scene.equals("3") && !users.containsKey(mobile)) return env(1, "该手机号未注册", null);
        long now = System.currentTimeMillis();
        List<Long> sends = smsSends.computeIfAbsent(mobile, k -> new LinkedList<>());
        sends.removeIf(t -> now - t > SMS_WINDOW_MS);
        String pic = picCodes.get(mobile);
        boolean passed = picPassed.remove(mobile) || (pic != null && pic.equalsIgnoreCase(graphicCode.trim()));
        if (sends.size() >= SMS_FREE && !passed) return env(150008, "请输入图形验证码", new JsonPrimitive(newPicCode(mobile)));
        picCodes.remove(mobile);
        sends.add(now);
        String code = String.format("%04d", RANDOM.nextInt(10000)); // the login screen takes 4 digits
        lastSms.put(mobile, code);
        validSms.put(mobile, code);
        log("SMS " + mobile + " scene " + scene + " code " + code);
        return ok(null);
    }

    private static boolean checkSms(String mobile, String code) {
        if (code.trim().isEmpty() || !code.trim().equals(validSms.get(mobile))) return false;
        validSms.remove(mobile);
        return true;
    }

    private static String newPicCode(String mobile) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        picCodes.put(mobile, code);
        log("PICTURE " + mobile + " code " + code);
        return Base64.getEncoder().encodeToString(png(code));
    }

    /** data.json's version, offered (constraintUpdate kept) only when newer than the app's insideVersion header. */
    private static JsonObject version(Headers h) {
        JsonObject v = data.getAsJsonObject("version").deepCopy();
        String app = h.getFirst("insideVersion");
        if (app != null && v.get("insideVersion").getAsInt() <= Integer.parseInt(app.trim())) v.addProperty("constraintUpdate", 0);
        return v;
    }

    private static JsonObject faceUrl(String idCard, String name, String mobileToken) {
        String order = "face-" + UUID.randomUUID();
        faces.put(order, new String[]{idCard.toUpperCase(), name, mobileToken});
        JsonObject d = new JsonObject();
        d.addProperty("faceVerifyUrl", base() + "/h5/face?orderNo=" + order);
        return ok(d);
    }

    /** Records the face page's outcome; a passed phone-change check moves the account to the new number and ends its sessions. */
    private static void faceOutcome(String order, boolean passed) {
        if (!passed) {
            facesPassed.remove(order);
            return;
        }
        facesPassed.add(order);
        String[] change = mobileTokens.remove(faces.get(order)[2]);
        User u = change == null ? null : users.get(change[0]);
        if (u == null) return;
        tokens.values().removeIf(m -> m.equals(change[0]) || m.equals(change[1]));
        users.remove(change[1]);
        users.remove(change[0]);
        u.mobile = change[1];
        users.put(u.mobile, u);
    }

    private static void verify(User u, String idCard, String name) {
        u.idCard = idCard;
        u.name = name;
        u.idCardStatus = 1;
        u.pendingIdCard = u.pendingName = null;
        u.hstAccess = "hst-" + UUID.randomUUID();
        u.hstRefresh = "hstr-" + UUID.randomUUID();
    }

    private static User holderOf(String idCard) {
        for (User o : users.values()) if (o.idCardStatus == 1 && idCard.equalsIgnoreCase(o.idCard)) return o;
        return null;
    }

    private static JsonObject idCardData(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("name", u.name);
        d.addProperty("idCard", u.idCard);
        d.addProperty("zidCardImgurl", u.frontUrl);
        d.addProperty("fidCardImgurl", u.backUrl);
        d.addProperty("shangtangImgUrl", u.faceUrl);
        d.addProperty("accessTokenHst", u.hstAccess);
        d.addProperty("refreshTokenHst", u.hstRefresh);
        return d;
    }

    /** ID 40%, basic info 30%, contacts, WeChat and Alipay 10% each. */
    private static BigDecimal progress(User u) {
        int p = 40 * u.idCardStatus + 30 * u.baseInfoStatus + 10 * (u.contactInfoStatus + u.wechatStatus + u.alipayStatus);
        return BigDecimal.valueOf(p).divide(BigDecimal.valueOf(100), 2, RoundingMode.UNNECESSARY);
    }

    private static boolean complete(User u) {
        return u.idCardStatus == 1 && u.baseInfoStatus == 1;
    }

    private static JsonObject loan(String uuid) {
        for (JsonElement e : data.getAsJsonArray("loans"))
            if (s(e.getAsJsonObject(), "userLoanUuid").equals(uuid)) return e.getAsJsonObject();
        return null;
    }

    /** Agreements are marked read per user when logged in, else per device. */
    private static String reader(Headers h) {
        String m = tokens.get(h.getFirst("XR-AccessToken"));
        return m != null ? m : "device:" + h.getFirst("deviceId");
    }

    private static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject env(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return env(0, "成功", data);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String base() {
        return "https://api.example" + (port == 443 ? "" : ":" + port);
    }

    private static String mask(String m) {
        return m.length() < 11 ? m : m.substring(0, 3) + "****" + m.substring(m.length() - 4);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String emptyToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    private static String cut(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "...(" + s.length() + " chars)" : s;
    }

    private static Path logPath() {
        return Paths.get(System.getProperty("stub.log", "target/server.log"));
    }

    private static void log(String line) {
        try {
            Path p = logPath();
            if (p.getParent() != null) Files.createDirectories(p.getParent());
            Files.write(p, (LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- crypto (mirrors AESUtils / RSAUtils)

    private static String aesKey() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        return Base64.getEncoder().encodeToString(k);
    }

    /** AES/CBC/PKCS5Padding; the Base64 text is the 16-byte IV followed by the ciphertext. */
    private static String aes(int mode, String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec k = new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
        if (mode == Cipher.DECRYPT_MODE) {
            byte[] in = Base64.getDecoder().decode(text);
            c.init(mode, k, new IvParameterSpec(in, 0, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        }
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        c.init(mode, k, new IvParameterSpec(iv));
        byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** RSA/ECB/PKCS1Padding over the UTF-8 key text, Base64 out. */
    private static String rsa(int mode, String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        KeyFactory f = KeyFactory.getInstance("RSA");
        byte[] k = Base64.getDecoder().decode(key);
        if (mode == Cipher.DECRYPT_MODE) {
            c.init(mode, f.generatePrivate(new PKCS8EncodedKeySpec(k)));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        c.init(mode, f.generatePublic(new X509EncodedKeySpec(k)));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- picture code PNG (no AWT)

    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A grey 100x40 PNG with the digits drawn in 3x5 blocks of 5 pixels. */
    private static byte[] png(String code) {
        int w = 100, h = 40, cell = 5;
        byte[] px = new byte[w * h];
        java.util.Arrays.fill(px, (byte) 0xE8);
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int g = 0; g < 15; g++) {
                if (glyph.charAt(g) != '1') continue;
                int x0 = 8 + i * 23 + (g % 3) * cell, y0 = 7 + (g / 3) * cell;
                for (int y = y0; y < y0 + cell; y++) for (int x = x0; x < x0 + cell; x++) px[y * w + x] = 0x30;
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    z.write(px, y * w, w);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
