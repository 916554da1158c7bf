/*
 * Runs a LAN exchange over one UDP socket with a device found by broadcast: find, then auth, then
 * hand over the share URL. Each send goes through pack, which wraps a UTF-8 JSON body in BLEUtil's
 * 12-byte LAN header, and through repeat, which resends it every 2 s and arms a 15 s timeout. A
 * receive thread reads replies, takes the message type from the header and calls handle, which
 * stops the resend and timeout and calls the callback for that reply type. startReceiveThread must
 * run before any send, because the timer tasks send through mSocket and skip when it is missing.
 * Replies and timeouts reach callbacks on the receive thread or a Timer thread.
 */
package com.norvidor.ble.fastcon.light.ui.share;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import cn.com.broadlink.blelight.jni.BLEUtil;

/**
 * Phone-to-phone (or phone-to-pad) sharing over the LAN: finds a receiver by broadcast, asks it
 * to accept (auth) and hands it the share URL. Messages use the LAN header of BLEUtil; each
 * request is repeated every 2 s until its answer arrives or the 15 s timeout ends the share.
 */
public class UdpShareHelper {

    private static final String TAG = "jyq_udp_share";
    /**
     * Requests and replies pair up: an even request type n is answered by n + 1.
     */
    private static final int MSG_FIND = 0, MSG_FIND_RES = 1, MSG_AUTH = 2, MSG_AUTH_RES = 3, MSG_SHARE_URL = 4, MSG_SHARE_URL_RES = 5;
    private static final int HEADER_LEN = 12;
    private static final int PORT = 51812;
    private static final int TIMEOUT = 15000;

    /** The share could not go on. */
    public interface ShareFailCallback {
        void onFail();

        void onTimeout();
    }

    public interface DevFoundCallback {
        void onDevFound(BeanFoundRes beanFoundRes);
    }

    public interface AuthCallback {
        void onAuth(boolean success);
    }

    public interface ShareUrlCallback {
        void onShareSuccessRes();
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UdpShareHelper instance;

    private final Random mRandom = new Random();
    /**
     * Starts at a random value from 0 to 255, and pack uses it and advances it once per packed
     * message.
     */
    private int mSeq = mRandom.nextInt(256);
    private DatagramSocket mSocket;
    private Thread mReceiveThread;
    private Timer mSendTimer;
    private Timer mTimeoutTimer;
    private ShareFailCallback mShareFailCallback;
    private DevFoundCallback mDevFoundCallback;
    private AuthCallback mAuthCallback;
    private ShareUrlCallback mShareUrlCallback;
    private String mFoundDevMac;
    private String mFoundDevIp;
    /**
     * Defaults to PORT and is replaced by the port a find reply reports; later auth and URL
     * messages go to this port.
     */
    private int mDevPort = PORT;
    private boolean mExported;
    private DeviceInfo mExportedDev;

    private UdpShareHelper() {
    }

    public static UdpShareHelper getInstance() {
        if (instance == null) {
            synchronized (UdpShareHelper.class) {
                if (instance == null) {
                    instance = new UdpShareHelper();
                }
            }
        }
        return instance;
    }

