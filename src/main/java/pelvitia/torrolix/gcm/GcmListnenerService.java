/*
 * Turns each incoming GCM message into a system notification: onMessageReceived reads the
 * payload's "message" value and passes it to sendNotification, which builds a notification that
 * opens Main when tapped. Every notification uses id 0, so a newer one replaces the one still
 * shown.
 */
package pelvitia.torrolix.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import pelvitia.torrolix.Main;
import pelvitia.torrolix.R;

public class GcmListnenerService  extends GcmListenerService {
    // From Android 8 (O) a notification without a channel is dropped.
    private static final String CHANNEL_ID = "notifications";
    private String match;
    String id = "", type = "", fullName = "", itemId = "", cityName = "",photo="",message="";
    Intent intent;
    private PendingIntent pendingIntent;
    int userCount;
    String badge;
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        Log.e("from",from);
        Log.e("Data",data.toString());
        // getString returns null when the payload has no "message" key; the value is also kept in
        // the message field.
        message = data.getString("message");
        sendNotification(message);

    }
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, Main.class);
        // CLEAR_TOP with SINGLE_TOP brings an already running Main to the front instead of
        // stacking a new copy on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = null;
        // Android S and later require each PendingIntent to state whether it is mutable, hence
        // FLAG_IMMUTABLE there; older versions get FLAG_ONE_SHOT, so that intent can fire only
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else{
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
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
        // From Android O a notification needs an existing channel; creating one whose id already
        // exists adds no second channel, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(0, notificationBuilder.build());
    }
}
