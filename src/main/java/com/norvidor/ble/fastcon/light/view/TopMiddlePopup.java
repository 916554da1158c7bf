package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;

import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down under a screen's title listing rooms and groups; the listener gets the tapped row's
 * position and the row's type.
 */
public class TopMiddlePopup extends EListPopup {

    /**
     * A row: its name, the room or group id, and its type (the callers use 1 group, 2 room).
     */
    public static class Bean {
        public String name;
        public int id;
        public int type;

        public Bean(String name, int id, int type) {
            this.name = name;
            this.id = id;
            this.type = type;
        }
    }

    public TopMiddlePopup(Activity activity, List<Bean> beans, EBaseRecyclerAdapter.OnClickListener listener) {
        super(activity, names(beans), -1, 240, new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                if (listener != null) {
                    listener.onClick(position, beans.get(position).type);
                }
            }
        });
    }

    private static List<String> names(List<Bean> beans) {
        List<String> names = new ArrayList<>();
        for (Bean bean : beans) {
            names.add(bean.name);
        }
        return names;
    }
}
