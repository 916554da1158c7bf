package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.bean.FamilyBean;

/**
 * Posted when the current family is edited (the family) or switched (null); needRestart asks the
 * main screen to start over.
 */
public class EventFamilyChanged {
    public FamilyBean familyBean;
    public boolean needRestart;

    public EventFamilyChanged(FamilyBean familyBean) {
        this.familyBean = familyBean;
    }

    public EventFamilyChanged(FamilyBean familyBean, boolean needRestart) {
        this.familyBean = familyBean;
        this.needRestart = needRestart;
    }
}
