package com.norvidor.ble.fastcon.light.view.calendar.bean;

public class DateBean {
}
