// Stand-in for the Google instance-ID API: the base of the app's token-refresh service, a plain android.app.Service;
// nothing calls it but the app's own code or tests. Not the vendor's code.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
