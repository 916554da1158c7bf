package cn.com.broadlink.base.fastjson;

/** Stand-in for the base SDK's JSON object: fastjson's. */
public class JSONObject extends com.alibaba.fastjson.JSONObject {
}
