/*
 * Serves its routes on a JDK HttpServer once mount has registered them: each handler gets the
 * request and its whole body and returns either raw bytes or a JSON object sent as UTF-8 with HTTP
 * 200, while a null result gives an empty 404 and a thrown exception becomes a status -1 error.
 * All handlers share the static maps, so accounts, private data, backups, linkages and
 * subscriptions last for the life of the JVM and are not cleared between requests.
 */
package cloud;

import cn.com.broadlink.account.BLAccountEncryptAPI;
import cn.com.broadlink.base.BLCommonTools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the clouds' stand-in (see CloudServer): the app's own cloud. Accounts (verification codes
 * are printed to standard output, where a mail would go), the private-data store (families' did and
 * token, shares, members, gateways), users' backups, linkages and push subscriptions, all kept in
 * memory; firmware and music resources come from app-cloud.json beside this file.
 */
public final class AppCloud {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final JSONObject FILES = readFiles();
    /** account -> {userid, password, nickname, loginsession} */
    private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    /** account -> the last code sent to it */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** did -> the private data of that family, share or gateway */
    private static final Map<String, Dev> DEVS = new ConcurrentHashMap<>();
    /** userid -> mtag -> backup entry */
    private static final Map<String, Map<String, JSONObject>> BACKUPS = new ConcurrentHashMap<>();
    /** family did -> ruleid -> linkage */
    private static final Map<String, Map<String, JSONObject>> LINKAGES = new ConcurrentHashMap<>();
    /** push user -> registration; push user -> subscribed keys */
    private static final Map<String, JSONObject> PUSHERS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> SUBKEYS = new ConcurrentHashMap<>();
    /** gateway did -> its firmware version */
    private static final Map<String, String> GATEWAYS = new ConcurrentHashMap<>();

    private AppCloud() {
    }

    private interface Handler {
        Object answer(HttpExchange exchange, byte[] body) throws Exception;
    }

    /** A family, share or gateway: its token, data entries by tag, and the time (ms) of its last update. */
    private static final class Dev {
        final String token;
        final Map<String, JSONObject> data = new LinkedHashMap<>();
        long updated;

        Dev(String token) {
            this.token = token;
        }
    }

    /** The data (Base64) kept under a did and tag, null if none: for tests, where the app reads none. */
    public static String data(String did, String mtag) {
        Dev dev = DEVS.get(did);
        JSONObject entry = dev == null ? null : dev.data.get(mtag);
        return entry == null ? null : entry.getString("data");
    }

    static void mount(HttpServer server) {
        route(server, "/account/", AppCloud::account);
        route(server, "/appsync/group/opendevprivatedata/", (ex, body) -> privateData(action(ex), text(body)));
        route(server, "/appsync/group/userprivatedata", AppCloud::backup);
        route(server, "/appfront/v1/vthome/", AppCloud::push);
        route(server, "/getfwversion", (ex, body) -> versions(query(ex, "hwcode")));
        route(server, "/fw/", (ex, body) -> image(ex.getRequestURI().getPath()));
        route(server, "/device/control/opencontrol/v2/firmware", (ex, body) -> gateway(JSON.parseObject(text(body))));
        route(server, "/openresource/v1/", AppCloud::music);
    }

