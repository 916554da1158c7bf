package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the clouds' stand-in (see CloudServer): the camera cloud. Camera accounts log in by the
 * app's uid; a pairing token handed to the app is bound by the camera that scans it
 * ({@code POST /v1/device/bind}: token, sn, name, p2p and its properties as JSON in "iot"); the
 * account's list holds the cameras bound to it, each with its properties (the info fields the camera
 * gave, such as dnm, and the settings written since), which the open API reads and writes.
 */
final class CameraCloud {

    private static final AtomicInteger SEQ = new AtomicInteger(1000);
    /** Accounts by uid; sessions by user token; pairing tokens to the account's uid. */
    private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> PAIRING = new ConcurrentHashMap<>();
    /** Cameras by uid, and each camera's properties by upper-case serial number. */
    private static final Map<String, List<JSONObject>> CAMERAS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> PROPS = new ConcurrentHashMap<>();

    private CameraCloud() {
    }

    static void mount(HttpServer server) {
        for (String path : new String[]{"/fenrofen/app/login/sdk", "/v2/app/config/pf/init", "/v1/app/token/get",
                "/v1/device/bind", "/ppstrongs/getOwnerDeviceByUserID.action", "/v1/app/device/delete",
                "/v1/app/user/logout", "/openapi/device/config", "/openapi/device/status"}) {
            server.createContext(path, ex -> reply(ex, answer(ex.getRequestURI().getPath(), params(ex), ex)));
        }
    }

    private static synchronized String answer(String path, Map<String, String> in, HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (path.equals("/fenrofen/app/login/sdk")) {
            JSONObject user = USERS.computeIfAbsent(in.get("uid"), uid -> new JSONObject()
                    .fluentPut("userID", SEQ.incrementAndGet()).fluentPut("userAccount", uid).fluentPut("uid", uid));
            String token = UUID.randomUUID().toString();
            SESSIONS.put(token, user);
            return result(new JSONObject().fluentPutAll(user).fluentPut("userToken", token).fluentPut("apiServer", "http://" + host)
                    .fluentPut("iot", new JSONObject().fluentPut("clientId", "c" + user.get("userID")).fluentPut("iotToken", token)));
        } else if (path.equals("/v1/device/bind")) {
            String uid = PAIRING.remove(String.valueOf(in.get("token")));
            if (uid == null) {
                return error(404, "unknown token");
            }
            JSONObject camera = new JSONObject().fluentPut("deviceID", String.valueOf(SEQ.incrementAndGet()))
                    .fluentPut("snNum", in.get("sn")).fluentPut("deviceName", in.get("name")).fluentPut("deviceP2P", in.get("p2p"));
            CAMERAS.computeIfAbsent(uid, k -> new ArrayList<>()).add(camera);
            PROPS.put(in.get("sn").toUpperCase(), in.containsKey("iot") ? JSON.parseObject(in.get("iot")) : new JSONObject());
            return result(camera);
        } else if (path.startsWith("/openapi/")) {
            String uid = USERS.values().stream().filter(u -> ("a" + u.get("userID")).equals(in.get("accessid")))
                    .map(u -> u.getString("uid")).findFirst().orElse("");
            String sn = String.valueOf(in.get("deviceid"));
            boolean bound = CAMERAS.getOrDefault(uid, new ArrayList<>()).stream().anyMatch(c -> c.getString("snNum").equalsIgnoreCase(sn));
            if (path.endsWith("/status")) {
                return new JSONObject().fluentPut("deviceid", sn).fluentPut("status", bound ? "online" : "offline").toJSONString();
            } else if (!bound) {
                return error(404, "device not found");
            }
            JSONObject asked = JSON.parseObject(new String(Base64.getDecoder().decode(in.get("params")), StandardCharsets.UTF_8));
            JSONObject props = PROPS.get(sn);
            if ("set".equals(in.get("action"))) {
                props.putAll(asked.getJSONObject("values"));
                return new JSONObject().fluentPut("iot", asked.getJSONObject("values")).toJSONString();
            }
            JSONArray keys = asked.getJSONArray("keys");
            JSONObject out = new JSONObject();
            for (Map.Entry<String, Object> prop : props.entrySet()) {
                if (keys == null || keys.isEmpty() || keys.contains(prop.getKey())) {
                    out.put(prop.getKey(), prop.getValue());
                }
            }
            return new JSONObject().fluentPut("iot", out).toJSONString();
        }
        JSONObject user = SESSIONS.get(String.valueOf(ex.getRequestHeaders().getFirst("userToken")));
        if (user == null) {
            return error(403, "not logged in");
        }
        String uid = user.getString("uid");
        List<JSONObject> cameras = CAMERAS.computeIfAbsent(uid, k -> new ArrayList<>());
        switch (path) {
            case "/v2/app/config/pf/init":
                return result(new JSONObject().fluentPut("openApiServer", "http://" + host).fluentPut("accessId", "a" + user.get("userID"))
                        .fluentPut("accessKey", UUID.randomUUID().toString()).fluentPut("mqttHost", host.replaceFirst(":.*", ""))
                        .fluentPut("mqttPort", host.replaceFirst(".*:", "")).fluentPut("mqttSignature", UUID.randomUUID().toString()));
            case "/v1/app/token/get":
                String token = UUID.randomUUID().toString();
                PAIRING.put(token, uid);
                return result(new JSONObject().fluentPut("token", token).fluentPut("validTime", 600).fluentPut("type", 1));
            case "/ppstrongs/getOwnerDeviceByUserID.action":
                List<JSONObject> ipcs = new ArrayList<>();
                for (JSONObject camera : cameras) {
                    ipcs.add(new JSONObject().fluentPutAll(PROPS.get(camera.getString("snNum").toUpperCase())).fluentPutAll(camera));
                }
                return result(new JSONObject().fluentPut("ipcs", ipcs));
            case "/v1/app/device/delete":
                return cameras.removeIf(c -> c.getString("deviceID").equals(in.get("deviceID"))) ? result(new JSONObject())
                        : error(404, "device not found");
            default:
                SESSIONS.values().remove(user);
                return result(new JSONObject());
        }
    }

    private static String result(Object result) {
        return new JSONObject().fluentPut("result", result).toJSONString();
    }

    private static String error(int id, String reason) {
        return new JSONObject().fluentPut("errid", id).fluentPut("reason", reason).toJSONString();
    }

    /** The query's and the form body's parameters. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return out;
    }

    static void reply(HttpExchange ex, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
