// Stand-in for the Google Mobile Ads SDK: events of a full-screen ad; no ad ever shows here, so nothing calls them. Not the vendor's code.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
