package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;

/**
 * Posted when a fixed group is saved (the group) or deleted (null).
 */
public class EventGroupChange {
    public FixedGroupInfo mGroupInfo;

    public EventGroupChange(FixedGroupInfo mGroupInfo) {
        this.mGroupInfo = mGroupInfo;
    }
}
