package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * AI-marked video clip of an alarm message.
 */
public class AiVideoInfo implements Serializable {
}
