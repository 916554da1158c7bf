package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RoomSceneInfoDao extends BaseDaoImpl<RoomSceneInfo, Integer> {

    public RoomSceneInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), RoomSceneInfo.class);
    }

    public RoomSceneInfoDao(ConnectionSource connectionSource, Class<RoomSceneInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
