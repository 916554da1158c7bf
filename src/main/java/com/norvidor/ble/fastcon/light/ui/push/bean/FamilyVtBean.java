package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;

/**
 * The family's gateway (did and token) that push requests act for.
 */
public class FamilyVtBean {
    public String did;
    public String token;

    public FamilyVtBean() {
    }

    public FamilyVtBean(CloudShareHelper.DidTokenBean didToken) {
        if (didToken != null) {
            this.did = didToken.did;
            this.token = didToken.token;
        }
    }
}
