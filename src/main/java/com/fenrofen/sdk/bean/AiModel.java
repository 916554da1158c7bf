/*
 * Lists the AI detection categories, each mapped to a lowercase name.
 */
package com.fenrofen.sdk.bean;

/**
 * Ai model type
 */
public enum AiModel {
    PERSON,

    PET,

    CAR,

    PACKAGE,

    FIRE;

    /**
     * PERSON has no case, so it falls through to the preset "person".
     */
    public String getStringType() {
        String type = "person";
        switch (this) {
            case PET:
                type = "pet";
                break;
            case CAR:
                type = "car";
                break;
            case PACKAGE:
                type = "package";
                break;
            case FIRE:
                type = "fire";
                break;
        }
        return type;
    }
}
