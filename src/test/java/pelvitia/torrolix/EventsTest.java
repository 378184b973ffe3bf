/*
 * Robolectric tests for the agenda flow: MenuAgenda leads to CreateEvent and EventCalendar, then
 * EventDetail and ModifyEvent. After each step an event is checked in three places: rows of the
 * local events table through TorroLixDatabaseHelper.getEventByDate, the server copy under
 * "evenements" in WebServiceStandIn's state, keyed by server id, and the calendar inserts that
 * ShadowContentResolver records. A repeated event yields five yearly rows sharing one server id.
 * When WRITE_CALENDAR is missing, CreateEvent stores the row and then asks for the permission with
 * request code 10, writing the device calendar only once onRequestPermissionsResult reports it
 * granted.
 */
package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pelvitia.torrolix.database.TorroLixDatabaseHelper;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Started once for the class so that evenementServeur can read the server's events.
     */
    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    /**
     * Months are zero-based as in Calendar; idling afterwards lets the work posted by the positive
     * button run.
     */
    private static void choisirDate(Activity ecran, int champ, int annee, int mois, int jour) {
        ecran.findViewById(champ).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(annee, mois, jour);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent suivant(Activity ecran, Class<?> attendu) {
        Intent intent = shadowOf(ecran).getNextStartedActivity();
        assertEquals(attendu.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns null once the server no longer has the id, which lets a test wait for a deletion;
     * the IOException is rethrown unchecked so the method can be called inside a Wait lambda.
     */
    private static JsonObject evenementServeur(String id) {
        try {
            JsonObject evenements = WebServiceStandIn.etat().getAsJsonObject("evenements");
            return evenements.has(id) ? evenements.getAsJsonObject(id) : null;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Rows of the events table whose date contains the key: {id, type, name, date, repeat, servId}. */
    private static List<String[]> lignes(Activity ecran, String cle) {
        // The date key is ddMMyyyy, and matching is by containment, so an empty key returns every
        // row. Cursor column 5 is skipped and the server id is read from column 6.
        TorroLixDatabaseHelper base = new TorroLixDatabaseHelper(ecran);
        base.open();
        Cursor c = base.getEventByDate(cle);
        List<String[]> r = new ArrayList<>();
        while (c.moveToNext()) {
            r.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(6)});
        }
        c.close();
        base.close();
        return r;
    }

    /**
     * Only children already laid out are searched, so callers wait for the grid to fill first; the
     * first cell whose label equals the day wins.
     */
    private static View caseDuJour(GridView grille, int jour) {
        for (int i = 0; i < grille.getChildCount(); i++) {
            if (((TextView) grille.getChildAt(i).findViewById(R.id.date)).getText().toString().equals("" + jour)) {
                return grille.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for day " + jour);
    }

    /**
     * The type list fills asynchronously, so the helper waits for its three entries before picking
     * position 1, which the first test shows is stored as "Fête".
     */
    private static CreateEvent nouvelEvenement(MenuAgenda menu, String nom) {
        menu.findViewById(R.id.createEventButton).performClick();
        CreateEvent creation = Robolectric.buildActivity(CreateEvent.class, suivant(menu, CreateEvent.class)).setup().get();
        creation.findViewById(R.id.TypeEditText).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.myListEvenement);
        Wait.until(() -> types.getChildCount() == 3);
        types.performItemClick(types.getChildAt(1), 1, 1);
        ((EditText) creation.findViewById(R.id.NomEditText)).setText(nom);
        return creation;
    }

    @Test
    public void repeatedEventIsStoredFiveTimesShownInTheCalendarThenModifiedAndDeleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        Calendar maintenant = Calendar.getInstance();
        int annee = maintenant.get(Calendar.YEAR), mois = maintenant.get(Calendar.MONTH);
        // Day 15 is used unless today is the 15th, when 16 is used, so the event never falls on
        // today and the neighbour checked later (14 or 17) has no event.
        int jour = maintenant.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
        // Key without the year; for day 15 and Calendar month 2 it is "1503", which matches all
        // five yearly rows.
        String jourMois = String.format("%02d%02d", jour, mois + 1);

        MenuAgenda menu = Robolectric.buildActivity(MenuAgenda.class).setup().get();
        CreateEvent creation = nouvelEvenement(menu, "Repas de famille");
        // A repeated event may start in the past.
        choisirDate(creation, R.id.DateEditText, annee - 1, mois, jour);
        creation.findViewById(R.id.checkbox).performClick();
        creation.findViewById(R.id.ValidateButton).performClick();
        ShadowActivity creationShadow = shadowOf(creation);
        Wait.until(() -> creationShadow.peekNextStartedActivity() != null);
        Intent versMenu = suivant(creation, MenuAgenda.class);
        assertTrue(creation.isFinishing());

        List<String[]> rangs = lignes(creation, jourMois);
        assertEquals(5, rangs.size());
        String servId = rangs.get(0)[5];
        for (int i = 0; i < 5; i++) {
            // Rows run from last year to three years ahead, e.g. key "1503" followed by each of
            // the five years in turn, and all five share one server id.
            assertEquals(jourMois + (annee - 1 + i), rangs.get(i)[3]);
            assertEquals(servId, rangs.get(i)[5]);
        }
        JsonObject surServeur = evenementServeur(servId);
        assertEquals("Fête", surServeur.get("type").getAsString());
        assertEquals("Repas de famille", surServeur.get("nom").getAsString());
        // The server keeps one entry dated yyyyMMdd on the first occurrence, with repetition "1".
        assertEquals(String.format("%d%02d%02d", annee - 1, mois + 1, jour), surServeur.get("date").getAsString());
        assertEquals("1", surServeur.get("repetition").getAsString());
        int ecrits = 0;
        // Each device calendar insert must carry the title and start one year after the previous
        // one on the same day, five in all.
        for (ShadowContentResolver.InsertStatement s : shadowOf(creation.getContentResolver()).getInsertStatements()) {
            if (s.getUri().toString().equals("content://com.android.calendar/events")) {
                assertEquals("Repas de famille", s.getContentValues().getAsString("title"));
                Calendar debut = Calendar.getInstance();
                debut.setTimeInMillis(s.getContentValues().getAsLong("dtstart"));
                assertEquals(annee - 1 + ecrits++, debut.get(Calendar.YEAR));
                assertEquals(jour, debut.get(Calendar.DAY_OF_MONTH));
            }
        }
        assertEquals(5, ecrits);

        menu = Robolectric.buildActivity(MenuAgenda.class, versMenu).setup().get();
        menu.findViewById(R.id.viewMyCalendarButton).performClick();
        EventCalendar calendrier = Robolectric.buildActivity(EventCalendar.class, suivant(menu, EventCalendar.class)).setup().get();
        // The calendar opens on the current month.
        assertEquals(DateFormat.format("MMMM yyyy", maintenant).toString(),
                ((TextView) calendrier.findViewById(R.id.title)).getText().toString());
        GridView grille = calendrier.findViewById(R.id.gridview);
        // At least 28 laid-out cells means the month's days exist before cells are looked up.
        Wait.until(() -> grille.getChildCount() > 27);
        assertEquals(View.VISIBLE, caseDuJour(grille, jour).findViewById(R.id.date_icon).getVisibility());
        assertEquals(View.INVISIBLE, caseDuJour(grille, jour == 15 ? 14 : 17).findViewById(R.id.date_icon).getVisibility());
        // The brief panel stays hidden until a day is chosen; the event's day shows one brief and
        // leaves the second one hidden.
        assertEquals(View.INVISIBLE, calendrier.findViewById(R.id.EventBreif01).getVisibility());
        View caseJour = caseDuJour(grille, jour);
        grille.performItemClick(caseJour, grille.indexOfChild(caseJour), 0);
        assertEquals(View.VISIBLE, calendrier.findViewById(R.id.EventBreif01).getVisibility());
        assertEquals(View.INVISIBLE, calendrier.findViewById(R.id.EventBreif02).getVisibility());
        assertEquals("Fête", ((TextView) calendrier.findViewById(R.id.eventBriefTypeText1)).getText().toString());
        assertEquals("Repas de famille", ((TextView) calendrier.findViewById(R.id.eventBriefNameText1)).getText().toString());

        calendrier.findViewById(R.id.EventBreif01).performClick();
        EventDetail detail = Robolectric.buildActivity(EventDetail.class, suivant(calendrier, EventDetail.class)).setup().get();
        assertEquals("Repas de famille", ((TextView) detail.findViewById(R.id.EventTitleText)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.EventDateText)).getText().toString().startsWith(String.format("Le %02d ", jour)));
        detail.findViewById(R.id.modifyThisEvent).performClick();
        Intent versModification = suivant(detail, ModifyEvent.class);

        ModifyEvent modification = Robolectric.buildActivity(ModifyEvent.class, versModification).setup().get();
        assertTrue(((CheckBox) modification.findViewById(R.id.checkbox)).isChecked());
        ((EditText) modification.findViewById(R.id.NomEditText_modify)).setText("Repas d'été");
        // Still repeated, so a past date is kept.
        choisirDate(modification, R.id.DateEditText_modify, annee - 1, mois, 20);
        modification.findViewById(R.id.modifyValidateButton).performClick();
        suivant(modification, EventCalendar.class);
        Wait.until(() -> "Repas d'été".equals(evenementServeur(servId).get("nom").getAsString()));
        assertEquals(String.format("%d%02d20", annee - 1, mois + 1), evenementServeur(servId).get("date").getAsString());
        // The edited occurrence is now keyed "20" plus month and year; the server copy is renamed
        // and redated, while the other four rows keep the old day.
        List<String[]> apres = lignes(creation, String.format("20%02d%d", mois + 1, annee - 1));
        assertEquals(1, apres.size());
        assertEquals("Repas d'été", apres.get(0)[2]);
        assertEquals(4, lignes(creation, jourMois).size());

        // A fresh ModifyEvent is built from the same intent, so it deletes that same occurrence:
        // the server entry goes and the other four local rows stay.
        modification = Robolectric.buildActivity(ModifyEvent.class, versModification).setup().get();
        modification.findViewById(R.id.deleteEventButton).performClick();
        suivant(modification, EventCalendar.class);
        Wait.until(() -> evenementServeur(servId) == null);
        assertTrue(lignes(creation, String.format("20%02d%d", mois + 1, annee - 1)).isEmpty());
        assertEquals(4, lignes(creation, jourMois).size());
    }

    @Test
    public void oneOffEventRefusesPastDatesAndWritesTheCalendarOncePermitted() throws Exception {
        Calendar hier = Calendar.getInstance();
        hier.add(Calendar.DAY_OF_MONTH, -1);
        Calendar aujourdhui = Calendar.getInstance();
        // Today's key in the ddMMyyyy form the events table uses.
        String cleAujourdhui = String.format("%1$td%1$tm%1$tY", aujourdhui);

        MenuAgenda menu = Robolectric.buildActivity(MenuAgenda.class).setup().get();
        CreateEvent creation = nouvelEvenement(menu, "Rendez-vous");
        choisirDate(creation, R.id.DateEditText, hier.get(Calendar.YEAR), hier.get(Calendar.MONTH), hier.get(Calendar.DAY_OF_MONTH));
        creation.findViewById(R.id.ValidateButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Impossible de créer un événement antérieur à aujourd'hui", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(creation).getNextStartedActivity());
        // An empty key matches every row, so this proves the refused event was not stored.
        assertTrue(lignes(creation, "").isEmpty());

        // Today is accepted; without the calendar permission the row is stored and the permission asked.
        choisirDate(creation, R.id.DateEditText, aujourdhui.get(Calendar.YEAR), aujourdhui.get(Calendar.MONTH), aujourdhui.get(Calendar.DAY_OF_MONTH));
        creation.findViewById(R.id.ValidateButton).performClick();
        ShadowActivity creationShadow = shadowOf(creation);
        Wait.until(() -> creationShadow.getLastRequestedPermission() != null);
        assertEquals(10, creationShadow.getLastRequestedPermission().requestCode);
        List<String[]> rangs = lignes(creation, cleAujourdhui);
        assertEquals(1, rangs.size());
        // Column 4 is "0" for an event that does not repeat.
        assertEquals("0", rangs.get(0)[4]);
        assertEquals("Rendez-vous", evenementServeur(rangs.get(0)[5]).get("nom").getAsString());
        // No device calendar write happens until the permission is granted.
        assertTrue(shadowOf(creation.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", creationShadow.getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Delivers the grant by hand, after which the calendar insert runs and the menu is opened.
        creation.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Rendez-vous", shadowOf(creation.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("title"));
        Intent versMenu = suivant(creation, MenuAgenda.class);

        menu = Robolectric.buildActivity(MenuAgenda.class, versMenu).setup().get();
        menu.findViewById(R.id.viewMyCalendarButton).performClick();
        EventCalendar calendrier = Robolectric.buildActivity(EventCalendar.class, suivant(menu, EventCalendar.class)).setup().get();
        // The calendar opens on today, whose event is listed at once.
        assertEquals("Rendez-vous", ((TextView) calendrier.findViewById(R.id.eventBriefNameText1)).getText().toString());
        calendrier.findViewById(R.id.EventBreif01).performClick();
        EventDetail detail = Robolectric.buildActivity(EventDetail.class, suivant(calendrier, EventDetail.class)).setup().get();
        assertEquals("Cet événement ne se répète pas", ((TextView) detail.findViewById(R.id.repeatYearText)).getText().toString());
        detail.findViewById(R.id.modifyThisEvent).performClick();
        ModifyEvent modification = Robolectric.buildActivity(ModifyEvent.class, suivant(detail, ModifyEvent.class)).setup().get();
        assertFalse(((CheckBox) modification.findViewById(R.id.checkbox)).isChecked());
        choisirDate(modification, R.id.DateEditText_modify, hier.get(Calendar.YEAR), hier.get(Calendar.MONTH), hier.get(Calendar.DAY_OF_MONTH));
        modification.findViewById(R.id.modifyValidateButton).performClick();
        // A non-repeated event cannot be moved into the past; no screen opens and today's row
        // stays.
        assertEquals("Impossible de modifier un événement pour le rendre antérieur à aujourd'hui", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(modification).getNextStartedActivity());
        assertEquals(1, lignes(creation, cleAujourdhui).size());
    }

    @Test
    public void repeatedEventPermittedAtThePromptIsWrittenForFiveYearsThenRenamed() throws Exception {
        int annee = Calendar.getInstance().get(Calendar.YEAR);
        MenuAgenda menu = Robolectric.buildActivity(MenuAgenda.class).setup().get();
        CreateEvent creation = nouvelEvenement(menu, "Fête des voisins");
        creation.findViewById(R.id.checkbox).performClick();
        creation.findViewById(R.id.ValidateButton).performClick();
        ShadowActivity creationShadow = shadowOf(creation);
        Wait.until(() -> creationShadow.getLastRequestedPermission() != null);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", creationShadow.getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        creation.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED});
        List<Integer> annees = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(creation.getContentResolver()).getInsertStatements()) {
            if (s.getUri().toString().equals("content://com.android.calendar/events")) {
                Calendar debut = Calendar.getInstance();
                debut.setTimeInMillis(s.getContentValues().getAsLong("dtstart"));
                annees.add(debut.get(Calendar.YEAR));
            }
        }
        assertEquals(Arrays.asList(annee, annee + 1, annee + 2, annee + 3, annee + 4), annees);
        Intent versMenu = suivant(creation, MenuAgenda.class);
        assertTrue(creation.isFinishing());

        // The event is today's, so the calendar lists it at once; a name with quotes and a ligature
        // reaches the server whole.
        menu = Robolectric.buildActivity(MenuAgenda.class, versMenu).setup().get();
        menu.findViewById(R.id.viewMyCalendarButton).performClick();
        EventCalendar calendrier = Robolectric.buildActivity(EventCalendar.class, suivant(menu, EventCalendar.class)).setup().get();
        calendrier.findViewById(R.id.EventBreif01).performClick();
        EventDetail detail = Robolectric.buildActivity(EventDetail.class, suivant(calendrier, EventDetail.class)).setup().get();
        detail.findViewById(R.id.modifyThisEvent).performClick();
        ModifyEvent modification = Robolectric.buildActivity(ModifyEvent.class, suivant(detail, ModifyEvent.class)).setup().get();
        String nom = "Dîner \"chez ma sœur\"";
        ((EditText) modification.findViewById(R.id.NomEditText_modify)).setText(nom);
        modification.findViewById(R.id.modifyValidateButton).performClick();
        suivant(modification, EventCalendar.class);
        // Only this test's rows exist, so the empty key's first row holds the server id.
        String servId = lignes(creation, "").get(0)[5];
        Wait.until(() -> nom.equals(evenementServeur(servId).get("nom").getAsString()));
    }

    /** A device calendar that refuses every event, as one without calendar 1 does. */
    public static class CalendrierRefusant extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void eventIsKeptWhenTheDeviceCalendarRefusesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Registers the refusing provider under the calendar authority so every event insert
        // returns null.
        Robolectric.setupContentProvider(CalendrierRefusant.class, "com.android.calendar");
        MenuAgenda menu = Robolectric.buildActivity(MenuAgenda.class).setup().get();
        CreateEvent creation = nouvelEvenement(menu, "Rendez-vous");
        creation.findViewById(R.id.ValidateButton).performClick();
        ShadowActivity creationShadow = shadowOf(creation);
        Wait.until(() -> creationShadow.peekNextStartedActivity() != null);
        suivant(creation, MenuAgenda.class);
        // The failed device calendar write still ends with the success toast and a stored row for
        // today.
        assertEquals("Evénement ajouté", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lignes(creation, String.format("%1$td%1$tm%1$tY", Calendar.getInstance())).size());
    }
}
