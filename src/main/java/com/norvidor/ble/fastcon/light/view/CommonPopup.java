package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;

import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.List;

/**
 * Drop-down menu of the given texts; the listener gets the tapped row's position.
 */
public class CommonPopup extends EListPopup {

    public CommonPopup(Activity activity, List<String> items, EBaseRecyclerAdapter.OnClickListener listener) {
        super(activity, items, -1, 180, listener);
    }
}