    private static void route(HttpServer server, String path, Handler handler) {
        server.createContext(path, exchange -> {
            Object out;
            try (InputStream in = exchange.getRequestBody()) {
                out = handler.answer(exchange, in.readAllBytes());
            } catch (Exception e) {
                out = error(-1, String.valueOf(e));
            }
            byte[] bytes = out instanceof byte[] ? (byte[]) out : out == null ? new byte[0]
                    : out.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
    }

    // ---- accounts: bodies AES-encrypted with md5(timestamp + token secret), signed with the body secret

    private static Object account(HttpExchange exchange, byte[] body) throws Exception {
        Headers headers = exchange.getRequestHeaders();
        BLAccountEncryptAPI secrets = BLAccountEncryptAPI.getInstance();
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BLCommonTools.parseStringToByte(
                BLCommonTools.md5(headers.getFirst("Timestamp") + secrets.blAccountTokenEncrypt())), "AES"));
        String text = text(cipher.doFinal(body)).replace("\0", "");
        if (!BLCommonTools.md5(text + secrets.blAccountBodyEncrypt()).equals(headers.getFirst("Token"))) {
            return error(-1005, "token check failed");
        }
        JSONObject in = JSON.parseObject(text);
        String call = exchange.getRequestURI().getPath().substring("/account/".length());
        String account = in.getString(call.equals("regist") ? "phoneOrEmail" : "account");
        JSONObject user = account == null ? null : USERS.get(account);
        JSONObject signedIn = sessionUser(headers);
        switch (call) {
            case "regcode":
            case "fastlogincode":
            case "retrievecode":
            case "modifycode":
            case "destroycode":
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(account, code);
                System.out.println("cloud: verification code for " + account + ": " + code);
                return ok();
            case "exist":
                return user == null ? error(-1008, "account not registered") : ok();
            case "login":
                return user == null || in.getString("password") == null || !in.getString("password").equals(user.getString("password"))
                        ? error(-1008, "wrong account or password") : login(user);
            case "regist":
            case "fastlogin":
            case "retrievepassword":
            case "destroy":
                String given = in.getString(call.equals("retrievepassword") ? "verifyCode" : "code");
                if (given == null || !given.equals(CODES.get(account))) {
                    return error(-1002, "wrong verification code");
                }
                CODES.remove(account);
                if (call.equals("regist") && user != null) {
                    return error(-1009, "account already registered");
                }
                if (user == null && !call.equals("fastlogin") && !call.equals("regist")) {
                    return error(-1008, "account not registered");
                }
                if (user == null) {
                    user = new JSONObject();
                    user.put("userid", hex(16));
                    user.put("password", in.getString("password"));
                    user.put("nickname", in.getString("nickname"));
                    USERS.put(account, user);
                }
                if (call.equals("retrievepassword")) {
                    user.put("password", in.getString("newPassword"));
                    user.remove("loginsession");
                } else if (call.equals("destroy")) {
                    USERS.remove(account);
                }
                return call.equals("regist") || call.equals("fastlogin") ? login(user) : ok();
            case "modifypassword":
                if (signedIn == null || !in.getString("oldPassword").equals(signedIn.getString("password"))) {
                    return error(-1008, "wrong password");
                }
                signedIn.put("password", in.getString("newPassword"));
                return ok();
            case "modifynickname":
                if (signedIn == null) {
                    return error(-1012, "not signed in");
                }
                signedIn.put("nickname", in.getString("nickname"));
                return ok();
            default:
                return error(-1, "no such call: " + call);
        }
    }

    private static JSONObject login(JSONObject user) {
        user.put("loginsession", hex(16));
        JSONObject out = ok();
        out.put("userid", user.getString("userid"));
        out.put("loginsession", user.getString("loginsession"));
        out.put("nickname", user.getString("nickname"));
        return out;
    }

    /** The user whose userid and loginsession the request's headers carry; null if none. */
    private static JSONObject sessionUser(Headers headers) {
        for (JSONObject user : USERS.values()) {
            if (user.getString("userid").equals(headers.getFirst("userid"))
                    && user.getString("loginsession") != null
                    && user.getString("loginsession").equals(headers.getFirst("loginsession"))) {
                return user;
            }
        }
        return null;
    }

    // ---- private data: add hands a new did and token to an item without a did

    private static synchronized JSONObject privateData(String action, String body) {
        JSONArray out = new JSONArray();
        if (action.equals("query")) {
            for (Object o : JSON.parseObject(body).getJSONArray("devList")) {
                JSONObject item = (JSONObject) o;
                Dev dev = dev(item.getString("did"), item.getString("token"));
                if (dev == null) {
                    return error(-4004, "did or token not found");
                }
                Object tags = item.get("mtagList");
                JSONArray list = new JSONArray();
                for (JSONObject entry : dev.data.values()) {
                    if ("*".equals(tags) || ((List<?>) tags).contains(entry.getString("mtag"))) {
                        list.add(entry);
                    }
                }
                out.add(json("did", item.getString("did"), "devversion", String.valueOf(dev.updated), "dataList", list));
            }
            return json("status", 0, "data", out);
        }
        for (Object o : JSON.parseArray(body)) {
            JSONObject item = (JSONObject) o;
            String did = item.getString("did");
            if (did == null || did.matches("0*")) {
                did = hex(16);
                item.put("token", hex(16));
                DEVS.put(did, new Dev(item.getString("token")));
            }
            Dev dev = DEVS.computeIfAbsent(did, k -> new Dev(item.getString("token")));
            if (!dev.token.equals(item.getString("token"))) {
                return error(-4004, "did or token not found");
            }
            JSONArray gateways = item.getJSONArray("vtsubtoken");
            for (int i = 0; gateways != null && i < gateways.size(); i++) {
                DEVS.putIfAbsent(gateways.getJSONObject(i).getString("did"), new Dev(gateways.getJSONObject(i).getString("token")));
            }
            dev.updated = System.currentTimeMillis();
            if (action.equals("del")) {
                dev.data.keySet().removeAll(item.getJSONArray("mtagList").toJavaList(String.class));
            } else {
                for (Object entry : item.getJSONArray("dataList")) {
                    ((JSONObject) entry).put("updateTime", String.valueOf(dev.updated));
                    dev.data.put(((JSONObject) entry).getString("mtag"), (JSONObject) entry);
                }
            }
            out.add(json("did", did, "token", dev.token, "devVersion", String.valueOf(dev.updated)));
        }
        return json("status", 0, "data", out);
    }

