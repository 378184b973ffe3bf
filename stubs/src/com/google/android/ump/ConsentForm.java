// Stand-in for the User Messaging Platform (ad consent) SDK: a consent form; none is ever loaded here. Not the vendor's code.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
