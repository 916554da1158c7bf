/*
 * Static bindings to the native library "mrble", which is loaded when this class first
 * initializes; each method runs in native code and returns its result as an int or a String.
 */
package com.fenrofen.ble;

public class MrNativeBle {
	static {
		System.loadLibrary("mrble");
	}

	public native static int parseAd(MrNativeBleAd ad, byte[] data, int length);

	public native static int createSession(String clearToken);

	public native static int destroySession(int session);

	public native static int createAppData(int appType, int devAppType, String config, MrNativeBlePacket packet);

	public native static int parseAppPacket(int session, MrNativeBlePacket packet, byte[] data, int length);

	public native static String getOfflineDeviceToken(String sn);
}