    /** The stored did if the token is its own, else null. */
    private static Dev dev(String did, String token) {
        Dev dev = did == null ? null : DEVS.get(did);
        return dev != null && dev.token.equals(token) ? dev : null;
    }

    // ---- the signed-in user's backup, by tag

    private static Object backup(HttpExchange exchange, byte[] body) {
        JSONObject user = sessionUser(exchange.getRequestHeaders());
        if (user == null) {
            return error(-1012, "not signed in");
        }
        Map<String, JSONObject> kept = BACKUPS.computeIfAbsent(user.getString("userid"), k -> new ConcurrentHashMap<>());
        JSONObject in = JSON.parseObject(text(body));
        if (action(exchange).equals("upsert")) {
            in.put("updatetime", chinaTime());
            kept.put(in.getString("mtag"), in);
            return ok();
        }
        JSONArray out = new JSONArray();
        for (Object tag : in.getJSONArray("mtagList")) {
            if (kept.containsKey(tag)) {
                out.add(kept.get(tag));
            }
        }
        return json("status", 0, "data", out);
    }

    // ---- push registration, subscriptions, history; a family's linkages

    private static synchronized Object push(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getPath();
        String action = action(exchange);
        String text = text(body);
        if (path.endsWith("/registerforremotenotify")) {
            for (Object o : JSON.parseArray(text)) {
                PUSHERS.put(((JSONObject) o).getString("userid"), (JSONObject) o);
            }
            return ok();
        }
        if (path.endsWith("/notifypush/query")) {
            // No device event reaches this stand-in, so it has pushed no message.
            return json("status", 0, "data", new JSONArray());
        }
        if (path.endsWith("/pusher/subkey")) {
            if (action.equals("query")) {
                JSONArray out = new JSONArray();
                for (String key : SUBKEYS.getOrDefault(JSON.parseObject(text).getString("userid"), Set.of())) {
                    out.add(json("subkey", key));
                }
                return json("status", 0, "subList", out);
            }
            for (Object o : JSON.parseArray(text)) {
                JSONObject item = (JSONObject) o;
                if (!PUSHERS.containsKey(item.getString("userid"))) {
                    return error(-1, "push user not registered");
                }
                Set<String> keys = SUBKEYS.computeIfAbsent(item.getString("userid"), k -> ConcurrentHashMap.newKeySet());
                if (action.equals("add")) {
                    keys.add(item.getString("subkey"));
                } else {
                    keys.remove(item.getString("subkey"));
                }
            }
            return ok();
        }
        JSONObject in = JSON.parseObject(text);
        JSONObject family = in.getJSONObject("familyvt");
        if (family == null || dev(family.getString("did"), family.getString("token")) == null) {
            return error(-4004, "family not found");
        }
        Map<String, JSONObject> rules = LINKAGES.computeIfAbsent(family.getString("did"), k -> new LinkedHashMap<>());
        JSONArray linkages = in.getJSONArray("linkages");
        for (int i = 0; linkages != null && i < linkages.size(); i++) {
            JSONObject rule = linkages.getJSONObject(i);
            if (action.equals("del")) {
                rules.remove(rule.getString("ruleid"));
            } else if (action.equals("add")) {
                if (rule.getString("ruleid") == null || rule.getString("ruleid").isEmpty()) {
                    rule.put("ruleid", hex(16));
                }
                rules.put(rule.getString("ruleid"), rule);
            }
        }
        return json("status", 0, "linkages", action.equals("query") ? new ArrayList<>(rules.values()) : linkages);
    }