    /** The Wi-Fi network's broadcast address (all ones on the host part). */
    public static String getBroadcastIp() {
        WifiManager wm = (WifiManager) EAppUtils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        int broadcast = dhcp == null || dhcp.netmask == 0 ? -1 : (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        // Octets are taken from the low byte up, and >>> on the last one keeps it in 0 to 255
        // instead of a sign-extended negative.
        return String.format("%d.%d.%d.%d", broadcast & 0xFF, (broadcast >> 8) & 0xFF, (broadcast >> 16) & 0xFF, (broadcast >>> 24));
    }

    public void setShareFailCallback(ShareFailCallback callback) {
        mShareFailCallback = callback;
    }

    public void setDevFoundCallback(DevFoundCallback callback) {
        mDevFoundCallback = callback;
    }

    public void setAuthCallback(AuthCallback callback) {
        mAuthCallback = callback;
    }

    public void setShareUrlCallback(ShareUrlCallback callback) {
        mShareUrlCallback = callback;
    }

    public void setFoundDevMac(String mac) {
        mFoundDevMac = mac;
    }

    public void setFoundDevIp(String ip) {
        mFoundDevIp = ip;
    }

    /** Whether the found pad joins this family as a device (exported) or only receives data. */
    public void setExported(boolean exported) {
        mExported = exported;
    }

    public void setExportedDev(DeviceInfo dev) {
        mExportedDev = dev;
    }

    /** Opens the socket and listens for answers. */
    public synchronized void startReceiveThread() {
        // Closes any earlier socket first, so the old receive loop sees its socket closed and
        // ends.
        stopReceiveThread();
        try {
            mSocket = new DatagramSocket();
            mSocket.setBroadcast(true);
        } catch (IOException e) {
            ELogUtils.e(TAG, "socket: " + e.getMessage());
            if (mShareFailCallback != null) {
                mShareFailCallback.onFail();
            }
            return;
        }
        final DatagramSocket socket = mSocket;
        mReceiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer serves every packet; handle finishes and the payload is copied out
                // before the next receive overwrites it.
                byte[] buffer = new byte[2048];
                // The loop ends when stopReceiveThread closes the socket: the blocked receive
                // throws, and this check stops the next pass.
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                        socket.receive(dp);
                        if (dp.getLength() >= HEADER_LEN) {
                            BeanBaseMsg msg = new BeanBaseMsg();
                            // The type is a little-endian 16-bit value in header bytes 4 and 5;
                            // bytes 3, 0 give 3, an auth reply.
                            msg.msgType = (buffer[4] & 0xFF) + (buffer[5] & 0xFF) * 256;
                            msg.payload = Arrays.copyOfRange(buffer, HEADER_LEN, dp.getLength());
                            handle(msg, dp.getAddress().getHostAddress());
                        }
                    } catch (IOException e) {
                        // socket closed
                    }
                }
            }
        }, TAG);
        mReceiveThread.start();
    }

    public synchronized void stopReceiveThread() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        mReceiveThread = null;
        // Also cancels the timeout, so a stopped exchange cannot report onTimeout later.
        stopTimeout();
    }

    public synchronized void stopSendTimer() {
        if (mSendTimer != null) {
            mSendTimer.cancel();
            mSendTimer = null;
        }
    }

    private void handle(BeanBaseMsg msg, String fromIp) {
        String text = new String(msg.payload, StandardCharsets.UTF_8);
        switch (msg.msgType) {
            case MSG_FIND_RES:
                BeanFoundRes found = JSON.parseObject(text, BeanFoundRes.class);
                if (found != null && mDevFoundCallback != null) {
                    // A reply without its own ip falls back to the packet's sender address, and a
                    // positive port replaces mDevPort for the requests that follow.
                    if (found.ip == null) {
                        found.ip = fromIp;
                    }
                    if (found.port > 0) {
                        mDevPort = found.port;
                    }
                    // Only the timeout is cancelled here, not the send timer, so the find
                    // broadcast keeps going and further devices can still answer.
                    stopTimeout();
                    mDevFoundCallback.onDevFound(found);
                }
                break;
            case MSG_AUTH_RES:
                // Replies are ignored while no callback is set, which is how callers stop reacting
                // to repeated answers.
                if (mAuthCallback != null) {
                    stopSendTimer();
                    stopTimeout();
                    JSONObject res = JSON.parseObject(text);
                    // Status 0 means accepted; an empty body or any other status counts as
                    // refused.
                    mAuthCallback.onAuth(res != null && res.getIntValue("status") == 0);
                }
                break;
            case MSG_SHARE_URL_RES:
                if (mShareUrlCallback != null) {
                    stopSendTimer();
                    stopTimeout();
                    mShareUrlCallback.onShareSuccessRes();
                }
                break;
            default:
                break;
        }
    }

    private byte[] pack(int type, String body) {
        // A null body packs as a header only, as the find message does.
        byte[] payload = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[HEADER_LEN + payload.length];
        // BLEUtil writes the header into the first 12 bytes of out, and the payload is copied
        // after it. The sequence sent is mSeq modulo 256, so 257 sends 1.
        BLEUtil.package_lan_cmd(type, mSeq++ % 256, payload, payload.length, out);
        System.arraycopy(payload, 0, out, HEADER_LEN, payload.length);
        return out;
    }

    /** Repeats the message every 2 s to the address until stopped. */
    private synchronized void repeat(final byte[] data, final String ip, final int port) {
        // Replaces any running resend and restarts the 15 s timeout, so only the latest request is
        // repeated.
        stopSendTimer();
        startTimeout();
        mSendTimer = new Timer();
        // The first send happens at once, then one every 2000 ms.
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // mSocket is read on each tick, so a resend after stopReceiveThread does nothing.
                DatagramSocket socket = mSocket;
                if (socket == null || socket.isClosed()) {
                    return;
                }
                try {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
                } catch (IOException e) {
                    ELogUtils.e(TAG, "send: " + e.getMessage());
                }
            }
        }, 0, 2000);
    }

    private synchronized void startTimeout() {
        stopTimeout();
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // On expiry the resend stops, but the socket and receive thread stay open.
                stopSendTimer();
                if (mShareFailCallback != null) {
                    mShareFailCallback.onTimeout();
                }
            }
        }, TIMEOUT);
    }

    private synchronized void stopTimeout() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }

    /**
     * Find goes to the subnet broadcast address on the fixed port, because the device's address is
     * not known yet.
     */
    public void sendFindDev(DevFoundCallback callback) {
        mDevFoundCallback = callback;
        repeat(pack(MSG_FIND, null), getBroadcastIp(), PORT);
    }

    /** Asks the found device to accept the share; when exporting, it also learns its address in this family. */
    public void sendAuth(AuthCallback callback) {
        mAuthCallback = callback;
        JSONObject body = new JSONObject();
        body.put("mac", mFoundDevMac);
        body.put("exported", mExported);
        // Device fields are sent only in export mode; roomId is whatever the location step wrote
        // into the exported device.
        if (mExported && mExportedDev != null) {
            body.put("did", mExportedDev.did);
            body.put("addr", mExportedDev.addr);
            body.put("roomId", mExportedDev.roomId);
            body.put("name", mExportedDev.name);
        }
        // Auth and URL requests go straight to the found ip and the port from the find reply, not
        // to broadcast.
        repeat(pack(MSG_AUTH, body.toJSONString()), mFoundDevIp, mDevPort);
    }

    public void sendShareDataUrl(String url, ShareUrlCallback callback) {
        mShareUrlCallback = callback;
        JSONObject body = new JSONObject();
        body.put("mac", mFoundDevMac);
        body.put("url", url);
        repeat(pack(MSG_SHARE_URL, body.toJSONString()), mFoundDevIp, mDevPort);
    }

    public DeviceInfo getExportedDev() {
        return mExportedDev;
    }

    public boolean isExported() {
        return mExported;
    }
}
