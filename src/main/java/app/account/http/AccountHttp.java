/*
 * Sends account requests with a signature and an encrypted body through the inherited post and
 * multipartPost helpers. Both methods build the same parameter map. It holds a timestamp in
 * seconds, then a token that hashes the plaintext body with one value from BLAccountEncryptAPI,
 * then the caller's extra entries. The body is encrypted with a key hashed from that same
 * timestamp and a second BLAccountEncryptAPI value. The timestamp sent and the key come from a
 * single clock reading.
 */
package app.account.http;

import cn.com.broadlink.account.BLAccountEncryptAPI;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLTrustManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AccountHttp extends BLBaseHttpAccessor {

    public static String postJson(String url, Map<String, String> map, String str, int i) {
        // Seconds, not milliseconds: 5999 ms becomes "5". The clock is read once, so the timestamp
        // parameter and the key derived on the next line match.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        String md5 = BLCommonTools.md5(timestamp + BLAccountEncryptAPI.getInstance().blAccountTokenEncrypt());
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp);
        // The token hashes the plaintext body, not the encrypted one.
        params.put("token", BLCommonTools.md5(str + BLAccountEncryptAPI.getInstance().blAccountBodyEncrypt()));
        // Caller entries are copied last, so a key named timestamp or token replaces the generated
        // value. A null or empty map adds nothing.
        if (map != null && !map.isEmpty()) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                params.put(key, map.get(key));
            }
        }
        BLCommonTools.debug("Json Param: " + str);
        // The md5 digest computed above is converted to key bytes for encrypting the body. A new
        // BLTrustManager is passed with each request.
        return BLBaseHttpAccessor.post(url, params, BLCommonTools.aesNoPadding(BLCommonTools.parseStringToByte(md5), str), i,
                new BLTrustManager());
    }

    /**
     * multipart post of the encrypted text and an optional picture
     */
    public static String postMultipart(String url, Map<String, String> excludeParams, String text, File file,
                                       int timeoutMillis) {
        String nowTime = String.valueOf(System.currentTimeMillis() / 1000L);
        String nowTime_md5_key = BLCommonTools.md5(nowTime + BLAccountEncryptAPI.getInstance().blAccountTokenEncrypt());

        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", nowTime);
        map.put("token", BLCommonTools.md5(text + BLAccountEncryptAPI.getInstance().blAccountBodyEncrypt()));
        if (excludeParams != null && !excludeParams.isEmpty()) {
            Set<String> keys = excludeParams.keySet();
            for (String key : keys) {
                map.put(key, excludeParams.get(key));
            }
        }
        BLCommonTools.debug("text: " + text);
        Map<String, Object> multipart = new HashMap<String, Object>(2);
        // Uses the same key derivation as postJson. Only the text part is encrypted; the picture
        // file goes into the multipart map as the File object itself.
        multipart.put("text", BLCommonTools.aesNoPadding(BLCommonTools.parseStringToByte(nowTime_md5_key), text));
        // Without a file, the multipart body carries only the text part.
        if (file != null) {
            multipart.put("picdata", file);
        }
        return multipartPost(url, map, multipart, timeoutMillis, new BLTrustManager());
    }
}
