package com.fenrofen.ffplayer;

/**
 * getCmdKey is package-private, so only classes in com.fenrofen.ffplayer can read the option string.
 */
public enum FFPlayerExtraParamKey {
    ENC_VERSION(0, "-mrvn"),
    ;

    private final int value;
    private final String cmdKey;

    FFPlayerExtraParamKey(int value, String cmdKey) {
        this.value = value;
        this.cmdKey = cmdKey;
    }

    public int getValue() {
        return value;
    }

    String getCmdKey() {
        return cmdKey;
    }
}
