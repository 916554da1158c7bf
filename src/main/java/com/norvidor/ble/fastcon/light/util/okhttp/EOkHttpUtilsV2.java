package com.norvidor.ble.fastcon.light.util.okhttp;

public class EOkHttpUtilsV2 {
}
