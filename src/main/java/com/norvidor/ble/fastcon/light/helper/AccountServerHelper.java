/*
 * Reads the account server list from an XML resource and chooses an entry by phone country, by
 * host string, or by the region saved in storage. The list is built lazily by init. Each lookup
 * calls init again while the list is null or empty, so a resource that yields no items is parsed
 * again on every call. Constructing the singleton initialises the shared HTTP utility once.
 * getList hides entries flagged as not shown in the UI, while getByHost and getDefault's fallback
 * still consider them.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.util.BLPhoneUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号相关的host
 */
public class AccountServerHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AccountServerHelper instance = null;

    private AccountServerHelper() {
        EOkHttpUtils.getInstance().init();
    }

    public static AccountServerHelper getInstance() {
        if (instance == null) {
            synchronized (AccountServerHelper.class) {
                if (instance == null) {
                    instance = new AccountServerHelper();
                }
            }
        }
        return instance;
    }

    private List<ServerInfo> mServerList = null;

    public void init() {
        // The list is replaced rather than appended to, so calling init twice does not duplicate
        // entries.
        mServerList = new ArrayList<>();
        XmlResourceParser xmlParser = EAppUtils.getApp().getResources().getXml(R.xml.server_list_account);
        try {
            // Only "item" start tags become entries. A missing attribute gives null for the string
            // fields, 0 for hostId, true for showInUI and -1 for the name resource id.
            while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlResourceParser.START_TAG) {
                    if (xmlParser.getName().equals("item")) {
                        ServerInfo serverInfo = new ServerInfo();
                        serverInfo.name = xmlParser.getAttributeResourceValue(null, "name", -1);
                        serverInfo.host = xmlParser.getAttributeValue(null, "host");
                        serverInfo.local = xmlParser.getAttributeValue(null, "local");
                        serverInfo.license = xmlParser.getAttributeValue(null, "license");
                        serverInfo.licenseId = xmlParser.getAttributeValue(null, "licenseId");
                        serverInfo.companyId = xmlParser.getAttributeValue(null, "companyId");
                        serverInfo.tip = xmlParser.getAttributeValue(null, "tip");
                        serverInfo.hostId = xmlParser.getAttributeIntValue(null, "hostId", 0);
                        serverInfo.showInUI = xmlParser.getAttributeBooleanValue(null, "showInUI", true);
                        mServerList.add(serverInfo);
                    }
                }
                xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xmlParser.close();
        }
    }

    public ServerInfo getDefault() {
        if (mServerList == null || mServerList.isEmpty()) {
            init();
        }
        ServerInfo result = null;
        if (mServerList != null && !mServerList.isEmpty()) {
            String country = BLPhoneUtils.getCountryStrong();
            ELogUtils.d("jyq_local_account", "getDefaultHost-->country: " + country);
            if (!TextUtils.isEmpty(country)) {
                // The loop does not break. If visible entries A and C both list the country,
                // result ends as C, so the last match wins.
                for (int i = 0; i < mServerList.size(); i++) {
                    ServerInfo serverInfo = mServerList.get(i);
                    if (serverInfo.showInUI) {
                        List<String> localList = serverInfo.parseLocal();
                        ELogUtils.d("jyq_local_account", "getDefaultHost-->localList: " + JSON.toJSONString(localList));
                        if (localList.contains(country)) {
                            result = serverInfo;
                        }
                    }
                }
            }
            // With no country or no match, the last entry in the resource is used, even if it is
            // hidden from the UI.
            if (result == null) {
                result = mServerList.get(mServerList.size() - 1);
            }
        }
        return result;
    }

    public ServerInfo getByHost(String host) {
        if (mServerList == null || mServerList.isEmpty()) {
            init();
        }
        if (mServerList != null) {
            for (ServerInfo serverInfo : mServerList) {
                // Hosts are compared ignoring case. A null host argument matches nothing, and the
                // method then returns null.
                if (serverInfo.host.equalsIgnoreCase(host)) {
                    return serverInfo;
                }
            }
        }
        return null;
    }

    public ServerInfo getCurrent() {
        // The saved region string is treated as a host, so the result is null when it matches no
        // entry.
        String currentHost = StorageHelper.readAccountRegion();
        return getByHost(currentHost);
    }

    public List<ServerInfo> getList() {
        if (mServerList == null || mServerList.isEmpty()) {
            init();
        }
        List<ServerInfo> showServers = new ArrayList<>();
        // After init, mServerList is non-null here even if the resource produced no items.
        for (ServerInfo info : mServerList) {
            if (info.showInUI) {
                showServers.add(info);
            }
        }
        return showServers;
    }

    /**
     * No saved region counts as China. Otherwise the answer depends only on whether the saved host
     * contains "chn".
     */
    public static boolean isChn() {
        String host = StorageHelper.readAccountRegion();
        if (!TextUtils.isEmpty(host)) {
            return host.contains("chn");
        }
        return true;
    }
}
