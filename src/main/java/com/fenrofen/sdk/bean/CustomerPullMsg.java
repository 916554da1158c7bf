package com.fenrofen.sdk.bean;

/**
 * Asks the cloud for the messages kept for a client since a time, at most count of them.
 */
public class CustomerPullMsg {
    public long since;
    public int count;
}
