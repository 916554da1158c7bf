package com.fenrofen.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms to the cloud that the listed messages were received.
 */
public class CustomerAckMsg {
    public List<String> ids = new ArrayList<>();
}