    // ---- firmware and music from app-cloud.json

    /** The versions of a hardware code (or "gateway"), each with its download path and SHA-512. */
    private static Object versions(String hw) throws Exception {
        JSONArray list = FILES.getJSONObject("firmware").getJSONArray(hw);
        if (list == null) {
            return error(-46003, "no firmware for " + hw);
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject fw = list.getJSONObject(i);
            byte[] sha = MessageDigest.getInstance("SHA-512").digest(fw.getString("image").getBytes(StandardCharsets.UTF_8));
            out.add(json("version", fw.getString("version"), "url", "/fw/" + hw + "/" + fw.getString("version") + ".bin",
                    "hash512", String.format("%0128x", new java.math.BigInteger(1, sha)), "changelog", fw.get("changelog")));
        }
        return json(hw, json("versions", out));
    }

    /** A firmware image by its path /fw/<hardware>/<version>.bin; null (404) if there is none. */
    private static byte[] image(String path) {
        String[] parts = path.split("/");
        JSONArray list = parts.length == 4 ? FILES.getJSONObject("firmware").getJSONArray(parts[2]) : null;
        for (int i = 0; list != null && i < list.size(); i++) {
            if ((list.getJSONObject(i).getString("version") + ".bin").equals(parts[3])) {
                return list.getJSONObject(i).getString("image").getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * The gateway's firmware directive: a gateway the cloud knows (its did was uploaded) reports its
     * version and the newest one; an upgrade to a listed firmware (a URL ending in its path) takes
     * that version.
     */
    private static Object gateway(JSONObject in) throws Exception {
        JSONObject directive = in.getJSONObject("directive");
        String did = directive.getJSONObject("endpoint").getString("endpointId");
        if (!DEVS.containsKey(did)) {
            return error(-3, "device offline");
        }
        JSONArray versions = ((JSONObject) versions("gateway")).getJSONObject("gateway").getJSONArray("versions");
        String current = GATEWAYS.computeIfAbsent(did, k -> versions.getJSONObject(0).getString("version"));
        if ("OTAUpgrade".equals(directive.getJSONObject("header").getString("name"))) {
            String url = directive.getJSONObject("payload").getString("url");
            for (int i = 0; i < versions.size(); i++) {
                if (url != null && url.endsWith(versions.getJSONObject(i).getString("url"))) {
                    GATEWAYS.put(did, versions.getJSONObject(i).getString("version"));
                    return ok();
                }
            }
            return error(-1, "no firmware at " + url);
        }
        JSONObject newest = versions.getJSONObject(versions.size() - 1);
        JSONObject payload = json("status", 0, "version", current,
                "serverversion", json("version", newest.getString("version"), "url", newest.getString("url")));
        return json("status", 0, "event", json("payload", payload));
    }

    /** The music styles (without the files), or a file by its path. */
    private static Object music(HttpExchange exchange, byte[] body) {
        JSONArray styles = FILES.getJSONArray("music");
        String file = query(exchange, "filepath");
        JSONArray out = new JSONArray();
        for (int i = 0; i < styles.size(); i++) {
            JSONObject style = (JSONObject) styles.getJSONObject(i).clone();
            JSONArray tracks = new JSONArray();
            for (Object o : style.getJSONArray("musiclist")) {
                JSONObject track = (JSONObject) ((JSONObject) o).clone();
                if (track.getString("path").equals(file)) {
                    return track.getString("content").getBytes(StandardCharsets.UTF_8);
                }
                track.remove("content");
                tracks.add(track);
            }
            style.put("musiclist", tracks);
            out.add(style);
        }
        if (file != null) {
            return null;
        }
        boolean music = "music".equals(JSON.parseObject(text(body)).getString("mtag"));
        return json("status", 0, "data", json("music", music ? out : new JSONArray()));
    }

    // ---- helpers

    private static JSONObject readFiles() {
        try (InputStream in = AppCloud.class.getResourceAsStream("app-cloud.json")) {
            return JSON.parseObject(text(in.readAllBytes()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String action(HttpExchange exchange) {
        String action = query(exchange, "action");
        return action == null ? "" : action;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new java.math.BigInteger(1, b));
    }

    /** Now as the app reads a backup's time: UTC+8. */
    private static String chinaTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static JSONObject ok() {
        return json("status", 0);
    }

    private static JSONObject error(int status, String msg) {
        return json("status", status, "error", status, "msg", msg);
    }
}
