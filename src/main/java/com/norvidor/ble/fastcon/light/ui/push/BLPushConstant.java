/*
 * Holds string constants for the push module: tag codes, push-system and push-type names for two
 * providers, temporary-linkage type names, and Intent extra keys.
 */
package com.norvidor.ble.fastcon.light.ui.push;

public class BLPushConstant {

    public static final String TAG_CODE_ALI                          = "eSmartHome_ali";
    public static final String TAG_CODE_FCM                          = "eSmartHome_google";
    public static final String PUSH_SYSTEM_ALI                       = "android-alicloud";
    public static final String PUSH_SYSTEM_GOOGLE                    = "android-google";

    /**
     * These are shorter type names, kept apart from the PUSH_SYSTEM values above.
     */
    public static final String PUSH_TYPE_ALI                         = "alicloud";
    public static final String PUSH_TYPE_GOOGLE                      = "gcm";

    //临时联动类型
    public static final String TEMP_TYPE_SOS                         = "TEMP_TYPE_SOS";
    /**
     * Each linkage type's value is the same text as its constant name.
     */
    public static final String TEMP_TYPE_DOOR                        = "TEMP_TYPE_DOOR";
    public static final String TEMP_TYPE_WATER                       = "TEMP_TYPE_WATER";
    public static final String TEMP_TYPE_HUMAN                       = "TEMP_TYPE_HUMAN";
    public static final String TEMP_TYPE_MMC                         = "TEMP_TYPE_MMC";

    /**
     * Keys for Intent extras. Each key's string equals its constant name, so the sender and the
     * receiver must use the same constant.
     */
    public static final String INTENT_TITLE                          = "INTENT_TITLE";
    public static final String INTENT_VALUE                          = "INTENT_VALUE";
    public static final String INTENT_MESSAGE_ID                     = "INTENT_MESSAGE_ID";
}
