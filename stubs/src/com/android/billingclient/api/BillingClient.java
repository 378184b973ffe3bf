// Stand-in for the Google Play Billing library: the billing service is unavailable, so every call answers
// BILLING_UNAVAILABLE (unpaid), later on the main looper. Only test code (the tests' PaidBilling, in this package) sets
// paidForTests: the client then
// connects, finds each asked SKU, and a launched purchase arrives at the PurchasesUpdatedListener as PURCHASED with a
// fresh token, which consumeAsync accepts once. Not the vendor's code.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** Package-private: only the tests' PaidBilling sets it; false (the default) answers unpaid. */
    static volatile boolean paidForTests;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Set<String> unconsumedTokens = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private BillingResult status() {
        return new BillingResult(paidForTests ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void startConnection(BillingClientStateListener listener) {
        BillingResult result = status();
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = status();
        List<SkuDetails> details = null;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            details = new ArrayList<>();
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku));
            }
        }
        List<SkuDetails> found = details;
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = status();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(UUID.randomUUID().toString());
            synchronized (unconsumedTokens) {
                unconsumedTokens.add(purchase.getPurchaseToken());
            }
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result,
                    Collections.singletonList(purchase)));
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = status();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (unconsumedTokens) {
                if (!unconsumedTokens.remove(params.purchaseToken)) {
                    result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
                }
            }
        }
        BillingResult answer = result;
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
