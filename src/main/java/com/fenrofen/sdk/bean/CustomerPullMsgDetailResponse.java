package com.fenrofen.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a pull by ids: params is the list of messages.
 */
public class CustomerPullMsgDetailResponse {
    public List<CustomerPullResponse> params = new ArrayList<>();
}
