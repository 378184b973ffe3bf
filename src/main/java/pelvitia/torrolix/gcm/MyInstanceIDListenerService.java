/*
 * Starts RegistrationIntentService whenever the instance ID token is refreshed, so the new token
 * is fetched and registered again.
 */
package pelvitia.torrolix.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {

        // Fetching updated token
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
