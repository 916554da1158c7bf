package cn.com.broadlink.blelight.bean;

/** Stand-in bean of the BLE mesh SDK. */
public class BLECycleSceneInfo {
}
