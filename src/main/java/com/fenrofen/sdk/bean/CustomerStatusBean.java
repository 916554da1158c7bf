package com.fenrofen.sdk.bean;

/**
 * Presence of a client on the cloud: its status (1 online) and when it last changed.
 */
public class CustomerStatusBean {
    public int status;
    public long t;
}
