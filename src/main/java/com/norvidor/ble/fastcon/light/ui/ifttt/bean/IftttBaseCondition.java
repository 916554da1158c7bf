package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcelable;

/**
 * Base of an automation condition; id tells the conditions of one rule apart.
 */
public abstract class IftttBaseCondition implements Parcelable {
    public long id = System.currentTimeMillis();
}
