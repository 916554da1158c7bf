package com.fenrofen.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a pull since a time: the messages sit in params.data.
 */
public class CustomerPullMsgResponse {
    public Params params;

    /** Wrapper of the pulled messages. */
    public static class Params {
        public List<CustomerPullResponse> data = new ArrayList<>();
    }
}
