/*
 * Backs up every local family to the account's cloud storage and restores them. upload switches
 * the database to each family in turn and serialises it through ShareDataHelper. It then switches
 * back to the family that was current and posts the collected strings, base64-encoded as JSON,
 * under the caller's tag. download queries all tags in M_TAG_LIST. The parse methods turn a
 * returned entry into FamilyBean objects: they base64-decode it, pass each family through
 * BLEUtil.header_encrypt and parse the protobuf. save2Database replaces all local families with
 * the downloaded ones. URLs come from the saved account region, and headers carry the logged-in
 * user's session and the current server's ids.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.util.Base64;

import cn.com.broadlink.blelight.jni.BLEUtil;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.ShareDataModel;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupHelper {

    private static volatile BackupHelper instance = null;

    private static final String URL_UPLOAD = "/appsync/group/userprivatedata?action=upsert";
    private static final String URL_DOWNLOAD = "/appsync/group/userprivatedata?action=query";
    /**
     * download asks for all these tags in one query; upload writes only the tag its caller passes.
     */
    public static final String[] M_TAG_LIST = {"ble_families", "ble_families_1", "ble_families_2", "ble_families_3", "ble_families_4"};

    /**
     * Holds the families read by the most recent upload; getFamilyList returns this live list,
     * which is empty before any upload.
     */
    private List<FamilyBean> mFamilyList = new ArrayList<>();

    private BackupHelper() {
    }

    public static BackupHelper getInstance() {
        if (instance == null) {
            synchronized (BackupHelper.class) {
                if (instance == null) {
                    instance = new BackupHelper();
                }
            }
        }
        return instance;
    }

    public UploadResult upload(String mTag){
        String region = StorageHelper.readAccountRegion();
        String url = String.format("https://app-service-%s%s", region, URL_UPLOAD);
        // Header fields are filled at construction from the current login and current server.
        UploadHeader header = new UploadHeader();
        try {
            FamilyBean originFamily = StorageHelper.readCurrentFamilyGlobal();
            List<String> allFamilyData = new ArrayList<>();
            mFamilyList = new ArrayList<>(StorageHelper.readAllFamilyList(false));
            for (FamilyBean family : mFamilyList) {
                // Switching to each family's database first makes generateSingle read that
                // family's data; the list order follows readAllFamilyList.
                EDBHelperManger.getInstance().switchDatabaseTemp(family, true);
                String familyData = ShareDataHelper.generateSingle(!StorageHelper.isPhoneB());
                allFamilyData.add(familyData);
            }
            // This switch back runs after the loop, so the app ends on the family that was current
            // before the upload.
            EDBHelperManger.getInstance().switchDatabase(originFamily, true, true, false);
            String json = JSON.toJSONString(new AllFamilyBean(mTag, allFamilyData));
            String resJsonStr = EOkHttpUtils.getInstance().postJson(url, header, json);
            // An IOException from the post falls through to the locally built -3001 result below,
            // not a server response.
            return JSON.parseObject(resJsonStr, UploadResult.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new UploadResult(-3001, "upload fail.");
    }

    public UploadResult download(){
        String region = StorageHelper.readAccountRegion();
        String url = String.format("https://app-service-%s%s", region, URL_DOWNLOAD);
        UploadHeader header = new UploadHeader();
        try {
            String json = JSON.toJSONString(new AllFamilyQueryBean());
            String resJsonStr = EOkHttpUtils.getInstance().postJson(url, header, json);
            // The response uses the same UploadResult shape as upload, with data holding the
            // returned tag entries.
            return JSON.parseObject(resJsonStr, UploadResult.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Download failures reuse the same status and message as upload failures.
        return new UploadResult(-3001, "upload fail.");
    }

    public List<FamilyBean> getFamilyList(){
        return mFamilyList;
    }

    /**
     * Returns the first family entry that parses, or null if dataItem is null, the outer decoding
     * fails, or no entry parses. Entries with a bad protobuf are skipped, so the returned family
     * always has index 1.
     */
    public static FamilyBean parseFirstRestoreFamily(UploadResult.DataBean dataItem){
        if (dataItem != null){
            try {
                // dataItem.data is base64 of a JSON array of strings, each itself base64 of
                // header_encrypt-processed protobuf bytes.
                List<String> familyStrArr = JSON.parseArray(EEncryptUtils.base64Decode(dataItem.data), String.class);
                int index = 1;
                for (String familyBase64 : familyStrArr) {
                    ELogUtils.d("jyq_share", String.format("base64[%d] %s", familyBase64.length(), familyBase64));
                    byte[] origin64 = Base64.decode(familyBase64, Base64.NO_WRAP);
                    ELogUtils.d("jyq_share", "decrypt: " + EConvertUtils.bytes2HexStr(origin64));
                    // header_encrypt writes its output into a buffer the same length as its input.
                    byte[] proto = new byte[origin64.length];
                    BLEUtil.header_encrypt(origin64, origin64.length, proto);
                    ELogUtils.d("jyq_share", String.format("proto[%d] %s", proto.length, EConvertUtils.bytes2HexStr(proto)));
                    try {
                        ShareDataModel.ShareDataBean shareDataBean = ShareDataModel.ShareDataBean.parseFrom(proto);
                        FamilyBean familyBean = new FamilyBean(index, shareDataBean.getN(), shareDataBean.getK());
                        familyBean.autoPushSubscribe = true;
                        index ++;
                        return familyBean;
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only status 0 with non-null data is decoded, and only the first DataBean is used even when
     * several tags come back. Indices rise only on successful parses, so if the second of three
     * entries is corrupt, the families get indices 1 and 2.
     */
    public static List<FamilyBean> parseRestoreFamily(UploadResult uploadResult){
        List<FamilyBean> familyBeanList = new ArrayList<>();
        if (uploadResult.status == 0 && uploadResult.data != null){
            try {
                List<UploadResult.DataBean> data = uploadResult.data;
                if (data.size() > 0){
                    UploadResult.DataBean dataBean = data.get(0);
                    List<String> familyStrArr = JSON.parseArray(EEncryptUtils.base64Decode(dataBean.data), String.class);
                    int index = 1;
                    for (String familyBase64 : familyStrArr) {
                        ELogUtils.d("jyq_share", String.format("base64[%d] %s", familyBase64.length(), familyBase64));
                        byte[] origin64 = Base64.decode(familyBase64, Base64.NO_WRAP);
                        ELogUtils.d("jyq_share", "decrypt: " + EConvertUtils.bytes2HexStr(origin64));
                        byte[] proto = new byte[origin64.length];
                        BLEUtil.header_encrypt(origin64, origin64.length, proto);
                        ELogUtils.d("jyq_share", String.format("proto[%d] %s", proto.length, EConvertUtils.bytes2HexStr(proto)));
                        try {
                            ShareDataModel.ShareDataBean shareDataBean = ShareDataModel.ShareDataBean.parseFrom(proto);
                            FamilyBean familyBean = new FamilyBean(index, shareDataBean.getN(), shareDataBean.getK());
                            familyBean.autoPushSubscribe = true;
                            familyBeanList.add(familyBean);
                            index ++;
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return familyBeanList;
    }

    /**
     * Every local family database and the global storage are wiped before the families are applied, so
     * restored families replace the existing ones rather than merging.
     */
    public static void save2Database(UploadResult.DataBean dataItem){
        if (dataItem != null){
            List<String> familyStrArr;
            try {
                familyStrArr = JSON.parseArray(EEncryptUtils.base64Decode(dataItem.data), String.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            // Failed or null decoding returns before anything is deleted, so bad data leaves local
            // families untouched.
            if (familyStrArr == null) {
                return;
            }
            for (FamilyBean familyBean : StorageHelper.readAllFamilyList(false)) {
                EDBHelperManger.getInstance().deleteDatabase(familyBean);
            }
            StorageHelper.clearGlobal();
            // Each entry is applied separately through ShareDataHelper.applySingle after the wipe
            // above.
            for (String familyBase64 : familyStrArr) {
                ShareDataHelper.applySingle(familyBase64, true, false);
            }
        }
    }


    /**
     * Response shape for both upload and download; data carries one entry per stored tag.
     */
    public static class UploadResult extends BaseResult {
        public List<DataBean> data;

        public UploadResult() {
        }

        public UploadResult(int status, String msg) {
            super(status, msg);
        }

        /**
         * data holds the encoded family array written by AllFamilyBean, and mtag says which tag it
         * was stored under.
         */
        public static class DataBean {
            public String data;
            public String mtag;
            public String updatetime;
        }
    }

    private static class UploadHeader {
        /**
         * The id is based on the current time in milliseconds, so requests made in different
         * milliseconds get different ids.
         */
        public String messageId = "backup-restore-" + System.currentTimeMillis();
        public String userid = BLAccountCacheHelper.userInfo().getUserId();
        public String loginsession = BLAccountCacheHelper.userInfo().getSession();
        /**
         * Both ids come from the server entry matching the saved account region.
         */
        public String companyId = AccountServerHelper.getInstance().getCurrent().companyId;
        public String licenseid = AccountServerHelper.getInstance().getCurrent().licenseId;
    }

    private static class AllFamilyBean {
        public AllFamilyBean(){}

        /**
         * The no-arg constructor keeps this default tag; the two-argument constructor overwrites
         * it with the caller's tag.
         */
        public String mtag = "ble_families";
        public String data;
        public AllFamilyBean(String mTag, List<String> allFamily){
            // The family strings are joined into a JSON array and base64-encoded, the layout the
            // parse methods decode.
            this.data = EEncryptUtils.base64Encode(JSON.toJSONString(allFamily));
            this.mtag = mTag;
        }
    }

    private static class AllFamilyQueryBean {
        /**
         * Queries every backup tag at once.
         */
        public String[] mtagList = M_TAG_LIST;
    }
}
