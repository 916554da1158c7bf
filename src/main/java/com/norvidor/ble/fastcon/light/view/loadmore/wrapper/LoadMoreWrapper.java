package com.norvidor.ble.fastcon.light.view.loadmore.wrapper;

public class LoadMoreWrapper {
}
