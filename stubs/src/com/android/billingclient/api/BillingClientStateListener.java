// Stand-in for the Google Play Billing library: told how a connection attempt ended. Not the vendor's code.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
