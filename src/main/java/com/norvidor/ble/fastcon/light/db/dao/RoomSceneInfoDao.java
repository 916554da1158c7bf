/*
 * Finds, deletes and saves scene rows of the room scene table by scene id, by room id, or by the
 * room id range of a floor. The floor-wide methods take that inclusive range from
 * FloorManageHelper.getRoomIdRangeByFloor, the same range RoomInfoDao uses for its rooms. When
 * both DAOs are called for one floor, the floor's scenes go together with its rooms. Saving a list
 * runs in one transaction.
 */
package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Custom Dao for the room scene table
 */
public class RoomSceneInfoDao extends BaseDaoImpl<RoomSceneInfo, Integer> {

    public RoomSceneInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), RoomSceneInfo.class);
    }

    public RoomSceneInfoDao(ConnectionSource connectionSource, Class<RoomSceneInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 根据roomId查找场景，结果追加到列表
     */
    public void queryForRoomId(int roomId, List<RoomSceneInfo> sceneList) throws SQLException {
        QueryBuilder<RoomSceneInfo, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("roomId", roomId);
        List<RoomSceneInfo> result = query(queryBuilder.prepare());
        if (result != null) {
            // Matches are added after whatever the list already holds, so the caller must clear
            // the list before reusing it.
            sceneList.addAll(result);
        }
    }

    /**
     * 根据sceneId查找场景，没有时返回null
     */
    public RoomSceneInfo queryForSceneId(int sceneId) throws SQLException {
        QueryBuilder<RoomSceneInfo, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("sceneId", sceneId);
        PreparedQuery<RoomSceneInfo> query = queryBuilder.prepare();
        // queryForFirst gives the first matching row, or null if there is none; the query sets no
        // order, so if several rows share a sceneId, the database decides which one comes back.
        return queryForFirst(query);
    }

    /**
     * Unlike the RoomInfoDao queries, this returns a new list; BETWEEN includes both ends, so a
     * scene whose roomId equals either bound is included.
     */
    public List<RoomSceneInfo> queryForFloor(int floorId) throws SQLException {
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        QueryBuilder<RoomSceneInfo, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().between("roomId", range[0], range[1]);
        return query(queryBuilder.prepare());
    }

    /**
     * Returns the number of scene rows removed, which is 0 when the room has no scenes.
     */
    public int deleteForRoomId(int roomId) throws SQLException {
        DeleteBuilder<RoomSceneInfo, Integer> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("roomId", roomId);
        PreparedDelete<RoomSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * Removes the scenes of every room id in the floor's inclusive range, including any scene
     * whose roomId equals a bound of that range.
     */
    public int deleteForFloor(int floorId) throws SQLException {
        int[] range = FloorManageHelper.getRoomIdRangeByFloor(floorId);
        DeleteBuilder<RoomSceneInfo, Integer> deleteBuilder = deleteBuilder();
        deleteBuilder.where().between("roomId", range[0], range[1]);
        PreparedDelete<RoomSceneInfo> preparedDelete = deleteBuilder.prepare();
        return delete(preparedDelete);
    }

    /**
     * 在事务中同步列表（有则更新，无则新建）
     */
    public void updateOrder(final List<RoomSceneInfo> sceneInfos) throws SQLException {
        // callInTransaction commits only when every createOrUpdate succeeds; any exception rolls
        // back the whole list and is rethrown as SQLException, and a null list commits without
        // changing anything.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            public Void call() throws Exception {
                if (sceneInfos != null) {
                    for (RoomSceneInfo info : sceneInfos) {
                        createOrUpdate(info);
                    }
                }
                return null;
            }
        });
    }
}
