package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * State of a cloud package subscription.
 */
public class SubscriptionStatus implements Serializable {
}
