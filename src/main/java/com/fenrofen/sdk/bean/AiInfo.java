package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * AI analysis attached to an alarm message.
 */
public class AiInfo implements Serializable {
}
