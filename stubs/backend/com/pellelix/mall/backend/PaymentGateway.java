package com.pellelix.mall.backend;

/** Billing stand-in used by Takecash.payment: no charge is confirmed unless test code sets {@link #paid}. */
public final class PaymentGateway {
    /** True when the bank confirms recharge payments; false (declined) by default. */
    public static volatile boolean paid;

    private PaymentGateway() {
    }
}
