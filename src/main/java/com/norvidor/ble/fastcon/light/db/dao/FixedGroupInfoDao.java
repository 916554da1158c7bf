/*
 * OrmLite DAO over FixedGroupInfo rows keyed by Integer. It adds a transactional batch upsert plus
 * lookups and deletes by room or by floor. A floor is turned into a span of room ids by
 * FloorManageHelper, and the floor methods match roomId against that span with BETWEEN, which
 * includes both ends.
 */
package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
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

public class FixedGroupInfoDao extends BaseDaoImpl<FixedGroupInfo, Integer> {

    public FixedGroupInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), FixedGroupInfo.class);
    }

    public FixedGroupInfoDao(ConnectionSource connectionSource, Class<FixedGroupInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 在事务中同步列表
     */
    public void createOrUpdateOrder(final List<FixedGroupInfo> devInfos) throws SQLException {

        // The whole list is upserted in one transaction, so if any row fails none of the batch is
        // kept.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            public Void call() throws Exception {
                if (devInfos != null) {
                    for (FixedGroupInfo info : devInfos) {
                        createOrUpdate(info);
                    }
                }
                return null;
            }
        });
    }

    public List<FixedGroupInfo> queryForRoom(int roomId) throws SQLException {
        // Results are copied into a new ArrayList, so the caller always gets a non-null list it
        // can change.
        List<FixedGroupInfo> list = new ArrayList<>();
        QueryBuilder<FixedGroupInfo, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("roomId", roomId);
        PreparedQuery<FixedGroupInfo> query = queryBuilder.prepare();
        List<FixedGroupInfo> result = query(query);
        if (result != null) {
            list.addAll(result);
        }
        return list;
    }

    public List<FixedGroupInfo> queryForFloor(int floorId) throws SQLException {
        // range[0] is the low room id and range[1] the high one; with a range of 10 to 19, roomId
        // 10 and roomId 19 both match.
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        QueryBuilder<FixedGroupInfo, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().between("roomId", range[0], range[1]);
        PreparedQuery<FixedGroupInfo> query = queryBuilder.prepare();
        // Unlike queryForRoom, this returns OrmLite's result list as it is.
        return query(query);
    }

    /**
     * 根据floorId删除
     */
    public int deleteForFloor(int floorId) throws SQLException {
        // Deletes each group whose roomId falls in the floor's inclusive range and returns how
        // many rows were removed.
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        DeleteBuilder<FixedGroupInfo, Integer> deleteBuilder = deleteBuilder();
        deleteBuilder.where().between("roomId", range[0], range[1]);
        PreparedDelete<FixedGroupInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }
}
