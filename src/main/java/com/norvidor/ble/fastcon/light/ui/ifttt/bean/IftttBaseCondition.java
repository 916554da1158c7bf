package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of an automation condition; id tells the conditions of one rule apart.
 */
public abstract class IftttBaseCondition implements Parcelable {
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    public long id = NEXT_ID.incrementAndGet();
}
