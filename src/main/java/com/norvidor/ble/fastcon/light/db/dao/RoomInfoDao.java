package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RoomInfoDao extends BaseDaoImpl<RoomInfo, Integer> {

    public RoomInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), RoomInfo.class);
    }

    public RoomInfoDao(ConnectionSource connectionSource, Class<RoomInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
