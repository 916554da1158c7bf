package cn.com.broadlink.websocket.bean;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the web-socket SDK: a message to the relay (topic, type, data, a fresh id). */
public class ParamWssBase {

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    private final String messageid = String.valueOf(SEQ.incrementAndGet());
    private final String topic;
    private final String msgtype;
    private final Object data;

    public ParamWssBase(String topic, String msgtype, Object data) {
        this.topic = topic;
        this.msgtype = msgtype;
        this.data = data;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getTopic() {
        return topic;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public Object getData() {
        return data;
    }
}
