/*
 * OrmLite DAO over DeviceSceneInfo rows keyed by String. Its helpers build delete and select
 * statements that filter on did, key, sceneId, command or rowId, joining two filters with AND.
 * Deletes return the row count OrmLite reports, single-row lookups return the first match, list
 * lookups fill a list the caller passes in, and createList upserts many rows in one transaction.
 */
package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Custom Dao for interface device scene database
 */
public class DeviceSceneInfoDao extends BaseDaoImpl<DeviceSceneInfo, String> {

    /**
     * Binds the DAO to the helper's connection source for DeviceSceneInfo.
     */
    public DeviceSceneInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), DeviceSceneInfo.class);
    }

    /**
     * Takes the connection source and the class directly, as BaseDaoImpl does.
     */
    public DeviceSceneInfoDao(ConnectionSource connectionSource, Class<DeviceSceneInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 根据rowId删除
     */
    public int deleteForRowId(int rowId) throws SQLException {
        // Removes each row whose rowId column equals rowId and returns 0 when none match.
        DeleteBuilder<DeviceSceneInfo, String> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("rowId", rowId);
        PreparedDelete<DeviceSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * num is matched against the key column, so this removes the same rows as deleteForDidAndKey;
     * did "A" and num 3 become WHERE did = 'A' AND key = 3.
     */
    public int deleteForDidAndNum(String did, int num) throws SQLException {
        DeleteBuilder<DeviceSceneInfo, String> deleteBuilder = deleteBuilder();
        Where<DeviceSceneInfo, String> where = deleteBuilder.where();
        where.eq("did", did);
        where.and();
        where.eq("key", num);
        PreparedDelete<DeviceSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * Removes the rows linked to sceneId across all devices.
     */
    public int deleteForSceneId(int sceneId) throws SQLException {
        DeleteBuilder<DeviceSceneInfo, String> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("sceneId", sceneId);
        PreparedDelete<DeviceSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * Removes all scene rows of one device.
     */
    public int deleteForDid(String did) throws SQLException {
        DeleteBuilder<DeviceSceneInfo, String> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("did", did);
        PreparedDelete<DeviceSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * Only rows matching both did and sceneId are removed; the device's other scenes and the
     * scene's other devices stay.
     */
    public int deleteForDidAndSceneId(String did, int sceneId) throws SQLException {
        DeleteBuilder<DeviceSceneInfo, String> deleteBuilder = deleteBuilder();
        Where<DeviceSceneInfo, String> where = deleteBuilder.where();
        where.eq("did", did);
        where.and();
        where.eq("sceneId", sceneId);
        PreparedDelete<DeviceSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    public int deleteForDidAndKey(String did, int key) throws SQLException {
        DeleteBuilder<DeviceSceneInfo, String> deleteBuilder = deleteBuilder();
        Where<DeviceSceneInfo, String> where = deleteBuilder.where();
        where.eq("did", did);
        where.and();
        where.eq("key", key);
        PreparedDelete<DeviceSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * cmd is compared with the command column for exact equality.
     */
    public int deleteForDidAndCmd(String did, String cmd) throws SQLException {
        DeleteBuilder<DeviceSceneInfo, String> deleteBuilder = deleteBuilder();
        Where<DeviceSceneInfo, String> where = deleteBuilder.where();
        where.eq("did", did);
        where.and();
        where.eq("command", cmd);
        PreparedDelete<DeviceSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * 根据deviceId查找信息
     */
    public void queryForDId(String did, List<DeviceSceneInfo> devInfoList) throws SQLException {
        // Results are appended without clearing devInfoList first, so rows already in it stay.
        QueryBuilder<DeviceSceneInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("did", did);
        List<DeviceSceneInfo> result = query(queryBuilder.prepare());
        if (result != null) {
            devInfoList.addAll(result);
        }
    }

    /**
     * 根据deviceId, 查找info
     */
    public DeviceSceneInfo queryForDidAndNum(String did, int num) throws SQLException {
        QueryBuilder<DeviceSceneInfo, String> queryBuilder = queryBuilder();
        Where<DeviceSceneInfo, String> where = queryBuilder.where();
        where.eq("did", did);
        where.and();
        where.eq("key", num);
        PreparedQuery<DeviceSceneInfo> query = queryBuilder.prepare();
        // queryForFirst returns one matching row, or null when none matches; no order is set, so
        // with duplicates the row picked is not defined here.
        return queryForFirst(query);
    }

    /**
     * 根据deviceId, sceneId查找info
     */
    public DeviceSceneInfo queryForDidAndSceneId(String did, int sceneId) throws SQLException {
        QueryBuilder<DeviceSceneInfo, String> queryBuilder = queryBuilder();
        Where<DeviceSceneInfo, String> where = queryBuilder.where();
        where.eq("did", did);
        where.and();
        where.eq("sceneId", sceneId);
        PreparedQuery<DeviceSceneInfo> query = queryBuilder.prepare();
        // As above, this returns null when the device has no row for that scene.
        return queryForFirst(query);
    }

    /**
     * 根据sceneId查找信息
     */
    public void queryForSceneId(int sceneId, List<DeviceSceneInfo> devInfoList) throws SQLException {

        if (devInfoList == null) {
            devInfoList = new ArrayList<DeviceSceneInfo>();

        } else {
            // A list that is passed in is emptied first, so it ends up holding only this scene's
            // rows.
            devInfoList.clear();
        }

        QueryBuilder<DeviceSceneInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("sceneId", sceneId);
        List<DeviceSceneInfo> result = query(queryBuilder.prepare());
        if (result != null) {
            devInfoList.addAll(result);
        }
    }

    /**
     * 在事务中同步列表
     */
    public void createList(final List<DeviceSceneInfo> devInfos) throws SQLException {

        // All createOrUpdate calls run in one transaction: an exception on any row rolls back the
        // whole batch and reaches the caller as SQLException, while a null list commits an empty
        // transaction.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            public Void call() throws Exception {
                if (devInfos != null) {
                    for (DeviceSceneInfo info : devInfos) {
                        // createOrUpdate inserts a row with a new id and updates one whose id
                        // already exists, so when ids repeat in the list the last entry's values
                        // remain.
                        createOrUpdate(info);
                    }
                }
                return null;
            }
        });
    }
}
