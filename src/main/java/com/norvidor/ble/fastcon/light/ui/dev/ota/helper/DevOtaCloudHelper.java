/*
 * Queries the current server for the newest firmware for a device and downloads a chosen firmware
 * package to a local file. getDevOtaVersion builds a query URL from the device's dotted version
 * string and returns the highest listed version as an OtaVersionBean inside an OtaVersionResult.
 * downloadOtaZip takes such a bean, requests its URL with the bean's two hash values as headers,
 * and streams the body to a path derived from the given id. Both read the host from ServerHelper's
 * current server at call time and report failure through negative status codes with a
 * network-error message.
 */
package com.norvidor.ble.fastcon.light.ui.dev.ota.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpDownloadUtil;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtilsV2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

public class DevOtaCloudHelper {
    /**
     * The placeholders take, in order, the host, the device type, then the first, second, combined
     * third and fourth, and again the first version field, as filled in by getDevOtaVersion.
     */
    public static final String URL_GET_VERSION = "https://app-service-%s/getfwversion?devicetype=%s&hwcode=%s&vendorid=%s&ability=%s&appplatform=%s";
    /**
     * The host is followed directly by the bean's url, with no separator inserted between them.
     */
    public static final String URL_DOWNLOAD = "https://app-service-%s%s";

    /**
     * A version with fewer than five dot-separated fields, or with a non-numeric field, throws
     * before the try block, so that exception reaches the caller instead of becoming a status.
     */
    public static OtaVersionResult getDevOtaVersion(DeviceInfo deviceInfo) {
        OtaVersionResult result = new OtaVersionResult();
        ServerInfo server = ServerHelper.getInstance().getCurrent();
        String[] versions = deviceInfo.version.split("\\.");
        int a = Integer.parseInt(versions[0]);
        int b = Integer.parseInt(versions[1]);
        // c is a long so that shifting it by 32 keeps its bits, since an int shifted by 32 would
        // come back unchanged; for example fields 1 and 5 give an ability of 4294967296 + 5 =
        // 4294967301.
        long c = Integer.parseInt(versions[2]);
        int d = Integer.parseInt(versions[3]);
        // the fifth field must be numeric as well, its value is not used
        Integer.parseInt(versions[4]);
        String url = String.format(Locale.ENGLISH, URL_GET_VERSION, server.host, String.valueOf(deviceInfo.getType()), String.valueOf(a), String.valueOf(b), String.valueOf((c << 32) + d), String.valueOf(a));
        Response response = EOkHttpUtilsV2.getInstance().get(url, 10000, null, null);
        if (null != response && response.body() != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(response.body().string());
                // A top-level status key means the server answered with an error or notice, which
                // is copied and leaves data null.
                if (jsonObject.containsKey("status")) {
                    result.status = jsonObject.getInteger("status");
                    result.msg = jsonObject.getString("msg");
                } else {
                    JSONObject sub = jsonObject.getJSONObject(String.valueOf(a));
                    JSONArray jsonArray = sub.getJSONArray("versions");
                    // The TreeMap orders entries by numeric version; a duplicate version replaces
                    // the earlier entry, and a non-numeric version throws and ends in status -2.
                    Map<Integer, OtaVersionBean> sortedMap = new TreeMap<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        OtaVersionBean versionBean = jsonArray.getObject(i, OtaVersionBean.class);
                        sortedMap.put(Integer.valueOf(versionBean.version), versionBean);
                    }
                    // the highest version is the last entry of the sorted map
                    OtaVersionBean[] array = sortedMap.values().toArray(new OtaVersionBean[0]);
                    // An empty versions list makes this index -1 and throws, which also ends in
                    // status -2.
                    result.data = array[array.length - 1];
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result.status = -2;
                result.msg = EAppUtils.getString(R.string.ota_fail_network_error);
            }
        } else {
            // Status -1 means no response or no body came back.
            result.status = -1;
            result.msg = EAppUtils.getString(R.string.ota_fail_network_error);
        }
        return result;
    }

    /**
     * Status is -3 when no response comes back, -2 when the download utility reports an exception,
     * and -1 when writing the file fails; otherwise it is left untouched here.
     */
    public static BaseResult downloadOtaZip(OtaVersionBean otaVersionBean, int pId) {
        BaseResult result = new BaseResult();
        ServerInfo server = ServerHelper.getInstance().getCurrent();
        HashMap<String, String> head = new HashMap<>();
        head.put("hashsign", otaVersionBean.hashsign);
        head.put("hash512", otaVersionBean.hash512);
        String url = String.format(Locale.ENGLISH, URL_DOWNLOAD, server.host, otaVersionBean.url);
        Response response = EOkHttpDownloadUtil.downloadFile(url, head, new EOkHttpDownloadUtil.ProgressListener() {
            private int mDownloadProgress = 0;

            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                ELogUtils.i("dev_ota", "currentBytes==" + currentBytes + "==contentLength==" + contentLength + "==done==" + done);
                // Percentage of bytes received, for example 512 of 2048 bytes gives 25.
                int progress = (int) (currentBytes * 100 / contentLength);
                //避免重复上报信息
                if (mDownloadProgress != progress) {
                    mDownloadProgress = progress;
                }
                if (done) {
                    ELogUtils.i("dev_ota", "Download complete");
                }
            }

            @Override
            public void onException() {
                ELogUtils.e("dev_ota", "Download onException");
                // result is shared with the enclosing method, so this status is replaced by -3 if
                // no response is returned.
                result.status = -2;
                result.msg = EAppUtils.getString(R.string.ota_fail_network_error);
            }
        });
        if (null != response && response.body() != null) {
            FileOutputStream fos = null;
            try {
                InputStream is = response.body().byteStream();
                String parent = DevOtaHelper.getOtaZipFilePath(String.valueOf(pId));
                // Opening the stream this way replaces any existing file at the path for this pId.
                fos = new FileOutputStream(parent);
                byte[] buff = new byte[2048];
                int len;
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                result.status = -1;
                result.msg = EAppUtils.getString(R.string.ota_fail_network_error);
            } finally {
                response.close();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            result.status = -3;
            result.msg = EAppUtils.getString(R.string.ota_fail_network_error);
        }
        return result;
    }


    /**
     * data stays null unless the server listed versions and one was picked.
     */
    public static class OtaVersionResult extends BaseResult {
        public OtaVersionBean data;
    }

    public static class OtaVersionBean {
        public int upgradeflag;
        /**
         * Must parse as an integer, because getDevOtaVersion sorts the versions by this value.
         */
        public String version;
        public String hash512;
        public String hashsign;
        public String url;
        public String date;
        public ChangelogBean changelog;

        public static class ChangelogBean {
            public String cn;
            public String en;
        }
    }
}
