package cn.com.broadlink.bleconfig.util;

/** Stand-in for the gateway-config SDK's conversion helpers: the same as the BLE mesh SDK's. */
public class EConvertUtils extends cn.com.broadlink.blelight.util.EConvertUtils {
}
