/*
 * Builds the common header for push requests. messageId and licenseId are filled by field
 * initializers, which run before either constructor body. The two constructors differ only in
 * where authorizationCode comes from: VoiceSkillHelper.genCode or the caller. The user id, push
 * system, stored language and a fixed app id are read fresh on every construction.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.VoiceSkillHelper;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;

public class BLPushCommonHeader {
    /**
     * messageId : 964787cf0b4b411cb82148984c600360
     * licenseId : YOUR_LICENSE_ID
     * authorizationCode : 964787cf0b4b411cb82148984c600360
     * userId :
     * appId : com.norvidor.uastd
     * system : Android
     * language : zh_cn
     * timestamp : 1600999968
     */

    public String messageId = "android_ble_push_" + System.currentTimeMillis();
    /**
     * The licenseId is taken from whichever server ServerHelper reports as current when the header
     * is built.
     */
    public String licenseId = ServerHelper.getInstance().getCurrent().licenseId;
    public String authorizationCode;
    public String userId;
    public String appId;
    public String system;
    public String language;
    public String timestamp;

    public BLPushCommonHeader() {
        this.authorizationCode = VoiceSkillHelper.genCode();
        this.userId = BLPushHelper.getInstance().getPushUid();
        this.appId = "com.norvidor.ble.light";
        this.system = BLPushHelper.getInstance().getPushSystem();
        this.language = StorageHelper.readLang();
        // The timestamp is in whole seconds, not milliseconds. For example, 1600999968123 ms
        // becomes "1600999968".
        this.timestamp = String.valueOf( System.currentTimeMillis()/1000);
    }

    /**
     * Use this constructor when an authorization code already exists; otherwise the no-arg
     * constructor generates a new one.
     */
    public BLPushCommonHeader(String authorizationCode) {
        this.authorizationCode = authorizationCode;
        this.userId = BLPushHelper.getInstance().getPushUid();
        this.appId = "com.norvidor.ble.light";
        this.system = BLPushHelper.getInstance().getPushSystem();
        this.language = StorageHelper.readLang();
        this.timestamp = String.valueOf( System.currentTimeMillis()/1000);
    }
}
