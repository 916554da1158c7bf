/*
 * Moves family share data through the cloud private-data service. upload and uploadTemp post data
 * synchronously to a temporary or a permanent store, and genQrString turns a did and token into a
 * share QR string. pullFamilyPrivateData reads the data back either from the cloud named in such a
 * string or with the cached gateway credentials. The nested classes are JSON beans that fastjson
 * writes and reads by their public field names.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyMemberBean;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.TempInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtilsV2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CloudShareHelper {

    /**
     * The two upload templates add the app-service- prefix to the host themselves. The download
     * template does not, because its host is the cloud parameter, which genQrString already writes
     * with that prefix.
     */
    private static String URL_PREFIX_UPLOAD = "https://app-service-%s/appsync/group/opendevprivatedata/tmpprivatedata?action=add&dataver=v1";
    private static String URL_PREFIX_UPLOAD_FOREVER = "https://app-service-%s/appsync/group/opendevprivatedata/privatedata?action=add&dataver=v1";
    private static String URL_PREFIX_DOWNLOAD = "https://%s/appsync/group/opendevprivatedata/tmpprivatedata?action=query&dataver=v1";

    private CloudShareHelper() {
    }

    /**
     * Did D, token T and host H give cloud=app-service-H&did=D&token=T, with &forever=1 appended
     * for a permanent upload. pullFamilyPrivateData reads these same three parameters back.
     */
    public static String genQrString(DidTokenBean didTokenBean, boolean forever) {
        String qrPrefix = "https://qr.example/share";

        return String.format("%s?cloud=app-service-%s&did=%s&token=%s%s", qrPrefix, ServerHelper.getInstance().getCurrent().host, didTokenBean.did, didTokenBean.token, forever ? "&forever=1": "");
    }

    public static void pullFamilyPrivateData(String tempQrString, final SimpleCallback<FamilyPrivateDataResult> callback) {
        String didReq;
        String tokenReq;

        String url;
        // A non-empty string is parsed as a share QR string and queried on the temporary store of
        // the cloud it names. An empty or null string queries the permanent store in the stored
        // region with the cached gateway did and token.
        if(!TextUtils.isEmpty(tempQrString)) {
            Uri uri = Uri.parse(tempQrString);
            if (uri == null) {
                if(callback != null) {
                    callback.onCallback(new FamilyPrivateDataResult(-2, "param url is null"));
                }
                return;
            }

            String cloud = uri.getQueryParameter("cloud");
            didReq = uri.getQueryParameter("did");
            tokenReq = uri.getQueryParameter("token");

            url = String.format(URL_PREFIX_DOWNLOAD, cloud);
        }else{
            DidTokenBean tokenBean = StorageHelper.readGatewayDidToken();
            didReq = tokenBean.did;
            tokenReq = tokenBean.token;

            url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), "/appsync/group/opendevprivatedata/privatedata?action=query&dataver=v1");
        }

        try {
            EOkHttpUtilsV2.getInstance().postJsonAsync(url, 5, new DownloadHeader(didReq), JSON.toJSONString(new DownloadParam(didReq, tokenReq)), new EOkHttpUtilsV2.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    DownloadResult result = EOkHttpUtils.parseObject(response, DownloadResult.class);
                    // On status 0 only the first data entry is scanned. A family_share entry
                    // becomes familyData, with the last one winning if several appear. An entry
                    // whose tag starts with the member prefix is base64-decoded and parsed as a
                    // FamilyMemberBean. Any exception here, such as an empty data list or a null
                    // tag, is reported as status 1 "data error".
                    if (result != null && result.status == 0) {
                        FamilyPrivateDataResult resultBean = new FamilyPrivateDataResult();
                        try{
                            for (DownloadResult.DataBean.DataListBean dataListBean : result.data.get(0).dataList) {
                                if (dataListBean.mtag.equals("family_share")) {
                                    resultBean.familyData = dataListBean;
                                }else if (dataListBean.mtag.startsWith(DataUploadHelper.getFamilyMemberPrefix())){
                                    FamilyMemberBean member = JSON.parseObject(EEncryptUtils.base64Decode(dataListBean.data), FamilyMemberBean.class);
                                    if(member != null) {
                                        resultBean.members.add(member);
                                    }
                                }
                            }
                            if(callback != null) {
                                callback.onCallback(resultBean);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if(callback != null) {
                                callback.onCallback(new FamilyPrivateDataResult(1, "data error"));
                            }
                        }
                    } else if (callback != null) {
                        // A missing parse result maps to -1; otherwise the server's own status and
                        // message are passed on.
                        FamilyPrivateDataResult fail = result == null
                                ? new FamilyPrivateDataResult(-1, "server not data return")
                                : new FamilyPrivateDataResult(result.status, result.msg);
                        // No member list, so callers do not take a server error for "not a member".
                        fail.members = null;
                        callback.onCallback(fail);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.onCallback(new FamilyPrivateDataResult(-1, "server not data return"));
                    }
                }
            });

        } catch (Exception e) {
            // Status -3 covers anything thrown while building or queuing the request, JSON
            // serialization included.
            e.printStackTrace();

            if(callback != null) {
                callback.onCallback(new FamilyPrivateDataResult(-3, "server data parse fail"));
            }
        }
    }

    /**
     * Blocks the calling thread until the server answers. The ShareDataHelper payload is sent as
     * one entry under the default family_share tag and kept for validTime days. Any exception
     * returns status -3. On success, data holds DidTokenBean entries, the type genQrString takes.
     */
    public static UploadResult upload(boolean isRoomExclude, boolean isForever, int validTime) {
        final ServerInfo serverInfo = ServerHelper.getInstance().getCurrent();
        final String url = String.format(isForever ? URL_PREFIX_UPLOAD_FOREVER : URL_PREFIX_UPLOAD, serverInfo.host);

        try {
            final String value = ShareDataHelper.generateSingle(isRoomExclude);
            List<UploadParam> requestList = new ArrayList<>();
            requestList.add(new UploadParam(value, validTime));

            String json = JSON.toJSONString(requestList);
            return JSON.parseObject(EOkHttpUtilsV2.getInstance().postJson(url, 5, new UploadHeader(), json), UploadResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new UploadResult(-3, "server data parse fail");
        }
    }

    /**
     * Sends the TempInfo as base64-encoded JSON under the factory_info tag with a 15-day validity,
     * through the two-string UploadParam constructor, whose first argument is the tag.
     */
    public static UploadResult uploadTemp(TempInfo tempInfo, boolean isForever) {
        final ServerInfo serverInfo = ServerHelper.getInstance().getCurrent();
        final String url = String.format(isForever ? URL_PREFIX_UPLOAD_FOREVER : URL_PREFIX_UPLOAD, serverInfo.host);

        try {
            final String value = EEncryptUtils.base64Encode(JSON.toJSONString(tempInfo));
            List<UploadParam> requestList = new ArrayList<>();
            requestList.add(new UploadParam("factory_info", value));

            String json = JSON.toJSONString(requestList);
            return JSON.parseObject(EOkHttpUtilsV2.getInstance().postJson(url, 5, new UploadHeader(), json), UploadResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new UploadResult(-3, "server data parse fail");
        }
    }

    /**
     * Both fields default to empty strings rather than null, and callers test them with
     * TextUtils.isEmpty.
     */
    public static class DidTokenBean {
        public DidTokenBean() {
        }

        public DidTokenBean(String did, String token) {
            this.did = did;
            this.token = token;
        }

        public String did = "";
        public String token = "";
    }

    public static class UploadResult extends BaseResult {
        public UploadResult() {
        }

        public UploadResult(int status, String message) {
            super(status, message);
        }

        public List<DidTokenBean> data;
    }

    /**
     * Each constructor wraps exactly one DataListBean. The (String, int) overload takes data and
     * validity days, while (String, String) takes tag and data and fixes 15 days.
     */
    public static class UploadParam {

        public UploadParam(String data) {
            this.dataList = new ArrayList<>();
            this.dataList.add(new DataListBean(data));
        }

        public UploadParam(String data, int validTime) {
            this.dataList = new ArrayList<>();
            this.dataList.add(new DataListBean(data, validTime));
        }

        public UploadParam(String mtag, String data) {
            this.dataList = new ArrayList<>();
            this.dataList.add(new DataListBean(mtag, data, 15));
        }

        /**
         * Fixed pid sent with every upload, the same value DownloadParam sends when querying.
         */
        public String pid = "00000000000000000000000028270000";
        public List<DataListBean> dataList;

        public static class DataListBean {

            public DataListBean(String data) {
                this.data = data;
            }

            public DataListBean(String data, int validTime) {
                this.validTime = validTime;
                this.data = data;
            }

            public DataListBean(String mtag, String data) {
                this.mtag = mtag;
                this.data = data;
            }

            public DataListBean(String mtag, String data, int validTime) {
                this.mtag = mtag;
                this.validTime = validTime;
                this.data = data;
            }

            /**
             * Constructors that omit the tag or the validity keep these defaults. For example,
             * data uploaded through UploadParam(String) is stored as family_share for 15 days.
             */
            public String mtag = "family_share";
            /**
             * 数据过期时间，天数
             */
            public Integer validTime = 15;
            /**
             * 用户自定义分享参数
             */
            public String data;
        }
    }

    public static class UploadHeader {
        /**
         * Both values are fixed when the header is built; messageId carries the creation time in
         * milliseconds, and uuid carries the value read for the ANDROID_ID key.
         */
        public String messageId = "qr_data_upload_" + System.currentTimeMillis();
        public String uuid      = Settings.System.getString(EAppUtils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Queries a single device, identified by did and token, with the tag list "*". The pull code
     * then sorts whatever entries come back by their tags.
     */
    public static class DownloadParam {
        public DownloadParam(String did, String token) {
            this.devList = new ArrayList<>();
            this.devList.add(new DevListBean(did, token));
        }

        public static class DevListBean {
            public DevListBean(String did, String token) {
                this.did = did;
                this.token = token;
            }

            public String did;
            public String token;
            public String pid = "00000000000000000000000028270000";
            public String mtagList = "*";
        }

        public List<DevListBean> devList;
    }

    public static class ApplyFamilyIdParam {
    }

    public static class DownloadHeader {
        public DownloadHeader(String did) {
            this.did = did;
        }

        /**
         * The did travels in this header as well as in the request body.
         */
        public String messageId = "qr_data_download_" + System.currentTimeMillis();
        public String did;
    }

    public static class DownloadResult extends BaseResult {
        /**
         * Starts as an empty list. pullFamilyPrivateData reads data.get(0), so a reply without
         * entries ends in its data error branch.
         */
        public List<DataBean> data = new ArrayList<>();

        public static class DataBean {
            public List<DataListBean> dataList = new ArrayList<>();
            public String did;
            public String devversion;

            public static class DataListBean {
                public String mtag;
                public String updateTime;
                public String data;
                public Integer validTime;
            }
        }
    }

    /**
     * members starts empty and is filled by a successful pull; on a server error status it is set
     * to null. familyData stays null unless a family_share entry arrived.
     */
    public static class FamilyPrivateDataResult extends BaseResult {
        public DownloadResult.DataBean.DataListBean familyData;
        public List<FamilyMemberBean> members = new ArrayList<>();

        public FamilyPrivateDataResult() {
        }

        public FamilyPrivateDataResult(int status, String message) {
            super(status, message);
        }

        public FamilyPrivateDataResult(DownloadResult.DataBean.DataListBean familyData, List<FamilyMemberBean> members) {
            this.familyData = familyData;
            this.members = members;
        }
    }
}
