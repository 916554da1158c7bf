/*
 * Finds gateways on the local network and pushes shared data to them over UDP broadcast. For
 * discovery, a header-only packet is broadcast three times every 2 s on a new socket per tick, and
 * one reply is read; a find response is passed to the callback, and its port is kept for later
 * sends. For sharing, the JSON text is split into 1024-character frames, every frame not yet
 * acknowledged is rebroadcast every 2 s on one shared socket, and bitmap acknowledgements remove
 * frames until none remain, which reports success and stops everything. A separate one-shot timer
 * stops sending and calls the fail callback if it fires first. All of this state lives in one
 * singleton that is touched from the caller's thread and from the timer threads.
 */
package com.norvidor.ble.fastcon.light.ui.share;

import android.os.SystemClock;

import cn.com.broadlink.blelight.jni.BLEUtil;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class UdpShareLanGwHelper {

    /**
     * 发现设备
     */
    private static final int MSG_TYPE_FIND = 0;
    /**
     * 发现设备响应
     */
    private static final int MSG_TYPE_FIND_RES = 1;
    /**
     * 发送共享数据
     */
    private static final int MSG_TYPE_SHARE_DATA_BLOCK = 14;
    /**
     * 发送共享数据响应
     */
    private static final int MSG_TYPE_SHARE_DATA_BLOCK_RES = 15;
    /**
     * lan头大小
     */
    private static final int HEADER_LEN = 12;
    /**
     * 发送共享数据头大小
     */
    private static final int PAYLOAD_HEADER_LEN = 8;

    /**
     * Starts at a random value from 0 to 255, and each packaged packet passes the next value
     * modulo 256 as its sequence number.
     */
    private int mSeq = new Random().nextInt(256);

    /**
     * 每次共享数据的消息ID，用于区别不同次的发送
     */
    private int mMsgId;

    /**
     * 单次共享数据的大小，字节
     */
    private final int FRAME_SIZE = 1024;

    /**
     * Periodic send loop; null means no loop is running, and both startSendTimer overloads only
     * schedule a loop when it is null.
     */
    private Timer mTimer;
    /**
     * 尚未被确认接收的共享数据帧序号
     */
    private List<Integer> mSendIndexList;

    /**
     * Set by stopSend and checked after each frame in the share loop, so a stop ends the current
     * tick early.
     */
    private boolean mIsStopSend = false;

    /**
     * One-shot timer whose expiry stops sending and reports onTimeout.
     */
    private Timer mTimeoutTimer;

    /**
     * 发送共享数据阶段异常回调处理，如：超时、发送失败
     */
    private ShareFailCallback mShareFailCallback;
    /**
     * 发现设备的回调
     */
    private DevFoundCallback mDevFoundCallback;
    /**
     * 共享数据回调
     */
    private ShareDataCallback mShareDataCallback;

    private UdpShareLanGwHelper() {
    }

    private static volatile UdpShareLanGwHelper instance;

    /**
     * Double-checked locking; the volatile field makes sure a thread that sees a non-null instance
     * sees a fully built one.
     */
    public static UdpShareLanGwHelper getInstance() {
        if (instance == null) {
            synchronized (UdpShareLanGwHelper.class) {
                if (instance == null) {
                    instance = new UdpShareLanGwHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 设置发送的目标端口，默认为51812
     */
    public void init(int port) {
        // A later find response replaces this value with the port the gateway reports.
        mPort = port;
    }

    public void stopEverything() {
        // Cancelling the timeout first keeps it from firing onTimeout during the stop; closing the
        // socket unblocks a pending receive before the loop is cancelled.
        stopTimeoutCounter();
        stopSend("222");
        stopSendTimer();
    }

    /**
     * 发现局域网内的设备信息
     */
    public void sendFindDev(DevFoundCallback devFoundCallback) {
        mIsStopSend = false;
        // Holds one entry, so the list is not empty; the share-response branch in receive skips
        // when the list is empty.
        mSendIndexList = new ArrayList<>();
        mSendIndexList.add(MSG_TYPE_FIND);
        mDevFoundCallback = devFoundCallback;
        // Header only, with a zero-length payload.
        byte[] sendData = new byte[HEADER_LEN];
        byte[] empty_payload = new byte[]{};
        BLEUtil.package_lan_cmd(MSG_TYPE_FIND, mSeq++ % 256, empty_payload, 0, sendData);
        startSendTimer(sendData);
        // If no reply ends this within 5 s, sending stops and the fail callback's onTimeout runs,
        // even though this is discovery.
        startTimeoutCounter(5000);
    }

    /**
     * 使用广播的形式发送共享数据
     */
    public void sendShareData(ShareDataCallback shareDataCallback) {
        mShareDataCallback = shareDataCallback;
        DataUploadHelper.UploadBeanWrapper uploadBeanWrapper = DataUploadHelper.getInstance().getPrivateData();
        // With no private data, only a toast is shown, and neither the callback nor the timeout
        // runs.
        if (uploadBeanWrapper == null) {
            EToastUtils.show(R.string.tip_no_gateway_found);
            return;
        }
        // The low 32 bits of the current time, which is echoed in replies so that replies to
        // earlier shares can be filtered out.
        mMsgId = (int) System.currentTimeMillis();
        String dataStr = JSON.toJSONString(uploadBeanWrapper.uploadBean);
        ELogUtils.w("jyq_udp", "sendShareData dataStr.length = " + dataStr.length());
        startSendTimer(dataStr);
    }

    /**
     * @param frameCount 总帧数
     * @param index      帧序号
     * @param body       数据内容
     */
    private byte[] getSendData(int frameCount, int index, String body) {
        // Payload layout, little-endian: bytes 0-3 msgId, 4-5 dataLen, 6-7 zero, 8-9 frameCount,
        // 10-11 index, then the body. For a 1024-byte ASCII body, dataLen is 1028, payloadLen is
        // 1036, and the packet is 1048 bytes.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // 帧总数与帧序号占4字节，计入长度
        int dataLen = bytes.length + 4;
        int payloadLen = PAYLOAD_HEADER_LEN + dataLen;
        byte[] payload = new byte[payloadLen];
        payload[0] = (byte) ((mMsgId) & 0xFF);
        payload[1] = (byte) ((mMsgId >> 8) & 0xFF);
        payload[2] = (byte) ((mMsgId >> 16) & 0xFF);
        payload[3] = (byte) ((mMsgId >> 24) & 0xFF);
        payload[4] = (byte) ((dataLen) & 0xFF);
        payload[5] = (byte) (((dataLen) >> 8) & 0xFF);
        payload[6] = 0;
        payload[7] = 0;
        payload[8] = (byte) (frameCount & 0xFF);
        payload[9] = (byte) ((frameCount >> 8) & 0xFF);
        payload[10] = (byte) (index & 0xFF);//已发送包ID
        payload[11] = (byte) ((index >> 8 & 0xFF));

        for (int i = 0; i < bytes.length; i++) {
            payload[i + PAYLOAD_HEADER_LEN + 4] = bytes[i];
        }

        // Sized for header plus payload; the native call writes the finished packet into this
        // buffer.
        byte[] lanHeader = new byte[HEADER_LEN + payloadLen];
        BLEUtil.package_lan_cmd(MSG_TYPE_SHARE_DATA_BLOCK, mSeq++ % 256, payload, payloadLen, lanHeader);
        return lanHeader;
    }

    /**
     * @param sendData 发送的数据，需经过{@link BLEUtil#package_lan_cmd(int, int, byte[], int, byte[])}处理
     */
    private void startSendTimer(byte[] sendData) {
        // Cancelling first lets the null check below schedule a new loop; the broadcast address is
        // looked up once, on the calling thread.
        stopSendTimer();
        String finalIp = UdpShareHelper.getBroadcastIp();
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Each tick uses a new socket with a 1.5 s read timeout, sends three copies,
                    // waits for a single reply, and closes the socket in finally.
                    DatagramSocket client = null;
                    try {
                        InetAddress broadCastAddr = InetAddress.getByName(finalIp);
                        client = new DatagramSocket();
                        client.setSoTimeout(1500);
                        DatagramPacket dp = new DatagramPacket(sendData, sendData.length, broadCastAddr, mPort);
                        for (int i = 0; i < 3; i++) {
                            client.send(dp);
                        }
                        ELogUtils.d("jyq_udp", "send: " + EConvertUtils.bytes2HexStr(sendData));
                        receive(client);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (client != null) {
                            client.close();
                        }
                    }
                }
            }, 0, 2000);
        }
    }

    /**
     * @param dataStr 发送的数据
     */
    private void startSendTimer(String dataStr) {
        // One socket is shared by every tick so that gateway replies reach the same local port;
        // any earlier socket is closed first.
        stopSendTimer();
        String finalIp = UdpShareHelper.getBroadcastIp();
        mIsStopSend = false;
        try {
            if (mClient != null) {
                mClient.close();
            }
            mClient = new DatagramSocket();
            mClient.setSoTimeout(2000);
            ELogUtils.e("jyq_udp", "mClient.port=" + mClient.getLocalPort());
        } catch (IOException e) {
            e.printStackTrace();
            ELogUtils.e("jyq_udp", "send DatagramSocket create failed");
            return;
        }
        // Frames are counted in characters and rounded up: 2500 characters gives 2 with remainder
        // 452, so 3 frames. An empty string gives 0 frames, and then only the timeout ends the
        // share.
        int frameCount = dataStr.length() / FRAME_SIZE;
        if (dataStr.length() % FRAME_SIZE > 0) {
            frameCount += 1;
        }
        // 通信超时计时，帧数如果少于15，则按照15s处理
        startTimeoutCounter(Math.max(15, frameCount) * 1000);
        int finalFrameSize = frameCount;
        // Every frame index starts out pending; acknowledgements in receive remove them.
        mSendIndexList = new ArrayList<>();
        for (int i = 0; i < finalFrameSize; i++) {
            mSendIndexList.add(i);
        }
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        InetAddress broadCastAddr = InetAddress.getByName(finalIp);
                        ELogUtils.w("jyq_udp", String.format(Locale.ENGLISH, "send-mSendIndex -> %s", JSON.toJSONString(mSendIndexList)));
                        // Each tick resends only the frames still pending. The last frame takes
                        // the rest of the text, so for 2500 characters frame 2 covers 2048 to
                        // 2500.
                        for (int i = 0; i < finalFrameSize; i++) {
                            if (mSendIndexList.contains(i)) {
                                String sendBody = dataStr.substring(i * FRAME_SIZE, i != finalFrameSize - 1 ? (i + 1) * FRAME_SIZE : dataStr.length());
                                byte[] sendData = getSendData(finalFrameSize, i, sendBody);
                                DatagramPacket dp = new DatagramPacket(sendData, sendData.length, broadCastAddr, mPort);
                                // Three copies 10 ms apart.
                                for (int j = 0; j < 3; j++) {
                                    mClient.send(dp);
                                    SystemClock.sleep(10);
                                }
                                ELogUtils.d("jyq_udp", String.format(Locale.ENGLISH, "msgId[%d], send[%d][%d]", mMsgId, mClient.getLocalPort(), i));
                                if (mIsStopSend) {
                                    ELogUtils.e("jyq_udp", "send timertask return because mIsStopReceive is true! ");
                                    return;
                                }
                            }
                        }
                        // Exactly one reply is read per tick, with the socket's 2 s timeout, so at
                        // most one acknowledgement bitmap is applied per tick.
                        receive(mClient);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 2000);
        }
    }

    /**
     * Cancelling stops future ticks; a tick that is already running goes on until it returns.
     */
    public void stopSendTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Reads the message type from header bytes 4-5, little-endian, so 0x0F 0x00 gives 15, a share
     * response; the payload is the received bytes after the 12-byte header.
     */
    private BeanBaseMsg parseMsgType(int localPort, DatagramPacket dp) {
        byte[] body = dp.getData();
        int length = dp.getLength();
        int port = dp.getPort();

        ELogUtils.i("jyq_udp", String.format(Locale.ENGLISH, "receive localPort[%d], dataPort[%d]: %s\n %s", localPort, port, EConvertUtils.bytes2HexStr(body).substring(0, length * 2), new String(body).substring(0, length)));

        if (body.length < HEADER_LEN) {//lan基本头部长度
            return null;
        }
        int msgType = (body[4] & 0xFF) + (body[5] & 0xFF) * 256;
        BeanBaseMsg baseMsg = new BeanBaseMsg();
        baseMsg.msgType = msgType;
        baseMsg.payload = Arrays.copyOfRange(body, HEADER_LEN, length);
        ELogUtils.d("jyq_udp", "receive---parsed> " + msgType + ", " + EConvertUtils.bytes2HexStr(baseMsg.payload));
        return baseMsg;
    }

    /**
     * Default target port, replaced by init or by the port in a find response.
     */
    private int mPort = 51812;
    /**
     * Socket shared by the share loop; discovery uses its own per-tick sockets.
     */
    private DatagramSocket mClient = null;

    /**
     * Closing the socket makes a blocked receive throw, which ends that tick.
     */
    public void stopSend(String tag) {
        ELogUtils.w("jyq_udp", "stopReceiveThread " + tag);
        mIsStopSend = true;
        if (mClient != null) {
            mClient.close();
        }
    }

    /**
     * Reads one datagram of up to 1024 bytes. Timeouts, a closed socket and JSON parse errors are
     * all caught here, so the calling tick just ends.
     */
    private void receive(DatagramSocket client) {
        byte[] buffer = new byte[1024];
        try {
            DatagramPacket dp = new DatagramPacket(buffer, 1024);
            client.receive(dp);
            BeanBaseMsg baseMsg = parseMsgType(client.getLocalPort(), dp);
            if (baseMsg == null) {
                return;
            }
            switch (baseMsg.msgType) {
                case MSG_TYPE_FIND_RES:// 收到设备发现后的回调
                    if (mDevFoundCallback != null) {
                        String resStr = new String(baseMsg.payload);
                        ELogUtils.e("jyq_udp", "devFoundRes -> " + resStr);
                        BeanFoundRes beanFoundRes = JSON.parseObject(resStr, BeanFoundRes.class);
                        // Later sends go to the port the gateway reports.
                        mPort = beanFoundRes.port;
                        mDevFoundCallback.onDevFound(beanFoundRes);
                    }
                    break;
                case MSG_TYPE_SHARE_DATA_BLOCK_RES:// 发送全局数据结果回调
                    ELogUtils.e("jyq_udp", "MSG_TYPE_SHARE_DATA_PRIVATE_RES");
                    if (mShareDataCallback == null || mSendIndexList == null || mSendIndexList.isEmpty()) {//作为异常过滤，mSendIndexList在发送广播时创建，不会为null
                        break;
                    }
                    // Reply payload: bytes 0-3 msgId, bytes 4-5 the bitmap length in bytes, and
                    // the bitmap itself from offset 8.
                    int msgID = ((baseMsg.payload[3] & 0xFF) << 24) | ((baseMsg.payload[2] & 0xFF) << 16) | ((baseMsg.payload[1] & 0xFF) << 8) | (baseMsg.payload[0] & 0xFF);
                    int len = ((baseMsg.payload[5] & 0xFF) << 8) | (baseMsg.payload[4] & 0xFF);
                    ELogUtils.e("jyq_udp", String.format(Locale.ENGLISH, "dataBlock -> msgId[%d], MSG_ID[%d], len[%d]", msgID, mMsgId, len));
                    if (msgID != mMsgId) {// 非本次消息的回复包直接过滤
                        break;
                    }
                    int bitCount = 0;
                    List<Integer> receivedFrameFinishList = new ArrayList<>();
                    // Bit j of bitmap byte i marks frame i*8+j as received; for example, len 1
                    // with byte 0x05 marks frames 0 and 2.
                    for (int i = 0; i < len; i++) {
                        byte b = baseMsg.payload[i + PAYLOAD_HEADER_LEN];
                        for (byte j = 0; j < 8; j++, bitCount++) {
                            if ((b >> j & 1) == 1) {// bit位为1表示此帧完成接收
                                receivedFrameFinishList.add(bitCount);
                            }
                        }
                    }
                    // removeAll compares Integer values, so duplicate or unknown indices do no
                    // harm.
                    mSendIndexList.removeAll(receivedFrameFinishList); // 移除已接收完成的帧序号，直至全部接收完成。即mSendIndexList中保留的为未接收完成的帧序号
                    ELogUtils.e("jyq_udp", String.format(Locale.ENGLISH, "receive-mSendIndex -> %s", JSON.toJSONString(mSendIndexList)));
                    if (mSendIndexList.isEmpty()) {
                        BeanShareDataRes shareDataRes = new BeanShareDataRes();
                        mShareDataCallback.onShareDataRes(shareDataRes);
                        // The timeout is cancelled right after the callback, so it cannot also
                        // report onTimeout for a share that succeeded.
                        stopTimeoutCounter();
                        stopSend("333");
                        stopSendTimer();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传输超时计时
     */
    private void startTimeoutCounter(int time) {
        // Restarting replaces any running countdown, so only the latest time limit applies.
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timeout timer's thread, so onTimeout is called on that thread.
                stopSend("444");
                stopSendTimer();
                if (mShareFailCallback != null) {
                    mShareFailCallback.onTimeout();
                }
            }
        }, time);
    }

    /**
     * Cancels without clearing the field; startTimeoutCounter simply replaces it.
     */
    public void stopTimeoutCounter() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
    }

    /**
     * Only the timeout path calls this callback.
     */
    public void setShareFailCallback(ShareFailCallback shareFailCallback) {
        mShareFailCallback = shareFailCallback;
    }

    /**
     * 发送共享数据阶段异常处理
     */
    public interface ShareFailCallback {
        /**
         * 发送失败，目前流程不会走到此回调
         */
        void onFail();

        /**
         * 在一定时间内未收到网关共享数据响应
         */
        void onTimeout();
    }

    /**
     * 发现设备回调
     */
    public interface DevFoundCallback {
        /**
         * Called on the discovery timer's thread, inside receive.
         */
        void onDevFound(BeanFoundRes beanFoundRes);
    }

    /**
     * 共享数据所有帧均被确认接收后的回调
     */
    public interface ShareDataCallback {
        /**
         * Called on the share timer's thread with a new BeanShareDataRes whose fields this class
         * leaves unset.
         */
        void onShareDataRes(BeanShareDataRes respRes);
    }
}
