package com.fenrofen.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Message sent to another client of the same brand; each entry's content goes as Base64.
 */
public class CustomerPubMsg {
    public List<Param> params = new ArrayList<>();

    /** One entry of the message. */
    public static class Param {
        public String content;
    }
}
