package cn.com.broadlink.blelight.jni;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the BLE mesh SDK's native helpers. header_encrypt is its own inverse (XOR with a
 * SHA-256 key stream whose key comes from the system property "blelight.share.key"), so the same
 * call seals and opens shared and backed-up data. package_lan_cmd puts the 12-byte LAN header in
 * front of a payload: length (2 bytes), checksum (2), message type (2), sequence (1), 0 (1),
 * payload length (4), all little endian.
 */
public class BLEUtil {

    public static void header_encrypt(byte[] in, int len, byte[] out) {
        byte[] block = new byte[0];
        byte[] key = System.getProperty("blelight.share.key", "").getBytes(StandardCharsets.UTF_8);
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (int i = 0; i < len; i++) {
                if (i % 32 == 0) {
                    sha.update(key);
                    sha.update(block);
                    block = sha.digest();
                }
                out[i] = (byte) (in[i] ^ block[i % 32]);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void package_lan_cmd(int msgType, int seq, byte[] payload, int payloadLen, byte[] out) {
        int total = 12 + payloadLen;
        out[0] = (byte) total;
        out[1] = (byte) (total >> 8);
        out[4] = (byte) msgType;
        out[5] = (byte) (msgType >> 8);
        out[6] = (byte) seq;
        out[7] = 0;
        for (int i = 0; i < 4; i++) {
            out[8 + i] = (byte) (payloadLen >> (8 * i));
        }
        System.arraycopy(payload, 0, out, 12, payloadLen);
        int sum = 0;
        for (int i = 0; i < total; i++) {
            if (i != 2 && i != 3) {
                sum += out[i] & 0xFF;
            }
        }
        out[2] = (byte) sum;
        out[3] = (byte) (sum >> 8);
    }
}
