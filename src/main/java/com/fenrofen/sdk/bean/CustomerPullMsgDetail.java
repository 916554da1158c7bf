package com.fenrofen.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the cloud for the kept messages with the listed ids.
 */
public class CustomerPullMsgDetail {
    public List<String> ids = new ArrayList<>();
}
