/*
 * Keeps one process-wide DBDeviceHelper and moves it between per-family databases, each named by
 * the family id. A switch turns off gateway remote debug mode and device pushes, releases the old
 * helper, opens one for the new family, and then passes every flag to StorageHelper.switchFamily.
 * A delete opens the target family's database if it is not the current one, clears it, and drops
 * the family from the stored list. Each method that replaces mHelper is synchronized on the
 * instance.
 */
package com.norvidor.ble.fastcon.light.db.base;

import android.content.Context;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.DBDeviceHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOnlineStateHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPreferencesUtils;
import com.norvidor.ble.fastcon.light.websocket.BLWebSocketHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class EDBHelperManger {
    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static EDBHelperManger mDBHelperManger;

    /**
     * The helper for the open family database, or null after release; volatile so a new value is
     * seen across threads.
     */
    @SuppressWarnings("rawtypes")
    private volatile DBDeviceHelper mHelper;

    public static EDBHelperManger getInstance() {
        // The null check and the creation both happen inside the class lock, so concurrent first
        // calls build only one instance.
        synchronized (EDBHelperManger.class) {
            if (mDBHelperManger == null) {
                mDBHelperManger = new EDBHelperManger();
            }
        }
        return mDBHelperManger;
    }

    @SuppressWarnings({"unchecked"})
    public synchronized <T extends DBDeviceHelper> T getHelper(Context context, Class<T> cls) {
        // The current helper is reused unless it is closed or its class differs from cls; in
        // either case every OrmLite helper is released first and a fresh one is taken from
        // OpenHelperManager.
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(context, cls);

        } else if (!mHelper.isOpen() || mHelper.getClass() != cls) {
            releaseDBHelper();
            mHelper = OpenHelperManager.getHelper(context, cls);
        }
        // The unchecked cast holds because mHelper either came from getHelper for cls or already
        // has exactly that class.
        return (T) mHelper;
    }

    /**
     * 切换数据库
     */
    public void switchDatabase(FamilyBean familyBean) {
        // Uses the defaults: check the selected family, no forced reopen, UI not skipped; then
        // resets the room cache and restarts the gateway online-state helper.
        switchDatabase(familyBean, true, false, false);
        RoomCacheHelper.setRoomInfo(null, 0);
        GatewayOnlineStateHelper.getInstance().start("切换家庭1");
    }

    public void switchDatabaseSilent(FamilyBean familyBean) {
        // Differs from the one-argument switchDatabase only in passing isTemp as true, apart from
        // the log tag.
        switchDatabase(familyBean, true, false, false, true, true);
        RoomCacheHelper.setRoomInfo(null, 0);
        GatewayOnlineStateHelper.getInstance().start("切换家庭2");
    }

    public void switchDatabaseTemp(FamilyBean familyBean, boolean isTemp) {
        // Unlike the two methods above, this leaves the room cache and gateway state alone and
        // lets the caller choose isTemp.
        switchDatabase(familyBean, true, false, false, isTemp, true);
    }

    /**
     * 切换数据库
     */
    public synchronized void switchDatabase(FamilyBean familyBean, boolean checkSelectedFamily, boolean isOpen, boolean skipUi) {
        // Defaults isTemp to false and changeDevData to true.
        switchDatabase(familyBean, checkSelectedFamily, isOpen, skipUi, false, true);
    }

    /**
     * 切换数据库
     */
    public synchronized void switchDatabase(FamilyBean familyBean, boolean checkSelectedFamily, boolean isOpen, boolean skipUi, boolean isTemp, boolean changeDevData) {
        if (familyBean == null) {
            ELogUtils.w("jyq_family", "switchDatabase return, because familyBean is null.");
            return;
        }

        // Family ids are compared with database names ignoring case; if that family is already
        // open the method stops here unless isOpen forces the full reopen below.
        if (mHelper != null && mHelper.getDatabaseName().equalsIgnoreCase(familyBean.id)) {
            ELogUtils.w("jyq_family", "switchDatabase, the same with current.");
            if (!isOpen) {
                // 这里是判断是否强制执行下面的代码打开家庭，false表示不强制
                return;
            }
        }

        // 切换家庭时停止该状态
        BLEFastconHelper.getInstance().setGatewayRemoteDebugMode(false);
        // Device pushes over the web socket are also turned off before the old database is
        // released.
        BLWebSocketHelper.sendDevPush(false);

        // The old helper is released before a new DBDeviceHelper is built whose database name is
        // familyBean.id.
        releaseDBHelper();
        mHelper = new DBDeviceHelper(EAppUtils.getApp(), familyBean.id);

        // StorageHelper is called only after the new helper is in place.
        StorageHelper.switchFamily(familyBean, checkSelectedFamily, isOpen, skipUi, isTemp, changeDevData);
    }

    /**
     * 删除和切换家庭数据库
     */
    public synchronized void deleteAndSwitchDatabase(FamilyBean delFamilyBean, FamilyBean switchFamilyBean) {
        // Both families are required, and if either is null nothing is deleted or switched.
        if (delFamilyBean == null || switchFamilyBean == null) {
            return;
        }
        // Nothing happens when no helper is open, so a delete needs some database to be current.
        if (mHelper != null) {
            // When the family to delete is not the open one, its database replaces the current
            // helper so that cleanDB acts on it.
            if (!mHelper.getDatabaseName().equalsIgnoreCase(delFamilyBean.id)) {
                releaseDBHelper();
                mHelper = new DBDeviceHelper(EAppUtils.getApp(), delFamilyBean.id);
            }
            mHelper.cleanDB();
            StorageHelper.deleteInFamilyList(delFamilyBean);
            // After the family is removed, all preferences are cleared, and then the other family
            // is opened with the four-argument defaults.
            EPreferencesUtils.clearAll(EAppUtils.getApp());
            switchDatabase(switchFamilyBean, true, false, false);
        }
    }

    /**
     * 删除指定家庭数据库
     */
    public synchronized void deleteDatabase(FamilyBean delFamilyBean) {
        if (delFamilyBean == null) {
            return;
        }
        // Same steps as deleteAndSwitchDatabase but without clearing preferences or switching, so
        // afterwards mHelper still points at the deleted family's database.
        if (mHelper != null) {
            if (!mHelper.getDatabaseName().equalsIgnoreCase(delFamilyBean.id)) {
                releaseDBHelper();
                mHelper = new DBDeviceHelper(EAppUtils.getApp(), delFamilyBean.id);
            }
            mHelper.cleanDB();
            StorageHelper.deleteInFamilyList(delFamilyBean);
        }
    }

    /**
     * helper关闭
     */
    public synchronized void releaseDBHelper() {
        // OpenHelperManager's helper is released and its helper class cleared before our helper is
        // closed; nulling mHelper makes the next getHelper or switch build a new one.
        if (mHelper != null) {
            // release所有
            OpenHelperManager.releaseHelper();
            OpenHelperManager.setOpenHelperClass(null);
            mHelper.close();
            mHelper = null;
        }
    }
}
