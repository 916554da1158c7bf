/*
 * Reads, deletes and saves rows of the room table through ORMLite, where floors and rooms share
 * one table and are told apart only by id. Floor rows are picked by filtering FloorManageHelper's
 * group ids, and a floor's rooms by the id range FloorManageHelper gives for that floor, so the
 * query and the delete for one floor touch the same rows. Query methods fill a list the caller
 * passes in, and list saves run in one transaction.
 */
package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Custom Dao for the room table; floors are the rows whose id is in FloorManageHelper.GROUP_ID_ARRAY
 */
public class RoomInfoDao extends BaseDaoImpl<RoomInfo, Integer> {

    public RoomInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), RoomInfo.class);
    }

    public RoomInfoDao(ConnectionSource connectionSource, Class<RoomInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 查找所有楼层：列表内容被替换（楼层管理页每次恢复都用同一列表重新查询）
     */
    public void queryAllFloor(List<RoomInfo> roomInfoList) throws SQLException {
        // The list is emptied before the query runs, so if the query throws, the caller is left
        // with an empty list rather than its old contents.
        roomInfoList.clear();
        List<Integer> floorIds = new ArrayList<>();
        // Only ids that isFloor accepts go into the IN list, so no other row is returned even if
        // it is stored in the table.
        for (int id : FloorManageHelper.GROUP_ID_ARRAY) {
            if (FloorManageHelper.isFloor(id)) {
                floorIds.add(id);
            }
        }
        QueryBuilder<RoomInfo, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().in("id", floorIds);
        List<RoomInfo> result = query(queryBuilder.prepare());
        if (result != null) {
            roomInfoList.addAll(result);
        }
    }

    /**
     * 查找楼层的房间（含楼层本身），结果追加到列表
     */
    public void queryForFloor(int floorId, List<RoomInfo> roomInfoList) throws SQLException {
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        QueryBuilder<RoomInfo, Integer> queryBuilder = queryBuilder();
        // SQL BETWEEN includes both ends, so rows whose id equals range[0] or range[1] are
        // returned too.
        queryBuilder.where().between("id", range[0], range[1]);
        List<RoomInfo> result = query(queryBuilder.prepare());
        if (result != null) {
            // Results are appended, so calling this for several floors with one list gathers all
            // their rooms.
            roomInfoList.addAll(result);
        }
    }

    /**
     * Deletes every row in the same inclusive id range that queryForFloor reads, and returns how
     * many rows were removed.
     */
    public int deleteForFloor(int floorId) throws SQLException {
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        DeleteBuilder<RoomInfo, Integer> deleteBuilder = deleteBuilder();
        deleteBuilder.where().between("id", range[0], range[1]);
        PreparedDelete<RoomInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * 在事务中同步列表（有则更新，无则新建）
     */
    public void updateOrder(final List<RoomInfo> roomInfos) throws SQLException {
        // callInTransaction commits only if call returns normally; an exception from any
        // createOrUpdate rolls back the rows already written and is rethrown as SQLException, so
        // the table never keeps half a list.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            public Void call() throws Exception {
                if (roomInfos != null) {
                    for (RoomInfo info : roomInfos) {
                        // The id is the caller's own key, not a generated one, so a stored id is
                        // updated and a new id is inserted; a list with one stored id and one new
                        // id updates one row and creates one.
                        createOrUpdate(info);
                    }
                }
                return null;
            }
        });
    }
}
