/*
 * Fills a DeviceParams from the iot object by reflection. Each public constant of IotConstants
 * supplies two things: its value, which is the key looked up in the object, and its field name,
 * which picks the DeviceParams setter of matching name. Values are converted to the setter's
 * parameter type. A property that is absent, has no setter or fails to convert is skipped, and the
 * others still apply.
 */
package com.fenrofen.sdk.utils;

import com.fenrofen.sdk.bean.DeviceParams;
import com.fenrofen.sdk.common.IotConstants;
import com.fenrofen.sdk.json.BaseJSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the "iot" object of a config reply (property id to value) into DeviceParams, through the
 * names IotConstants gives the ids and DeviceParams' setters of the same names.
 */
public class JsonUtil {
    /** IotConstants names whose DeviceParams setter has another name. */
    private static final Map<String, String> ALIAS = new HashMap<>();

    static {
        // Without this entry the constant rotateEnable would look for setRotateEnable and its
        // value would be dropped; instead it goes to setMirrorEnable.
        ALIAS.put("rotateEnable", "mirrorEnable");
    }

    public static DeviceParams getDeviceParamsIot(BaseJSONObject iot) {
        DeviceParams params = new DeviceParams();
        // A null object gives a DeviceParams holding only its default values.
        if (iot == null) {
            return params;
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : DeviceParams.class.getMethods()) {
            // Setters are keyed by name alone, so if DeviceParams overloads a one-argument setter,
            // the one getMethods lists last wins.
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
                setters.put(m.getName(), m);
            }
        }
        for (Field f : IotConstants.class.getFields()) {
            try {
                // The constant's value as text is the key in the iot object; for example, a
                // constant equal to 3 matches the key "3".
                String id = String.valueOf(f.get(null));
                if (!iot.has(id)) {
                    continue;
                }
                String name = ALIAS.containsKey(f.getName()) ? ALIAS.get(f.getName()) : f.getName();
                // Example: the constant rotateEnable maps through ALIAS to mirrorEnable, and then
                // to setMirrorEnable.
                Method setter = setters.get("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                if (setter == null) {
                    continue;
                }
                // A null result means the setter's type is not supported, so that setter is not
                // called.
                Object value = convert(iot.opt(id), setter.getParameterTypes()[0]);
                if (value != null) {
                    setter.invoke(params, value);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.w("JsonUtil", "skip " + f.getName() + ": " + e);
            }
        }
        // The capability set has no property id: it comes under its own name.
        if (iot.has("capability")) {
            params.setCapability(iot.optString("capability"));
        }
        return params;
    }

    private static Object convert(Object raw, Class<?> type) {
        String text = String.valueOf(raw);
        if (type == String.class) {
            return text;
        }
        if (type == int.class || type == Integer.class) {
            // A JSON number is truncated by intValue, so 2.7 gives 2. Text such as " 5 " is
            // trimmed and parsed, while "abc" throws NumberFormatException, which the caller's
            // catch turns into a skipped property.
            return raw instanceof Number ? ((Number) raw).intValue() : Integer.valueOf(text.trim());
        }
        if (type == long.class || type == Long.class) {
            return raw instanceof Number ? ((Number) raw).longValue() : Long.valueOf(text.trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Besides real booleans, only "1" and "true" in any case mean true; 1 gives true,
            // while 0, 2 or "yes" give false.
            return raw instanceof Boolean ? raw : "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (type == double.class || type == Double.class) {
            return raw instanceof Number ? ((Number) raw).doubleValue() : Double.valueOf(text.trim());
        }
        if (type == float.class || type == Float.class) {
            return raw instanceof Number ? ((Number) raw).floatValue() : Float.valueOf(text.trim());
        }
        // Any other parameter type yields null, and the caller then skips the setter.
        return null;
    }
}
