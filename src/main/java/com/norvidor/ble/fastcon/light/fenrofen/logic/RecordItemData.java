package com.norvidor.ble.fastcon.light.fenrofen.logic;

import com.fenrofen.sdk.bean.VideoTimeRecord;

import java.util.List;

/**
 * One hour group of the SD card history list: its title and the recordings that start in it.
 */
public class RecordItemData {
    public String titleTime;
    public List<VideoTimeRecord> dataList;
}
