package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * An alert shown on the main screen: its id (a string id, 0 only refreshes), its text, and
 * whether it is to be shown (true) or taken away.
 */
public class EventAlert {
    public int id;
    public String tip;
    public boolean enable = true;

    public EventAlert(int id, String tip) {
        this.id = id;
        this.tip = tip;
    }
}
