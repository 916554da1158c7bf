package com.norvidor.ble.fastcon.light.view.calendar.bean;

/**
 * A calendar day: solar holds year, month (1 to 12) and day of month.
 */
public class DateBean {
    public int[] solar;

    public DateBean(int year, int month, int day) {
        this.solar = new int[]{year, month, day};
    }

    public int[] getSolar() {
        return solar;
    }
}
