// Stand-in for the Google Mobile Ads SDK: interstitial ad type; the app only declares a field of it and none is ever made. Not the vendor's code.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
