package com.fenrofen.sdk.bean;

/**
 * One kept message: its id and content (Base64 on the wire, plain once decoded).
 */
public class CustomerPullResponse {
    public String id;
    public String content;
}
