package com.android.billingclient.api;

/** Test code only: makes the billing stand-in answer as a paid store, or unpaid again. */
public final class PaidBilling {
    public static void set(boolean paid) {
        BillingClient.paidForTests = paid;
    }
}
