/*
 * Builds a family-member record describing this phone and hands it to DataUploadHelper for upload,
 * returning the record that was sent. Nothing is uploaded, and null is returned, while
 * UUIDHelper.UUID is unset.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.os.Build;

import cn.com.broadlink.blelight.util.ELogUtils;

import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyMemberBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberHelper {

    public static List<FamilyMemberBean> sMemberList = new ArrayList<>();
    public static String sCachedUpdateTime;

    public static String getPhoneName() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * Uploads this phone's own record with no result callback.
     */
    public static FamilyMemberBean uploadSelf() {
        return uploadMember(null, null);
    }

    public static FamilyMemberBean uploadMember(FamilyMemberBean member, SimpleCallback<BaseResult> callback) {
        if (UUIDHelper.UUID == null) {
            ELogUtils.e("jyq_id", "UUIDHelper.UUID is null");
            return null;
        }
        // A null member means the record describes this device: the name is manufacturer and model
        // joined by a dash, and permission is 1 unless StorageHelper.isPhoneB() holds, else 0.
        if (member == null) {
            member = new FamilyMemberBean();
            member.name = getPhoneName();
            member.uuid = UUIDHelper.UUID;

            member.permission = !StorageHelper.isPhoneB() ? 1 : 0;
            member.validTime = StorageHelper.readSharedTime();
        }

        DataUploadHelper.getInstance().uploadFamilyMember(member, callback);
        return member;
    }

}
