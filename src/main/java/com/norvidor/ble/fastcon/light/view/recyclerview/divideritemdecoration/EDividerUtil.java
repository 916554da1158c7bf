package com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration;

public class EDividerUtil {
}
