/*
 * Wraps Play Billing for one-time in-app product purchases and reports outcomes to a listener.
 * startConnection builds a fresh client and connects; after a successful setup it queries the
 * product's details and launches the purchase flow with the first result. The outcome arrives at
 * purchasesUpdatedListener, which consumes each purchased item. Only a successful consume reaches
 * handlePurchaseAction, the one place that calls the listener, so nothing is reported unless
 * setup, query and consume all return OK.
 */
package torrolix.market.billing.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingClientHelper {

    public interface BillingClientHelperListener {
        public void onSuccessPurchase();

        public void onCancelPurchase();

        public void onFailPurchase();

    }

    /**
     * The listener is the calling activity; it gets success, cancel and fail callbacks from
     * handlePurchaseAction.
     */
    private final BillingClientHelperListener listener;

    private BillingClient billingClient;
    private final Activity mContext;
    /**
     * Purchases are handled only when the update is OK and carries a list; other codes, including
     * a user cancel, end here without a callback.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    };

    public BillingClientHelper(Activity context, BillingClientHelperListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Only items in the PURCHASED state are consumed; pending ones are skipped. Consuming lets the
     * same product be bought again for the next paid card.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchaseAction(billingResult);
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Reached only after a consume reports OK; the OK case calls onSuccessPurchase, which in the
     * activity starts sending the card.
     */
    private void handlePurchaseAction(BillingResult billingResult) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                this.listener.onSuccessPurchase();
                this.listener.onCancelPurchase();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                this.listener.onCancelPurchase();
                break;
        }
        this.listener.onFailPurchase();
    }

    public void startConnection(final String productId) {

        // Each call builds a new client and replaces the field, so handlePurchase consumes through
        // the client of the latest connection. Pending purchases must be enabled for the client to
        // build.
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(productId);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void querySkuDetails(String productId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The product is queried as a one-time in-app item, not a subscription.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        // Only the first returned detail is used, since the query asks for one
                        // product id.
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        launchBillingFlow(skuDetails);
                    }
                });
    }

    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The returned code only tells whether the flow launched; the purchase result comes later
        // through purchasesUpdatedListener.
        BillingResult billingResult = billingClient.launchBillingFlow(mContext, billingFlowParams);
        System.out.println(billingResult.getResponseCode());


    }

}
