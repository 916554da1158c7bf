package com.norvidor.ble.fastcon.light.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud server from the server list: name (string id), host, the countries it serves, licence
 * and ids.
 */
public class ServerInfo {
    public int name;
    public String host;
    public String local;
    public String license;
    public String licenseId;
    public String companyId;
    public String tip;
    public int hostId;
    public boolean showInUI = true;

    /**
     * The comma-separated countries of local, e.g. "CN,HK" gives [CN, HK].
     */
    public List<String> parseLocal() {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(local)) {
            for (String s : local.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }
}
