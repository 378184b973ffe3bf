/*
 * Robolectric tests cover push handling: FCM token refresh and uid lookup, GCM registration
 * through RegistrationIntentService, notifications from both services, Utils.checkMobileUser, and
 * the app-open ad asked for when the app comes to the foreground. Server effects are read through
 * WebServiceStandIn.etat() sections, "enregistrements" keyed by token and "uids", and posts made
 * in the background are awaited with Wait.until. Tokens come from random UUIDs so one test's
 * registrations cannot satisfy another's checks.
 */
package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.constantes.Utils;
import pelvitia.torrolix.fcm.MyFirebaseMessagingService;
import pelvitia.torrolix.gcm.GcmListnenerService;
import pelvitia.torrolix.gcm.MyInstanceIDListenerService;
import pelvitia.torrolix.gcm.RegistrationIntentService;
import pelvitia.torrolix.object.CheckMobileUserResponse;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    /**
     * Rethrows IO errors unchecked so the state can be read inside Wait.until lambdas.
     */
    private static JsonObject etat(String partie) {
        try {
            return WebServiceStandIn.etat().getAsJsonObject(partie);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void newFcmTokenGetsAUidOnlyWhenNoneIsStoredAndRegistersTheToken() {
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String token = UUID.randomUUID().toString();
        service.onNewToken(token);
        // The registration is posted in the background, so the test waits until the service lists
        // the token.
        Wait.until(() -> etat("enregistrements").has(token));

        String uid = SharedPreference.getInstance(app).getUid();
        // The uid stored locally is the one the service issued for this token, and the
        // registration is sent with it.
        assertEquals(etat("uids").get(token).getAsString(), uid);
        assertEquals(uid, etat("enregistrements").getAsJsonObject(token).get("uuid").getAsString());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("MyFirebaseMsgService"));

        // With a uid stored, the next token is registered under it and no new uid is asked for.
        String token2 = UUID.randomUUID().toString();
        service.onNewToken(token2);
        Wait.until(() -> etat("enregistrements").has(token2));
        assertFalse(etat("uids").has(token2));
        assertEquals(uid, etat("enregistrements").getAsJsonObject(token2).get("uuid").getAsString());
        assertEquals(uid, SharedPreference.getInstance(app).getUid());
    }

    @Test
    public void gcmTokenRefreshRerunsTheRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        // Fixed ANDROID_ID, which the registration is expected to send as its uuid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MyInstanceIDListenerService listener = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        listener.onTokenRefresh();
        // onTokenRefresh only starts RegistrationIntentService; the test runs that service itself
        // with the started intent.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), next.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class, next).create().handleIntent();
        String token = MyPreferences.getInstance(app).getPushToken();
        assertNotNull(token);
        Wait.until(() -> etat("enregistrements").has(token));
        assertEquals("a1b2c3d4e5f60718", etat("enregistrements").getAsJsonObject(token).get("uuid").getAsString());
        assertEquals("3.0", etat("enregistrements").getAsJsonObject(token).get("version").getAsString());
        assertTrue(GcmPubSub.getInstance(app).getSubscribedTopics().contains("/topics/global"));
        // A successful post leaves SENT_TOKEN_TO_SERVER true in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
    }

    @Test
    public void gcmRegistrationFallsBackToTheDeviceIdForAnEmptyUidAndRecordsAFailedPost() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
        // An empty stored uid makes the registration send the ANDROID_ID instead.
        SharedPreference.getInstance(app).setUID("");
        Intent intent = new Intent(app, RegistrationIntentService.class);
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        String token = MyPreferences.getInstance(app).getPushToken();
        Wait.until(() -> etat("enregistrements").has(token));
        assertEquals("0f1e2d3c4b5a6978", etat("enregistrements").getAsJsonObject(token).get("uuid").getAsString());

        // Without the server the registration is not recorded as sent.
        WebServiceStandIn.stop();
        try {
            Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
            // The default of true means the check passes only if the service wrote false.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                    .getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, true));
        } finally {
            // Restarted in finally so later tests find the service running even when an assertion
            // fails.
            WebServiceStandIn.start();
        }
    }

    @Test
    public void fcmAndGcmMessagesPostNotificationsThatOpenMain() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data-only message shows nothing.
        fcm.onMessageReceived(new RemoteMessage("sender", "m0", Collections.singletonMap("k", "v"), null, null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A message with a title and body posts one notification, and the GCM message below posts
        // one from its "message" value.
        fcm.onMessageReceived(new RemoteMessage("sender", "m1", null, "Titre", "Bonne fête !"));
        Bundle data = new Bundle();
        data.putString("message", "Votre carte est partie");
        Robolectric.buildService(GcmListnenerService.class).create().get().onMessageReceived("/topics/global", data);

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two notifications, one from each service, and none from the data-only message.
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            assertTrue(text, text.equals("Bonne fête !") || text.equals("Votre carte est partie"));
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Main.class.getName(), opens.getComponent().getClassName());
            // Android 8 and later show a notification only on an existing channel.
            assertNotNull(n.getChannelId());
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        }
    }

    @Test
    public void checkMobileUserAnswersOkForAKnownUidAndTheReasonOtherwise() {
        Gson gson = new Gson();
        String token = UUID.randomUUID().toString();
        // Gets a uid for the token from the service, which is then found in SharedPreference.
        Utils.getUid(token);
        String uid = SharedPreference.getInstance(RuntimeEnvironment.getApplication()).getUid();
        assertNotNull(uid);

        CheckMobileUserResponse known = gson.fromJson(Utils.checkMobileUser(uid, token), CheckMobileUserResponse.class);
        assertEquals("ok", known.getStatus());
        // A uid the service never issued gets status "error", with a reason naming that uid.
        CheckMobileUserResponse unknown = gson.fromJson(Utils.checkMobileUser("X" + uid, token), CheckMobileUserResponse.class);
        assertEquals("error", unknown.getStatus());
        assertEquals("UID inconnu : X" + uid, unknown.getReason());
    }

    @Test
    public void comingToTheForegroundAsksForAnAppOpenAdAndShowsNothingWithoutFill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device creates the manifest's content providers before the app runs; Robolectric does not.
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(app, info);
        }
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Robolectric keeps the process lifecycle across tests, so managers of earlier tests' applications observe it too.
        long managers = adLogs("onStart");
        assertTrue(managers >= 1);
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // Without ad fill, each manager logs "ad Error" and then "Can not show ad." once per move
        // to the foreground.
        Wait.until(() -> adLogs("ad Error") == managers);
        assertEquals(managers, adLogs("Can not show ad."));

        controller.pause().stop();
        // ProcessLifecycleOwner reports the move to the background only after a short delay, so
        // the looper is advanced one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        controller.start().resume();
        // Coming back to the foreground asks again, so each manager logs once more and the counts
        // double.
        Wait.until(() -> adLogs("ad Error") == 2 * managers);
        assertEquals(2 * managers, adLogs("Can not show ad."));
        // No ad screen started, and Main stays open.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Counts AppOpenManager log lines whose message is exactly this text.
     */
    private static long adLogs(String message) {
        return ShadowLog.getLogsForTag("AppOpenManager").stream().filter(l -> l.msg.equals(message)).count();
    }
}
