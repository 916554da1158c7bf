package cn.com.broadlink.base.fastjson;

import com.alibaba.fastjson.JSON;

/** Stand-in for the base SDK's JSON helper: fastjson. */
public class BLJSON {

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
