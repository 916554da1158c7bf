package com.norvidor.ble.fastcon.light.view.loadmore.listener;

public abstract class EndlessRecyclerOnScrollListener {
}
