package com.norvidor.ble.fastcon.light.ui.push.tools;

import com.norvidor.ble.fastcon.light.ui.push.bean.PushMessageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Received push messages by id, until they are opened; screens pass only the id around.
 */
public class PushMessagePool {

    private static volatile PushMessagePool mInstance;

    private final Map<String, PushMessageInfo> mMessages = new HashMap<>();

    private PushMessagePool() {
    }

    public static PushMessagePool getInstance() {
        if (mInstance == null) {
            synchronized (PushMessagePool.class) {
                if (mInstance == null) {
                    mInstance = new PushMessagePool();
                }
            }
        }
        return mInstance;
    }

    public synchronized void putMessage(String id, PushMessageInfo message) {
        mMessages.put(id, message);
    }

    public synchronized PushMessageInfo getMessage(String id) {
        return id == null ? null : mMessages.get(id);
    }

    /** The message has been opened: it leaves the pool. */
    public synchronized void setOpenMessage(String id) {
        mMessages.remove(id);
    }
}
