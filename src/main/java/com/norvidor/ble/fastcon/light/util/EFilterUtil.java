package com.norvidor.ble.fastcon.light.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for name fields.
 */
public class EFilterUtil {

    /**
     * Drops emoji and other symbols outside the basic plane (surrogate pairs) and the common
     * emoji symbol blocks from typed or pasted text.
     */
    public static InputFilter getInputFilterProhibitEmoji() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmoji(c)) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                return sb == null ? null : sb.toString();
            }
        };
    }

    private static boolean isEmoji(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0xFE0F || c == 0x200D;
    }
}
