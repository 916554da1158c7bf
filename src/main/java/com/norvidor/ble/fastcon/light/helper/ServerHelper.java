/*
 * A lazily created singleton that holds server entries parsed from R.xml.server_list into a
 * CopyOnWriteArrayList. Each getter re-runs init when the list is null or empty. getDefault picks
 * an entry by the phone's country. getByHost matches on the host, and getCurrent passes the stored
 * region to it as the host. getList filters entries by showInUI and BuildConfig.HOST_ID. The
 * constructor initialises the HTTP utility once, when the singleton is first built.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.BuildConfig;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.util.BLPhoneUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerHelper {

    /**
     * volatile makes double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private volatile static ServerHelper instance;

    private CopyOnWriteArrayList<ServerInfo> mServerList = null;

    private ServerHelper() {
        EOkHttpUtils.getInstance().init();
    }

    public static ServerHelper getInstance() {
        if (null == instance){
            synchronized (ServerHelper.class){
                if (null == instance){
                    instance = new ServerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the list with a new one and fills it as items are parsed. An exception keeps the
     * entries read so far, and the parser is always closed in finally.
     */
    public synchronized void init() {
        mServerList = new CopyOnWriteArrayList<>();
        XmlResourceParser parser = EAppUtils.getApp().getResources().getXml(R.xml.server_list);
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                // Only <item> start tags produce entries. Every loop pass calls next, so other
                // events are skipped.
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        ServerInfo serverInfo = new ServerInfo();
                        // name is read as a resource id, with -1 if missing. hostId defaults to 0
                        // and showInUI defaults to true.
                        serverInfo.name = parser.getAttributeResourceValue(null, "name", -1);
                        serverInfo.host = parser.getAttributeValue(null, "host");
                        serverInfo.local = parser.getAttributeValue(null, "local");
                        serverInfo.license = parser.getAttributeValue(null, "license");
                        serverInfo.licenseId = parser.getAttributeValue(null, "licenseId");
                        serverInfo.companyId = parser.getAttributeValue(null, "companyId");
                        serverInfo.tip = parser.getAttributeValue(null, "tip");
                        serverInfo.hostId = parser.getAttributeIntValue(null, "hostId", 0);
                        serverInfo.showInUI = parser.getAttributeBooleanValue(null, "showInUI", true);
                        mServerList.add(serverInfo);
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    public ServerInfo getDefault() {
        if (mServerList == null || mServerList.isEmpty()) {
            init();
        }
        if (mServerList != null && !mServerList.isEmpty()) {
            String country = BLPhoneUtils.getCountryStrong();
            ELogUtils.d("jyq_local", "getDefaultHost-->country: " + country);
            ServerInfo defaultServerInfo = null;
            if (!TextUtils.isEmpty(country)) {
                // The loop skips hidden entries and does not break, so if several visible entries
                // list the country, the last of them wins. With no country, no match is attempted.
                for (int i = 0; i < mServerList.size(); i++) {
                    ServerInfo serverInfo = mServerList.get(i);
                    if (!serverInfo.showInUI) {
                        continue;
                    }
                    List<String> localList = serverInfo.parseLocal();
                    ELogUtils.d("jyq_local", "getDefaultHost-->localList: " + JSON.toJSONString(localList));
                    // 有地区 按地区匹配
                    if (localList.contains(country)) {
                        defaultServerInfo = serverInfo;
                    }
                }
            }
            // 取系统默认
            if (defaultServerInfo == null) {
                // The fallback is the last entry in the XML, whether or not it is shown in the UI.
                defaultServerInfo = mServerList.get(mServerList.size() - 1);
            }
            return defaultServerInfo;
        } else {
            return null;
        }
    }

    public ServerInfo getByHost(String host) {
        if (mServerList == null || mServerList.isEmpty()) {
            init();
        }
        if (mServerList != null) {
            for (ServerInfo serverInfo : mServerList) {
                // The match ignores case, and null is returned when no entry matches.
                if (serverInfo.host.equalsIgnoreCase(host)) {
                    return serverInfo;
                }
            }
        }
        return null;
    }

    public ServerInfo getCurrent() {
        // The stored region string is looked up as a host name.
        String region = StorageHelper.readRegion();
        return getByHost(region);
    }

    public List<ServerInfo> getList() {
        if (mServerList == null || mServerList.isEmpty()) {
            init();
        }
        List<ServerInfo> serverInfoList = new ArrayList<>();
        for (ServerInfo serverInfo : mServerList) {
            boolean isHostIdAdd = false;
            // An empty HOST_ID admits every entry. Otherwise this is a substring test on the
            // decimal hostId: with HOST_ID "3,5", hostId 5 is kept and hostId 4 is dropped.
            if (TextUtils.isEmpty(BuildConfig.HOST_ID) || BuildConfig.HOST_ID.contains(String.valueOf(serverInfo.hostId))) {
                isHostIdAdd = true;
            }
            if (serverInfo.showInUI && isHostIdAdd) {
                serverInfoList.add(serverInfo);
            }
        }
        return serverInfoList;
    }
}
