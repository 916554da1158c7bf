/*
 * ORMLite data access for the device table, keyed by a String id, with lookups and deletes by
 * room, floor, short address and type. Floor queries turn a floor into a room id range through
 * FloorManageHelper and match every roomId in that range, both ends included. updateOrder saves a
 * whole list in one transaction, so either every row is written or none is.
 */
package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Custom Dao for the device table
 */
public class BLEDeviceInfoDao extends BaseDaoImpl<DeviceInfo, String> {

    /**
     * All queries of this dao run on the helper's connection source.
     */
    public BLEDeviceInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), DeviceInfo.class);
    }

    public BLEDeviceInfoDao(ConnectionSource connectionSource, Class<DeviceInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 根据roomId查找设备，结果追加到列表
     */
    public void queryForRoomId(int roomId, List<DeviceInfo> devInfoList) throws SQLException {
        QueryBuilder<DeviceInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("roomId", roomId);
        List<DeviceInfo> result = query(queryBuilder.prepare());
        // Rows are appended and the list is never cleared, so devices already in the list stay,
        // and a second call for the same room adds the same devices again.
        if (result != null) {
            devInfoList.addAll(result);
        }
    }

    public List<DeviceInfo> queryForFloor(int floorId) throws SQLException {
        // range[0] and range[1] serve as the lower and upper room id bounds, and between includes
        // both ends.
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        QueryBuilder<DeviceInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().between("roomId", range[0], range[1]);
        return query(queryBuilder.prepare());
    }

    /**
     * 根据短地址查找设备，没有时返回null
     */
    public DeviceInfo queryForAddr(int addr) throws SQLException {
        QueryBuilder<DeviceInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("addr", addr);
        PreparedQuery<DeviceInfo> query = queryBuilder.prepare();
        // If several rows share an address, only one is returned, and which one is not fixed
        // because the query sets no order.
        return queryForFirst(query);
    }

    /**
     * 查找类型在给定列表中的设备
     */
    public List<DeviceInfo> queryForType(int[] types) throws SQLException {
        // The ints are boxed into a List so that in() receives one value per type; a device
        // matches when its type equals any listed value.
        List<Integer> typeList = new ArrayList<>();
        for (int type : types) {
            typeList.add(type);
        }
        QueryBuilder<DeviceInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().in("type", typeList);
        return query(queryBuilder.prepare());
    }

    public int deleteForRoomId(int roomId) throws SQLException {
        DeleteBuilder<DeviceInfo, String> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("roomId", roomId);
        PreparedDelete<DeviceInfo> preparedDelete = deleteBuilder.prepare();
        // Returns the number of rows removed, or 0 when the room has no devices.
        return delete(preparedDelete);
    }

    public int deleteForFloor(int floorId) throws SQLException {
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        DeleteBuilder<DeviceInfo, String> deleteBuilder = deleteBuilder();
        deleteBuilder.where().between("roomId", range[0], range[1]);
        PreparedDelete<DeviceInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * 在事务中同步列表（有则更新，无则新建）
     */
    public void updateOrder(final List<DeviceInfo> devInfos) throws SQLException {
        // If any createOrUpdate throws, the transaction rolls back the rows this call has already
        // written, and the error reaches the caller as an SQLException.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            public Void call() throws Exception {
                // A null list commits an empty transaction.
                if (devInfos != null) {
                    for (DeviceInfo info : devInfos) {
                        createOrUpdate(info);
                    }
                }
                return null;
            }
        });
    }
}
