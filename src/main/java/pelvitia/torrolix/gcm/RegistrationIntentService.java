package pelvitia.torrolix.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pelvitia.torrolix.SharedPreference;
import pelvitia.torrolix.constantes.MyPreferences;

/**
 * Runs on the IntentService worker thread. It fetches a GCM token, reports it to the server,
 * subscribes to the topics, records the outcome in the default SharedPreferences and then
 * broadcasts REGISTRATION_COMPLETE locally.
 */
public class RegistrationIntentService extends IntentService {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    String uuid = "";
    /**
     * Each entry is subscribed with the "/topics/" prefix.
     */
    private static final String[] TOPICS = {"global"};
    private static final String TAG = "RegIntentService";
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);
            sendRegistrationToServer(token);
            subscribeTopics(token);
            // True means the server registered the token and the topics were subscribed. The HTTP
            // post runs in an AsyncTask whose outcome is awaited here.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // This is sent after both success and failure. Listeners read SENT_TOKEN_TO_SERVER to tell
        // which one happened.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) throws Exception {
        new MyPreferences(getApplicationContext())
                .setPushToken(token);
        // The token is stored locally before the network post starts, so it is kept even if the
        // post fails. A failed post throws, so the registration is not recorded as sent.
        if (!new sendToServer().execute(token).get()) {
            throw new IOException("token not registered by the server");
        }

    }
    /**
     * Posts the token passed as params[0] together with the device id, package and app version.
     */
    public class sendToServer extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            // The stored uid is preferred; ANDROID_ID is used only when no uid is stored.
            String uid = SharedPreference.getInstance(RegistrationIntentService.this).getUid();
            if(uid != null && !uid.equals("")){
                uuid = uid;
            } else{
                uuid = Settings.Secure.getString(getApplicationContext()
                                .getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            try {
                final String packageName = getApplicationContext()
                        .getPackageName();

                final String versionName = getApplicationContext()
                        .getPackageManager().getPackageInfo(packageName, 0).versionName;
                HttpClient httpClient = HttpClientBuilder.create().build();
                HttpPost postRequest = new HttpPost(
                        "https://api.example/hz/mobile/mobileUserRegistration.php");

                // payload: [device uuid, push token, package, app version]
                StringBuilder body = new StringBuilder();
                // The body is a single form field holding an array, e.g.
                // android=["<uuid>","<token>","com.example.greetingcardsAndroid","1.2"].
                body.append("android").append("=").append("[\"").append(uuid)
                        .append("\",\"").append(params[0]) .append("\",\"")
                        .append("com.example.greetingcardsAndroid").append("\",\"").append(versionName).append("\"]");
                final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("Content-Type",
                        "application/x-www-form-urlencoded charset=utf-8"));
                StringEntity input = new StringEntity(body.toString());
                input.setContentEncoding("UTF-8");
                postRequest.setEntity(input);
                postRequest.setHeader(
                        "Content-Type",
                        "application/x-www-form-urlencoded charset=utf-8");
                HttpResponse response = httpClient.execute(postRequest);

                HttpEntity responseEntity = response.getEntity();
                // Reading the body to the end consumes the entity and releases the connection; the
                // server answers [1] when it kept the token.
                return "[1]".equals(EntityUtils.toString(responseEntity));
            } catch (Exception e) {
                // Failures are logged and reported back to the service as false.
                e.printStackTrace();
            }
            return false;
        }

    }
    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // For example, "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
