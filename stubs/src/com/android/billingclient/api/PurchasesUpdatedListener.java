// Stand-in for the Google Play Billing library: receives the purchases a billing flow made. Not the vendor's code.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
