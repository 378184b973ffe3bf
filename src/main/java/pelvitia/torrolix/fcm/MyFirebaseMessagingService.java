/*
 * Handles Firebase Cloud Messaging callbacks. On a new registration token it may start a
 * background lookup of the user id, subscribes to a topic, and posts the token, a device id, the
 * package string and the app version to a registration endpoint. On an incoming message with a
 * notification payload it shows a notification that opens Main when tapped. Both network jobs run
 * as AsyncTask inner classes, and the uid stored in SharedPreference decides whether the lookup
 * starts and which id is sent.
 */
package pelvitia.torrolix.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import pelvitia.torrolix.Main;
import pelvitia.torrolix.R;
import pelvitia.torrolix.SharedPreference;
import pelvitia.torrolix.constantes.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    // From Android 8 (O) a notification without a channel is dropped.
    private static final String CHANNEL_ID = "notifications";
    /**
     * Set in onMessageReceived just before sendNotification reads it as the notification tag.
     */
    private String id;
    String refreshedToken = "";
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        refreshedToken = s;
        // getToken completes asynchronously, so the calls below read refreshedToken when they run
        // and get s unless the listener has already replaced it; a later replacement only updates
        // the field and is not sent again.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            refreshedToken = task.getResult();

                        }
                    }

                });
        Log.d(TAG, "Refreshed token received");

        String uid = SharedPreference.getInstance(this).getUid();
        // The uid lookup starts only when no uid is stored yet.
        if(uid == null || uid.equals("")){
            synchronisation(refreshedToken);
        }

        // The topic name is the TAG string, so messages sent to that topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic(TAG);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        new sendToServer().execute(token);

    }

    private void synchronisation(String token) {

        new getUid().execute(token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Stored before sendNotification because that method uses id as the notification tag;
        // messages with different ids produce separate notifications, and a repeated id replaces
        // the earlier one.
        id = remoteMessage.getMessageId();
        // Data-only messages are only logged; a notification appears only when the message carries
        // a notification payload.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, Main.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing Main to the front instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;

        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there, and with the fixed request code 0 FLAG_UPDATE_CURRENT makes every notification
        // reuse and update one PendingIntent; older versions get FLAG_ONE_SHOT, so the intent
        // fires once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }



        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_logo_appli_android_01_white)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same values does nothing, so repeating
        // this on every notification leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(id /* ID of notification */, 0, notificationBuilder.build());
    }

    /**
     * Runs Utils.getUid with the token on a background thread; the returned string reaches
     * onPostExecute, which only calls the superclass.
     */
    public class getUid extends AsyncTask<String, Void, String>
    {
        /**
         * traitement avant lancement de la tâche
         */
        @Override
        protected void onPreExecute() { super.onPreExecute(); }

        /**
         * Methode d'execution en thread d'arrière plan : récupère l'uid à partir du token
         */
        @Override
        protected String doInBackground(String... urls) {

            return Utils.getUid(urls[0]);
        }

        /**
         * Methode appelée avec le résultat après exécution
         */
        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);

        }
    }

    public class sendToServer extends AsyncTask<String, Void, Void>
    {
        /**
         * Methode d'execution en thread d'arrière plan : enregistre l'appareil et son token auprès du serveur
         */
        @Override
        protected Void doInBackground(final String... params) {
            // The stored uid is used when present, otherwise the device's Android ID; either value
            // is written to the static Main.uuid, which is shared across the app.
            String uid = SharedPreference.getInstance(MyFirebaseMessagingService.this).getUid();
            if(uid != null && !uid.equals(""))
                Main.uuid = uid;
            else 	Main.uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            String url = "https://envoi1.ecards.example/hz/mobile/mobileUserRegistration.php";

            try {
                String packageName = getApplicationContext().getPackageName();
                // getPackageInfo can throw NameNotFoundException, which lands in the catch below
                // like any network error, and the task then ends with only a printed stack trace.
                String appVersion = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
                HttpClient httpClient = HttpClientBuilder.create().build();
                HttpPost httpPost = new HttpPost(url);
                String registrationId = params[0];

                // Example: uid abc, token t1 and version 1.0 give the body
                // android=["abc","t1",<package string>,"1.0"], a single form field whose value is
                // a JSON-style array.
                String body = 	"android=[\"" + Main.uuid + "\"," +
                        "\"" + registrationId + "\"," +
                        "\"com.example.ecardsAndroid\"," +
                        "\"" + appVersion + "\"]";

                final List<BasicNameValuePair> HEADERS = new ArrayList<BasicNameValuePair>();
                HEADERS.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded charset=utf-8"));

                StringEntity jsonP = new StringEntity(body);
                jsonP.setContentEncoding("UTF-8");

                httpPost.setEntity(jsonP);
                httpPost.setHeader("Content-Type","application/x-www-form-urlencoded charset=utf-8"); //set the request headers

                HttpResponse response = httpClient.execute(httpPost);
                String responseString = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
