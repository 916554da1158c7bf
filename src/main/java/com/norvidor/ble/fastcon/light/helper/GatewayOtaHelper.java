/*
 * Asks a cloud control service which firmware version is available for one gateway device, and
 * tells the service to upgrade that device from a given firmware URL. Every request method reads
 * the current server from ServerHelper and builds the endpoint address from it. It then serializes
 * a nested QueryBean or UpgradeBean into a JSON directive with fastjson and posts it through
 * EOkHttpUtils. The blocking methods return an OtaVersionBean or a status text, and the async
 * methods hand the same kind of result to a SimpleCallback. Replies are judged first by their
 * top-level "status", where 0 means success, and query replies are then read from event.payload.
 * The only state is the lazily created single instance.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.bean.OtaVersionBean;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class GatewayOtaHelper {

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * object.
     */
    private static volatile GatewayOtaHelper instance;
    /**
     * Shared by query and upgrade requests; the license is appended as the query value with no
     * encoding, so it must already be usable in a URL.
     */
    private static final String URL_OTA = "/device/control/opencontrol/v2/firmware?license=";

    /**
     * Double-checked creation: the outer null test avoids locking once the instance exists, and
     * the inner test stops two threads that both saw null from building two instances.
     */
    public static GatewayOtaHelper getInstance() {
        if (null == instance) {
            synchronized (DataUploadHelper.class) {
                if (null == instance) {
                    instance = new GatewayOtaHelper();
                }
            }
        }
        return instance;
    }

    private GatewayOtaHelper() {

    }

    public void init() {
    }

    /**
     * Blocks the caller until EOkHttpUtils.postJson returns. Every path returns a filled bean, so
     * the result is never null.
     */
    public OtaVersionBean query(DeviceInfo deviceInfo) {

        OtaVersionBean bean = new OtaVersionBean();

        ServerInfo info = ServerHelper.getInstance().getCurrent();
        // The server host is placed directly after the "app-service-" prefix, then the firmware
        // path, then the license as the query value.
        String url = String.format("https://app-service-%s%s%s", info.host, URL_OTA, info.license);

        try {
            String json = EOkHttpUtils.getInstance().postJson(url, JSON.toJSONString(new QueryBean(deviceInfo)));
            if (json != null) {
                JSONObject jsonObject = JSON.parseObject(json);
                if (jsonObject != null) {
                    // fastjson's getIntValue yields 0 when "status" is missing, so a reply without
                    // it is treated as success.
                    int msgStatus = jsonObject.getIntValue("status");
                    // A nonzero top-level status becomes both state and message, and version stays
                    // unset.
                    if (msgStatus != 0) {
                        bean.msg = "error code from server: " + msgStatus;
                        bean.state = msgStatus;
                        return bean;
                    }

                    JSONObject event = jsonObject.getJSONObject("event");
                    if (event != null) {
                        JSONObject payload = event.getJSONObject("payload");
                        if (payload != null) {
                            bean.msg = payload.getString("message");
                            bean.version = payload.getString("version");
                            // Example: a payload of {"version":"1.2","message":"ok"} gives state 0
                            // and version "1.2"; an empty or missing version instead copies the
                            // payload's own status into state.
                            if (!TextUtils.isEmpty(bean.version)) {
                                bean.state = 0;
                            } else {
                                bean.state = payload.getInteger("status");
                            }
                            return bean;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on any exception, a null reply, a failed parse or a reply with no event or
        // payload object.
        bean.msg = "server not data return";
        bean.state = -9000;
        return bean;
    }

    /**
     * Same request as query, but the result goes to the callback. The callback is not invoked when
     * the reply parses to null or lacks event or payload, or when building the request throws.
     */
    public void queryAsync(DeviceInfo deviceInfo, SimpleCallback<OtaVersionBean> callback) {

        ServerInfo info = ServerHelper.getInstance().getCurrent();
        String url = String.format("https://app-service-%s%s%s", info.host, URL_OTA, info.license);

        try {
            EOkHttpUtils.getInstance().postJsonAsync(url, JSON.toJSONString(new QueryBean(deviceInfo)), new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    if (callback != null) {
                        // The body can be read only once, so it is converted to a string here and
                        // then parsed.
                        String json = response.body().string();
                        if (json != null) {
                            JSONObject jsonObject = JSON.parseObject(json);
                            if (jsonObject != null) {
                                int msgStatus = jsonObject.getIntValue("status");
                                // The top-level message is used only for a nonzero status, and it
                                // is prefixed with "server: ".
                                String msgMessage = jsonObject.getString("message");
                                if (msgStatus != 0) {
                                    callback.onCallback(new OtaVersionBean(msgStatus, "server: " + msgMessage));
                                    return;
                                }

                                JSONObject event = jsonObject.getJSONObject("event");
                                if (event != null) {
                                    JSONObject payload = event.getJSONObject("payload");
                                    if (payload != null) {
                                        // A missing payload status also reads as 0, so such a
                                        // payload takes the success branch.
                                        int status = payload.getIntValue("status");
                                        String message = payload.getString("message");
                                        if (status != 0) {
                                            callback.onCallback(new OtaVersionBean(status, "server: " + message));
                                        } else {
                                            // The payload is re-parsed into OtaVersionBean, so the
                                            // bean's fields are filled from the payload keys whose
                                            // names match.
                                            OtaVersionBean bean = JSON.parseObject(payload.toString(), OtaVersionBean.class);
                                            callback.onCallback(bean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if (callback != null) {
                        // A transport failure gives state -1, unlike the -9000 used by the
                        // blocking query.
                        callback.onCallback(new OtaVersionBean(-1, "server not data return"));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "success" when the reply's status is 0 or absent. A nonzero status, a null reply or
     * a thrown exception gives a failure text.
     */
    public String upgrade(DeviceInfo deviceInfo, String url) {

        ServerInfo info = ServerHelper.getInstance().getCurrent();
        // Posts to the same endpoint as query; the server tells the two requests apart by the
        // header name, "OTAUpgrade" versus "QueryVersion".
        String serverUrl = String.format("https://app-service-%s%s%s", info.host, URL_OTA, info.license);

        try {
            // The url argument is the firmware location, and it is sent inside the directive
            // payload.
            String json = EOkHttpUtils.getInstance().postJson(serverUrl, JSON.toJSONString(new UpgradeBean(deviceInfo, url)));
            if (json != null) {
                JSONObject jsonObject = JSON.parseObject(json);
                if (jsonObject != null) {
                    int msgStatus = jsonObject.getIntValue("status");
                    if (msgStatus != 0) {
                        return "error code from server: " + msgStatus;
                    }
                    return "success";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "server not data return";
    }

    /**
     * Async form of upgrade that passes the same three result texts to the callback. It gives no
     * callback when the reply parses to null.
     */
    public void upgradeAsync(DeviceInfo deviceInfo, String url, SimpleCallback<String> callback) {

        ServerInfo info = ServerHelper.getInstance().getCurrent();
        String serverUrl = String.format("https://app-service-%s%s%s", info.host, URL_OTA, info.license);

        try {
            EOkHttpUtils.getInstance().postJsonAsync(serverUrl, JSON.toJSONString(new UpgradeBean(deviceInfo, url)), new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    if (callback != null) {
                        String json = response.body().string();
                        if (json != null) {
                            JSONObject jsonObject = JSON.parseObject(json);
                            if (jsonObject != null) {
                                int msgStatus = jsonObject.getIntValue("status");
                                if (msgStatus != 0) {
                                    callback.onCallback("error code from server: " + msgStatus);
                                } else {
                                    callback.onCallback("success");
                                }
                            }
                        }
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if (callback != null) {
                        callback.onCallback("server not data return");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fastjson serializes these public fields as
     * {"directive":{"endpoint":…,"header":…,"payload":…}}. The field names are the wire keys, so
     * renaming any of them changes the request.
     */
    public static class QueryBean {
        public DirectiveBean directive;

        public QueryBean(DeviceInfo deviceInfo) {
            directive = new DirectiveBean(deviceInfo);
        }

        public static class DirectiveBean {
            public EndpointBean endpoint;
            public HeaderBean header;
            public PayloadBean payload;

            public static class EndpointBean {
                public DevicePairedInfoBean devicePairedInfo;
                public String endpointId;

                public static class DevicePairedInfoBean {
                    public String mac;
                    public String did;
                    public String pid;
                    public String cookie;

                    public DevicePairedInfoBean(DeviceInfo deviceInfo) {
                        // The gateway did from BLEControlHelper is also used as the endpointId.
                        did = BLEControlHelper.getGatewayDid(deviceInfo);
                        pid = EAppUtils.type2Pid(deviceInfo.getType());
                        mac = deviceInfo.mac;

                        // The cookie is JSON of the form {"device":{aeskey, id 1, did, mac, pid,
                        // devtype}}, with the device token as aeskey.
                        JSONObject cookieObj = new JSONObject();
                        JSONObject deviceObj = new JSONObject();
                        deviceObj.put("aeskey", deviceInfo.token);
                        deviceObj.put("id", 1);
                        deviceObj.put("did", did);
                        deviceObj.put("mac", mac);
                        deviceObj.put("pid", pid);
                        deviceObj.put("devtype", deviceInfo.getType());
                        cookieObj.put("device", deviceObj);
                        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
                        // getBytes uses the platform default charset.
                        cookie = Base64.encodeToString(cookieObj.toString().getBytes(), Base64.NO_WRAP);
                    }
                }

                public EndpointBean(DeviceInfo deviceInfo) {
                    devicePairedInfo = new DevicePairedInfoBean(deviceInfo);
                    endpointId = BLEControlHelper.getGatewayDid(deviceInfo);
                }
            }

            public static class HeaderBean {
                public String messageId;
                /**
                 * Fixed header values, sent with every query.
                 */
                public String interfaceVersion = "2";
                public String name = "QueryVersion";
                public String namespace = "DNA.ManagerControl";

                public HeaderBean() {
                    // The id is in whole seconds since the epoch, so two queries made in the same
                    // second share the same messageId.
                    messageId = "gateway_ota_query_" + System.currentTimeMillis() / 1000;
                }
            }

            public static class PayloadBean {
                public Boolean getServerVersion = true;
            }

            public DirectiveBean(DeviceInfo deviceInfo) {
                endpoint = new EndpointBean(deviceInfo);
                header = new HeaderBean();
                payload = new PayloadBean();
            }
        }
    }

    /**
     * Upgrade request body with the same directive layout as QueryBean, carrying a firmware URL
     * payload and an "OTAUpgrade" header.
     */
    public static class UpgradeBean {
        public DirectiveBean directive;

        public static class DirectiveBean {
            public EndpointBean endpoint;
            public PayloadBean payload;
            public HeaderBean header;

            public static class EndpointBean {
                public DevicePairedInfoBean devicePairedInfo;
                public String endpointId;
                /**
                 * Unlike QueryBean, the endpoint also carries this plain did/pid object next to
                 * the Base64 cookie string inside devicePairedInfo.
                 */
                public CookieBean cookie;

                public static class DevicePairedInfoBean {
                    public String did;
                    public String pid;
                    public String mac;
                    public String cookie;

                    public DevicePairedInfoBean(DeviceInfo deviceInfo) {
                        did = BLEControlHelper.getGatewayDid(deviceInfo);
                        pid = EAppUtils.type2Pid(deviceInfo.getType());
                        mac = deviceInfo.mac;

                        JSONObject cookieObj = new JSONObject();
                        JSONObject deviceObj = new JSONObject();
                        deviceObj.put("aeskey", deviceInfo.token);
                        deviceObj.put("id", 1);
                        deviceObj.put("did", did);
                        deviceObj.put("mac", mac);
                        deviceObj.put("pid", pid);
                        deviceObj.put("devtype", deviceInfo.getType());
                        cookieObj.put("device", deviceObj);
                        // Built exactly as in QueryBean's DevicePairedInfoBean, so both requests
                        // send the same cookie for one device.
                        cookie = Base64.encodeToString(cookieObj.toString().getBytes(), Base64.NO_WRAP);
                    }
                }

                public static class CookieBean {
                    public String did;
                    public String pid;

                    public CookieBean(DeviceInfo deviceInfo) {
                        did = BLEControlHelper.getGatewayDid(deviceInfo);
                        pid = EAppUtils.type2Pid(deviceInfo.getType());
                    }
                }

                public EndpointBean(DeviceInfo deviceInfo) {
                    devicePairedInfo = new DevicePairedInfoBean(deviceInfo);
                    endpointId = BLEControlHelper.getGatewayDid(deviceInfo);
                    cookie = new CookieBean(deviceInfo);
                }
            }

            public static class PayloadBean {
                /**
                 * The type is always "FIRMWARE". A null url is left out of the JSON, because
                 * fastjson skips null fields by default.
                 */
                public String type = "FIRMWARE";
                public String url;

                public PayloadBean(String url) {
                    this.url = url;
                }
            }

            public static class HeaderBean {
                public String messageId;
                public String interfaceVersion = "2";
                public String name = "OTAUpgrade";
                public String namespace = "DNA.ManagerControl";

                public HeaderBean() {
                    // Whole seconds since the epoch, with an upgrade-specific prefix.
                    messageId = "gateway_ota_upgrade_" + System.currentTimeMillis() / 1000;
                }
            }

            /**
             * Each upgrade request builds all three parts fresh, including a new messageId.
             */
            public DirectiveBean(DeviceInfo deviceInfo, String url) {
                endpoint = new EndpointBean(deviceInfo);
                payload = new PayloadBean(url);
                header = new HeaderBean();
            }
        }

        public UpgradeBean(DeviceInfo deviceInfo, String url) {
            directive = new DirectiveBean(deviceInfo, url);
        }
    }
}
