package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.Arrays;

/**
 * The "+" menu; its rows, by position: 0 add device, 1 add scene, 2 create group, 3 add
 * automation, 4 scan a QR code.
 */
public class AddMenuPopup extends EListPopup {

    public AddMenuPopup(Activity activity, EBaseRecyclerAdapter.OnClickListener listener) {
        super(activity, Arrays.asList(activity.getString(R.string.device_add_device),
                activity.getString(R.string.home_add_scene),
                activity.getString(R.string.common_create_group),
                activity.getString(R.string.menu_add_automation),
                activity.getString(R.string.menu_scan)), -1, 180, listener);
    }
}
