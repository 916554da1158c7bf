package com.norvidor.ble.fastcon.light.db.dao;

import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class BLEDeviceInfoDao extends BaseDaoImpl<DeviceInfo, String> {

    public BLEDeviceInfoDao(EBaseDBHelper helper) throws SQLException {
        super(helper.getConnectionSource(), DeviceInfo.class);
    }

    public BLEDeviceInfoDao(ConnectionSource connectionSource, Class<DeviceInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
