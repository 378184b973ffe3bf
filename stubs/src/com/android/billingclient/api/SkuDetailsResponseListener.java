// Stand-in for the Google Play Billing library: receives the details of the asked SKUs (null when unavailable). Not the vendor's code.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
