package cn.com.broadlink.account;

/**
 * Stand-in for the account SDK's native secret provider (its native library can't be had): the
 * token and body secrets come from the settings bl.account.token.secret and bl.account.body.secret
 * (system properties), empty when unset.
 */
public final class BLAccountEncryptAPI {

    private static final BLAccountEncryptAPI INSTANCE = new BLAccountEncryptAPI();

    public static BLAccountEncryptAPI getInstance() {
        return INSTANCE;
    }

    public String blAccountTokenEncrypt() {
        return System.getProperty("bl.account.token.secret", "");
    }

    public String blAccountBodyEncrypt() {
        return System.getProperty("bl.account.body.secret", "");
    }
}
