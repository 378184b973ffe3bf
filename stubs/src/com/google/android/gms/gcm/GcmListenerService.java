// Stand-in for Google Cloud Messaging: the base of the app's GCM listener, a plain android.app.Service; nothing calls
// it but the app's own code or tests. Not the vendor's code.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
