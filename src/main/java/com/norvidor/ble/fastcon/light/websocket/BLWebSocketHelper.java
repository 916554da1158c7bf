/*
 * Subscribes to or unsubscribes from cloud relay messages for the stored gateways by starting or
 * stopping BLWebSocketService. Subscribing sends the service one DataDevPush per gateway.
 * Unsubscribing tears down every relay link before stopping the service.
 */
package com.norvidor.ble.fastcon.light.websocket;

import android.content.Intent;
import android.util.Log;

import cn.com.broadlink.websocket.BLSWebSocket;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.websocket.data.DataDevPush;

import java.util.ArrayList;
import java.util.List;

public class BLWebSocketHelper {

    /**
     * 关注设备对应子设备数据
     */
    public synchronized static void sendDevPush(boolean isSub) {
        if (isSub) {
            startService();
        } else {
            stopService();
        }

    }

    private static void startService() {
        List<DeviceInfo> gatewayList = StorageHelper.devQueryGatewayListWithoutAbility();
        // With no gateways stored, nothing is sent and the service is not started.
        if (gatewayList.isEmpty()) {
            return;
        }
        ArrayList<DataDevPush> dataPushList = new ArrayList<>();
        for (DeviceInfo deviceInfo : gatewayList) {
            dataPushList.add(new DataDevPush(deviceInfo));
        }

        // 启动服务，关注网关消息
        Intent wsService = new Intent(EAppUtils.getApp(), BLWebSocketService.class);
        wsService.putExtra(BLWebSocketService.INTENT_TYPE, BLWebSocketService.TYPE_DEV_PUSH_SUB);
        wsService.putExtra(BLWebSocketService.INTENT_DATA_DEV_PUSH, dataPushList);
        EAppUtils.getApp().startService(wsService);
        Log.w("websocket", "sendDevPush");
    }

    public static void stopService() {
        Log.w("websocket", "stop service");
        // All links are destroyed first. The service's own onDestroy then finishes its client
        // reference.
        BLSWebSocket.destroyAllLink();
        // 结束服务，取消关注网关消息
        Intent wsService = new Intent(EAppUtils.getApp(), BLWebSocketService.class);
        EAppUtils.getApp().stopService(wsService);
    }
}
