/*
 * Turns the families into a list of their names, in the same order, so a tapped position indexes
 * the given list. It marks as chosen the row whose id matches the stored current family and opens
 * 240 dp wide.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;

import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Family chooser drop-down; the current family is shown as chosen, and the listener gets the
 * tapped family's position in the list.
 */
public class FamilyPopup extends EListPopup {

    public FamilyPopup(Activity activity, List<FamilyBean> families, EBaseRecyclerAdapter.OnClickListener listener) {
        super(activity, names(families), currentIndex(families), 240, listener);
    }

    private static List<String> names(List<FamilyBean> families) {
        List<String> names = new ArrayList<>();
        for (FamilyBean family : families) {
            names.add(family.name);
        }
        return names;
    }

    private static int currentIndex(List<FamilyBean> families) {
        // With no stored family, a null id or no match, the result is -1, so no row is shown as
        // chosen. If ids repeat, the first match wins.
        FamilyBean current = StorageHelper.readCurrentFamilyGlobal();
        for (int i = 0; i < families.size(); i++) {
            if (current != null && current.id != null && current.id.equals(families.get(i).id)) {
                return i;
            }
        }
        return -1;
    }
}
