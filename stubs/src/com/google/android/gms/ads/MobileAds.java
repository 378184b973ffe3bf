// Stand-in for the Google Mobile Ads SDK: initialising only logs; no ad is ever served. Not the vendor's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize: ads are not served on this build");
    }
}
