// Stand-in for the Google Play Billing library: told whether a purchase token was consumed. Not the vendor's code.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
