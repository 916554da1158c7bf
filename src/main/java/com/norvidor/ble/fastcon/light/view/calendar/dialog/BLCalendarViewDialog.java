package com.norvidor.ble.fastcon.light.view.calendar.dialog;

public class BLCalendarViewDialog {
}
