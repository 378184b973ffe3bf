/*
 * Drives the app under Robolectric from ConsentActivity through SplashScreen to Main, with
 * WebServiceStandIn started once for the class. Each screen is built from the intent its
 * predecessor recorded, after Wait.until has run the main looper until that intent exists. The
 * tests check that the splash survives a rotation and fills the country table, and that a schema
 * version 1 database still ends with France loaded. They also check that Main's buttons start
 * their screens and that HelpPage works with BaseActivity.consentInformation unset.
 */
package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pelvitia.torrolix.database.DABManagerCountry;
import pelvitia.torrolix.database.MaBaseOnHelper;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    @Test
    public void consentLeadsThroughSplashToMainWhoseButtonsOpenTheirScreens() {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        ShadowActivity consentShadow = shadowOf(consent);
        Wait.until(() -> consentShadow.peekNextStartedActivity() != null);
        Intent toSplash = consentShadow.getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), toSplash.getComponent().getClassName());

        ActivityController<SplashScreen> splashController = Robolectric.buildActivity(SplashScreen.class, toSplash).setup();
        // The phone is turned while the splash loads.
        Configuration turned = new Configuration(splashController.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height are swapped, e.g. 360x640 dp becomes 640x360. The new height is read
        // from the resources again because turned.screenWidthDp was already overwritten on this
        // line.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = splashController.get().getResources().getConfiguration().screenWidthDp;
        // configurationChange may recreate the activity, so the splash is fetched again from the
        // controller, and the test checks that this instance still starts Main.
        SplashScreen splash = splashController.configurationChange(turned).get();
        ShadowActivity splashShadow = shadowOf(splash);
        Wait.until(() -> splashShadow.peekNextStartedActivity() != null);
        Intent toMain = splashShadow.getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());

        // The splash context opens the app's database to check that country ID 1 was stored as
        // France and that at least three countries are there.
        DABManagerCountry countries = new DABManagerCountry(splash);
        countries.open();
        assertEquals("France", countries.getCountry("1").getPays());
        assertTrue(countries.getAllCountry().size() >= 3);
        countries.close();

        Main main = Robolectric.buildActivity(Main.class, toMain).setup().get();
        ShadowActivity mainShadow = shadowOf(main);
        // Creating Main starts the registration service; getNextStartedService takes that intent
        // off the application's queue.
        assertEquals("pelvitia.torrolix.gcm.RegistrationIntentService",
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        // These are parallel arrays: clicking buttons[i] must start screens[i]. Each
        // getNextStartedActivity consumes one intent, so the next pass sees only its own.
        int[] buttons = {R.id.themeListButton, R.id.eventsButton, R.id.info_main};
        Class<?>[] screens = {ThemeList.class, MenuAgenda.class, HelpPage.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), mainShadow.getNextStartedActivity().getComponent().getClassName());
        }
        // An empty history stays on Main with a toast.
        main.findViewById(R.id.historyButton).performClick();
        assertNull(mainShadow.getNextStartedActivity());
        assertEquals("Désolé, Historique vide", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstallOfTheFirstSchemaIsUpgradedBeforeTheCountriesAreLoaded() {
        // Before any screen runs, builds the database file the helper uses with the tables of the
        // first schema, one of them from MaBaseOnHelper's own statement.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath(MaBaseOnHelper.BASE_NOM), null);
        v1.execSQL("create table expediteur (id integer primary key autoincrement, civilite text not null, prenom text not null, "
                + "nom text not null, email text not null, telephone text not null, pub int not null)");
        v1.execSQL("create table destinataire (id integer primary key autoincrement, prenom text not null, email text not null)");
        v1.execSQL(MaBaseOnHelper.CREATE_TABLE_HISTORIQUE);
        v1.execSQL("create table events (eventID INTEGER PRIMARY KEY AUTOINCREMENT, eventName TEXT NOT NULL, eventDate TEXT NOT NULL, "
                + "eventType TEXT NOT NULL, eventRepeat INTEGER, facebookevent TEXT NOT NULL, eventServID TEXT)");
        // setVersion(1) stores user_version 1, so the file reads as an existing install at schema
        // version 1 rather than as an empty database.
        v1.setVersion(1);
        v1.close();

        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        Wait.until(() -> shadowOf(consent).peekNextStartedActivity() != null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(consent).getNextStartedActivity()).setup().get();
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Finding France under ID 1 after the splash shows that the country table can be written
        // and read on a database that started at version 1.
        DABManagerCountry countries = new DABManagerCountry(splash);
        countries.open();
        assertEquals("France", countries.getCountry("1").getPays());
        countries.close();
    }

    @Test
    public void helpPageChangesConsentAfterTheAppIsRestartedOnIt() {
        // The system restarts the app straight on the help page: the consent screen has not run.
        BaseActivity.consentInformation = null;
        HelpPage help = Robolectric.buildActivity(HelpPage.class).setup().get();
        help.findViewById(R.id.changeConsent).performClick();
        // The wait ends once the consent status reads NOT_REQUIRED, and the page must still be
        // open afterwards.
        Wait.until(() -> UserMessagingPlatform.getConsentInformation(help).getConsentStatus()
                == ConsentInformation.ConsentStatus.NOT_REQUIRED);
        assertFalse(help.isFinishing());
    }

    @Test
    public void helpPagePrivacyLinkOpensTheBrowser() {
        HelpPage help = Robolectric.buildActivity(HelpPage.class).setup().get();
        ((TextView) help.findViewById(R.id.confidentialityText)).performClick();
        // Clicking the privacy text must start an ACTION_VIEW intent whose data is the
        // privacy-policy address.
        Intent view = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.cards-app.example/info/politiqueconfidentialite", view.getDataString());
    }
}
