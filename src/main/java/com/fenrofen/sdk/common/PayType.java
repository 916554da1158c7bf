/*
 * Fixed integer codes 1 through 6, one for each payment channel.
 */
package com.fenrofen.sdk.common;

/**
 * 支付类型
 */
public interface PayType {
    int ALI = 1;
    int PAYPAL = 2;
    int GOOGLE = 3;
    int APPLE = 4;
    int CREDIT_CARD = 5;
    int YOO_MONEY = 6;
}
