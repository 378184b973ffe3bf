/*
 * Robolectric tests that drive sending a card by email, one screen at a time: CardDetails, then
 * EnvoisMail1 (date and message), EnvoisMail2 (recipient), EnvoisMail3 (sender), EnvoisMail4
 * (review), EnvoisMail7 (send) and ConfirmationActivity. Each step clicks a view, takes the intent
 * that activity started through suivant, which also asserts the target class, and builds the next
 * activity from it with ouvrir. Outcomes are checked against the order list in WebServiceStandIn's
 * state, the local recipient, sender and history tables, and the latest dialog or toast. Static
 * fields on EnvoisMail2, Consts and PaidBilling outlive a single test, so they are reset around
 * each one.
 */
package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PaidBilling;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pelvitia.torrolix.database.DABManagerDestinataire;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Destinataire;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Historique;
import pelvitia.torrolix.object.Theme;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class EmailSendTest {

    /**
     * Card row used as the free card; its first value, 1101, is the card id that orders and
     * history rows are checked against.
     */
    private static final String[] GRATUITE = {"1101", "Ballons de fête", "1", "20230412", "1", "0", "350", "anniv_ballons"};
    /**
     * Card row whose send goes through the paid-card confirmation and depends on PaidBilling.
     */
    private static final String[] PAYANTE = {"1103", "Joyeux anniversaire en chanson", "1", "20231102", "1", "1.99", "520", "anniv_chanson"};

    /**
     * Started once for the whole class. Orders from earlier tests stay in its state, so tests
     * record the count before sending (avant) and check the growth rather than absolute sizes.
     */
    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    /**
     * The recipient list and position are static on EnvoisMail2 and survive from one test to the
     * next; without clearing them, recipients from an earlier test would inflate the review counts
     * asserted below.
     */
    @Before
    public void listesVides() {
        EnvoisMail2.listeDestinataires.clear();
        EnvoisMail2.position = -1;
        Consts.Card_Timbre = null;
    }

    /**
     * The billing flag is static; resetting it after every test keeps a paid state set in one test
     * from letting a paid card through in another.
     */
    @After
    public void factureImpayee() {
        PaidBilling.set(false);
    }

    @Test
    public void freeCardIsSentByEmailAndEachOrderBecomesAHistoryRow() throws Exception {
        EnvoisMail1 m1 = depuisLaCarte(GRATUITE);
        Calendar jour = Calendar.getInstance();
        jour.add(Calendar.DAY_OF_MONTH, 10);
        choisirDate(m1, jour);
        // The screen shows the day as dd/MM/yyyy followed by a space, while the server later
        // receives the same day as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy ").format(jour.getTime()), texte(m1, R.id.dateChooser));
        saisir(m1, R.id.messageBox, "Bon anniversaire");
        cliquer(m1, R.id.SendButton_1);

        EnvoisMail2 m2 = ouvrir(EnvoisMail2.class, suivant(m1, EnvoisMail2.class));
        destinataire(m2, "Alice", "alice@exemple.fr");
        EnvoisMail3 m3 = ouvrir(EnvoisMail3.class, suivant(m2, EnvoisMail3.class));
        // The misspelt first name is typed on purpose so that the later trip back from the review
        // can correct it.
        saisir(m3, R.id.name_3, "Jaen");
        saisir(m3, R.id.nomfield, "Martin");
        saisir(m3, R.id.Emailfield, "Jean.Martin@exemple.fr");
        cliquer(m3, R.id.SendButton_3);
        // Back from the review to fix the first name: the sender is stored once, as fixed.
        cliquer(ouvrir(EnvoisMail4.class, suivant(m3, EnvoisMail4.class)), R.id.back);
        saisir(m3, R.id.name_3, "Jean");
        cliquer(m3, R.id.SendButton_3);
        EnvoisMail4 m4 = ouvrir(EnvoisMail4.class, suivant(m3, EnvoisMail4.class));
        // The review shows the sender in lower case, although it was typed as Jean and
        // Jean.Martin.
        assertEquals("jean", texte(m4, R.id.ExpedteurName));
        assertEquals("jean.martin@exemple.fr", texte(m4, R.id.ExpedteurEmailTxt));
        cliquer(m4, R.id.Destinataire);
        m2 = ouvrir(EnvoisMail2.class, suivant(m4, EnvoisMail2.class));
        destinataire(m2, "Bruno", "bruno@exemple.fr");
        m4 = ouvrir(EnvoisMail4.class, suivant(m2, EnvoisMail4.class));
        // Both the review list and the stored recipient table hold the two recipients.
        assertEquals(2, m4.listView.getAdapter().getCount());
        assertEquals(2, destinatairesEnregistres());
        cliquer(m4, R.id.SendButton_4);

        EnvoisMail7 m7 = ouvrir(EnvoisMail7.class, suivant(m4, EnvoisMail7.class));
        int avant = commandes().size();
        cliquer(m7, R.id.Envoyer);
        // Sending finishes asynchronously, so the test polls until the next activity is queued;
        // peek leaves it queued for suivant to consume.
        Wait.until(() -> shadowOf(m7).peekNextStartedActivity() != null);
        Intent versConfirmation = suivant(m7, ConfirmationActivity.class);

        JsonArray toutes = commandes();
        // One order is appended per recipient, in the order the recipients were added.
        assertEquals(avant + 2, toutes.size());
        String[] emails = {"alice@exemple.fr", "bruno@exemple.fr"};
        DABManagerHistorique historique = new DABManagerHistorique(m7);
        historique.open();
        ArrayList<Historique> lignes = historique.getAllHistorique();
        historique.close();
        assertEquals(2, lignes.size());
        for (int i = 0; i < 2; i++) {
            JsonObject c = toutes.get(avant + i).getAsJsonObject();
            assertEquals(emails[i], c.get("email").getAsString());
            assertEquals("1101", c.get("carte").getAsString());
            assertEquals("jean.martin@exemple.fr", c.get("expediteur").getAsString());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(jour.getTime()), c.get("date").getAsString());
            // startsWith because the server copy of the message ends with an added newline, as the
            // special-characters test shows.
            assertTrue(c.get("message").getAsString().startsWith("Bon anniversaire"));
            // History rows come back in the reverse order of the orders: row 0 is Bruno and row 1
            // is Alice, hence index 1 - i.
            Historique h = lignes.get(1 - i);
            assertEquals(emails[i], h.getCartedestinataire());
            assertEquals(c.get("numero").getAsString(), h.getCartenumerocommande());
            assertEquals(1101, h.getCarteid());
        }

        ConfirmationActivity confirmation = ouvrir(ConfirmationActivity.class, versConfirmation);
        // The confirmation lists each recipient's email followed by a newline.
        assertEquals("alice@exemple.fr\nbruno@exemple.fr\n", texte(confirmation, R.id.receiverList));
        cliquer(confirmation, R.id.welcomeButton);
        Wait.until(() -> shadowOf(confirmation).peekNextStartedActivity() != null);
        suivant(confirmation, Main.class);
        // Returning to Main through the welcome button empties the static recipient list.
        assertTrue(EnvoisMail2.listeDestinataires.isEmpty());
    }

    @Test
    public void eachContactPickerFillsTheRecipientForm() {
        // Registers Carnet under the contacts authority so the app's ContactsContract queries read
        // its three rows.
        Robolectric.buildContentProvider(Carnet.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        EnvoisMail2 m2 = versEnvoisMail2(GRATUITE);

        // Address book: only the contacts with an email are offered.
        cliquer(m2, R.id.ContactsPageButton);
        ListView carnet = dialogue().getListView();
        // Only Alice and Bruno have an email, so the dialog offers two rows and position 1 is
        // Bruno.
        assertEquals(2, carnet.getAdapter().getCount());
        carnet.performItemClick(null, 1, 1);
        assertEquals("Bruno Petit", texte(m2, R.id.name_2));
        assertEquals("bruno@exemple.fr", texte(m2, R.id.mail_Id));

        // Recent recipients: none stored yet, then the stored one.
        cliquer(m2, R.id.Recent_contacts);
        assertEquals("Désolé, pas de contact récent", ShadowToast.getTextOfLatestToast());
        DABManagerDestinataire stockes = new DABManagerDestinataire(m2);
        stockes.open();
        // Written straight into the recipient table so the recent-recipients dialog has exactly
        // one entry.
        stockes.insertDestinataire(new Destinataire("chloé", "chloe@exemple.fr", "0698765432", "1"));
        stockes.close();
        cliquer(m2, R.id.Recent_contacts);
        ListView recents = dialogue().getListView();
        assertEquals(1, recents.getAdapter().getCount());
        recents.performItemClick(null, 0, 0);
        assertEquals("chloé", texte(m2, R.id.name_2));
        assertEquals("chloe@exemple.fr", texte(m2, R.id.mail_Id));

        // ContactManager lists the contacts with a phone; one without an email is not handed back.
        ContactManager manager = ouvrir(ContactManager.class, new Intent(m2, ContactManager.class));
        ListView contacts = manager.findViewById(R.id.myListEvenement);
        assertEquals(2, contacts.getAdapter().getCount());
        contacts.performItemClick(null, 1, 1);
        assertEquals("Pas d'adresse mail, veuillez choisir un autre destinataire", ShadowToast.getTextOfLatestToast());
        contacts.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        Intent choix = shadowOf(manager).getResultIntent();
        assertEquals("0612345678", choix.getStringExtra("phone"));
        // The two activities are built separately, so the result intent is handed to
        // onActivityResult directly.
        m2.onActivityResult(m2.PICK_CONTACT, Activity.RESULT_OK, choix);
        assertEquals("Alice Durand", texte(m2, R.id.name_2));
        assertEquals("alice@exemple.fr", texte(m2, R.id.mail_Id));

        ContactRecentActivity recent = ouvrir(ContactRecentActivity.class, new Intent(m2, ContactRecentActivity.class));
        recent.getListView().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        choix = shadowOf(recent).getResultIntent();
        // The fourth value stored with the recipient comes back under the extra "pays".
        assertEquals("1", choix.getStringExtra("pays"));
        m2.onActivityResult(EnvoisMail2.CONTACT_RECENT, Activity.RESULT_OK, choix);
        assertEquals("chloé", texte(m2, R.id.name_2));
        assertEquals("chloe@exemple.fr", texte(m2, R.id.mail_Id));
    }

    @Test
    public void paidCardIsSentOnlyOnceBillingIsPaid() throws Exception {
        // With a sender already stored, the recipient form leads straight to the review, skipping
        // EnvoisMail3.
        expediteurEnregistre();
        EnvoisMail2 m2 = versEnvoisMail2(PAYANTE);
        destinataire(m2, "Alice", "alice@exemple.fr");
        EnvoisMail4 m4 = ouvrir(EnvoisMail4.class, suivant(m2, EnvoisMail4.class));
        cliquer(m4, R.id.SendButton_4);
        EnvoisMail7 m7 = ouvrir(EnvoisMail7.class, suivant(m4, EnvoisMail7.class));
        int avant = commandes().size();

        cliquer(m7, R.id.Envoyer);
        assertEquals("Voulez vous envoyer cette carte payante?", message());
        oui(dialogue());
        // With billing unpaid, confirming neither opens the confirmation nor adds an order.
        assertNull(shadowOf(m7).getNextStartedActivity());
        assertEquals(avant, commandes().size());

        PaidBilling.set(true);
        cliquer(m7, R.id.Envoyer);
        oui(dialogue());
        Wait.until(() -> shadowOf(m7).peekNextStartedActivity() != null);
        suivant(m7, ConfirmationActivity.class);
        JsonArray toutes = commandes();
        assertEquals(avant + 1, toutes.size());
        JsonObject c = toutes.get(avant).getAsJsonObject();
        assertEquals("1103", c.get("carte").getAsString());
        assertEquals("alice@exemple.fr", c.get("email").getAsString());
    }

    @Test
    public void quotesPlusAndPercentSignsReachTheServerAsTypedAndTheTipsChoiceIsKept() throws Exception {
        expediteurEnregistre();
        EnvoisMail1 m1 = depuisLaCarte(GRATUITE);
        saisir(m1, R.id.messageBox, "1 + 1 = 100% & \\o/");
        cliquer(m1, R.id.SendButton_1);
        EnvoisMail2 m2 = ouvrir(EnvoisMail2.class, suivant(m1, EnvoisMail2.class));
        destinataire(m2, "Léa \"Lulu\"", "lea+fete@exemple.fr");
        EnvoisMail7 m7 = versEnvoisMail7(m2);
        assertEquals("1 + 1 = 100% & \\o/", texte(m7, R.id.innerOverviewText));
        int avant = commandes().size();
        cliquer(m7, R.id.Envoyer);
        Wait.until(() -> shadowOf(m7).peekNextStartedActivity() != null);
        suivant(m7, ConfirmationActivity.class);
        JsonObject c = commandes().get(avant).getAsJsonObject();
        assertEquals("Léa \"Lulu\"", c.get("prenom").getAsString());
        assertEquals("lea+fete@exemple.fr", c.get("email").getAsString());
        // The server copy gains a trailing newline after the typed text.
        assertEquals("1 + 1 = 100% & \\o/\n", c.get("message").getAsString());
        // The tips box was left checked: the sender keeps the choice.
        DABManagerExpediteur expediteurs = new DABManagerExpediteur(m7);
        expediteurs.open();
        assertEquals(1, expediteurs.getExpediteur().getPub());
        expediteurs.close();
    }

    @Test
    public void aCardTheServerRefusesIsNotConfirmed() throws Exception {
        // A Facebook sign-in without the email permission stores a sender with no email.
        DABManagerExpediteur expediteurs = new DABManagerExpediteur(RuntimeEnvironment.getApplication());
        expediteurs.open();
        expediteurs.insertExpediteur(new Expediteur("male", "Camille", "Moreau", "", "", 0));
        expediteurs.close();
        EnvoisMail2 m2 = versEnvoisMail2(GRATUITE);
        destinataire(m2, "Alice", "alice@exemple.fr");
        EnvoisMail7 m7 = versEnvoisMail7(m2);
        int avant = commandes().size();
        // Clearing earlier toasts makes sure only a toast raised by this send can end the wait
        // below.
        ShadowToast.reset();
        cliquer(m7, R.id.Envoyer);
        // Waiting for either a toast or a started activity lets the test end whichever way the
        // send goes before it asserts the failure.
        Wait.until(() -> ShadowToast.getLatestToast() != null || shadowOf(m7).peekNextStartedActivity() != null);
        assertNull(shadowOf(m7).getNextStartedActivity());
        assertEquals("L'envoi de la carte a échoué, veuillez réessayer", ShadowToast.getTextOfLatestToast());
        assertEquals(avant, commandes().size());
    }

    @Test
    public void emptyMessagePastDateAndBadEmailsAreRefused() {
        EnvoisMail1 m1 = depuisLaCarte(GRATUITE);
        String aujourdhui = texte(m1, R.id.dateChooser);
        Calendar passe = Calendar.getInstance();
        passe.add(Calendar.DAY_OF_MONTH, -5);
        // Choosing five days back raises a dialog and leaves the date field at the value it had on
        // opening.
        choisirDate(m1, passe);
        assertEquals("La date choisie est passée, veuillez choisir une autre date", message());
        assertEquals(aujourdhui, texte(m1, R.id.dateChooser));

        cliquer(m1, R.id.SendButton_1);
        // A click with an empty message only raises a question; nothing starts until the positive
        // button is pressed.
        assertEquals("Souhaitez-vous envoyer cette carte sans message ?", message());
        assertNull(shadowOf(m1).getNextStartedActivity());
        oui(dialogue());
        EnvoisMail2 m2 = ouvrir(EnvoisMail2.class, suivant(m1, EnvoisMail2.class));
        // Confirming stores an empty string under "Message" in the default shared preferences.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(m1).getString("Message", null));

        // An address with no dot after the @ is refused, no screen opens and nothing is stored.
        destinataire(m2, "Alice", "alice@exemple");
        assertEquals("S'il vous plait entrez un texte valide", message());
        assertNull(shadowOf(m2).getNextStartedActivity());
        assertEquals(0, destinatairesEnregistres());
        destinataire(m2, "Alice", "alice@exemple.fr");
        EnvoisMail3 m3 = ouvrir(EnvoisMail3.class, suivant(m2, EnvoisMail3.class));

        saisir(m3, R.id.name_3, "Jean");
        saisir(m3, R.id.nomfield, "Martin");
        // A sender email cut off after the @ is refused, and no sender row is written.
        saisir(m3, R.id.Emailfield, "jean.martin@");
        cliquer(m3, R.id.SendButton_3);
        assertTrue(message().startsWith("Veuillez remplir correctement les champs obligatoires"));
        assertNull(shadowOf(m3).getNextStartedActivity());
        DABManagerExpediteur expediteurs = new DABManagerExpediteur(m3);
        expediteurs.open();
        assertNull(expediteurs.getExpediteur());
        expediteurs.close();
    }

    @Test
    public void reviewKeepsThreeDistinctRecipientsWithEditAndDelete() {
        expediteurEnregistre();
        EnvoisMail2 m2 = versEnvoisMail2(GRATUITE);
        EnvoisMail4 m4 = null;
        // The second entry repeats the first, so four entries should leave three distinct
        // recipients.
        String[][] saisies = {{"Alice", "alice@exemple.fr"}, {"Alice", "alice@exemple.fr"}, {"Bruno", "bruno@exemple.fr"}, {"Chloé", "chloe@exemple.fr"}};
        for (String[] s : saisies) {
            // After the first entry, each further recipient is added from the review's
            // Destinataire button.
            if (m4 != null) {
                cliquer(m4, R.id.Destinataire);
                m2 = ouvrir(EnvoisMail2.class, suivant(m4, EnvoisMail2.class));
            }
            destinataire(m2, s[0], s[1]);
            m4 = ouvrir(EnvoisMail4.class, suivant(m2, EnvoisMail4.class));
        }
        // The repeated address is listed and stored once.
        assertEquals(3, m4.listView.getAdapter().getCount());
        assertEquals(3, destinatairesEnregistres());

        cliquer(m4, R.id.Destinataire);
        // A fourth distinct recipient is refused with a dialog, and the form is not opened.
        assertEquals("Désolé pas plus que 3 destinataires différents par envoi", message());
        assertNull(shadowOf(m4).getNextStartedActivity());

        // Row 1 is Bruno; its modify button reopens the form already filled with his name and
        // email.
        ligne(m4, 1).findViewById(R.id.modifyReceiverBtn).performClick();
        m2 = ouvrir(EnvoisMail2.class, suivant(m4, EnvoisMail2.class));
        assertEquals("Bruno", texte(m2, R.id.name_2));
        assertEquals("bruno@exemple.fr", texte(m2, R.id.mail_Id));
        destinataire(m2, "Bruno", "bruno.petit@exemple.fr");
        m4 = ouvrir(EnvoisMail4.class, suivant(m2, EnvoisMail4.class));
        // The edit replaces Bruno's entry rather than adding one, so the list still holds three.
        assertEquals(3, EnvoisMail2.listeDestinataires.size());
        assertEquals("bruno.petit@exemple.fr", ((TextView) ligne(m4, 1).findViewById(R.id.ReceiverEmailTxt)).getText().toString());

        ligne(m4, 0).findViewById(R.id.deleteReceiver).performClick();
        // Deleting a row restarts the review; the intent is kept to rebuild it afterwards.
        Intent relance = suivant(m4, EnvoisMail4.class);
        assertEquals(2, EnvoisMail2.listeDestinataires.size());
        assertEquals("bruno.petit@exemple.fr", EnvoisMail2.listeDestinataires.get(0).getEmail());

        // The last one deleted, the user backs out of the recipient form to the review: no row is left.
        m4 = ouvrir(EnvoisMail4.class, relance);
        ligne(m4, 0).findViewById(R.id.deleteReceiver).performClick();
        // Kept as a controller so its lifecycle can be driven after the user returns to it.
        ActivityController<EnvoisMail4> revue = Robolectric.buildActivity(EnvoisMail4.class, suivant(m4, EnvoisMail4.class)).setup();
        m4 = revue.get();
        // Deleting the last recipient opens the recipient form rather than restarting the review.
        ligne(m4, 0).findViewById(R.id.deleteReceiver).performClick();
        cliquer(ouvrir(EnvoisMail2.class, suivant(m4, EnvoisMail2.class)), R.id.back);
        // The review is stopped and brought back as when the user returns to it, so the list must
        // show no rows.
        revue.pause().stop().restart().start().resume();
        assertEquals(0, m4.listView.getCount());
    }

    /** An address book: Alice (email, mobile), Bruno (email only), Chloé (mobile only). */
    public static class Carnet extends ContentProvider {
        /**
         * Columns are id, display name, email and phone; null marks a missing email or phone.
         */
        private static final String[][] CONTACTS = {
                {"1", "Alice Durand", "alice@exemple.fr", "0612345678"},
                {"2", "Bruno Petit", "bruno@exemple.fr", null},
                {"3", "Chloé Roux", null, "0698765432"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String chemin = uri.getPath();
            if (chemin.equals("/contacts")) {
                boolean avecTelephone = selection != null && selection.contains(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] p : CONTACTS) {
                    if (!avecTelephone || p[3] != null) c.addRow(new Object[]{p[0], p[1], p[3] != null ? 1 : 0});
                }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.DATA1, ContactsContract.Data.DATA2});
            int colonne = chemin.equals("/data/emails") ? 2 : chemin.equals("/data/phones") ? 3 : -1;
            for (String[] p : CONTACTS) {
                if (colonne > 0 && p[colonne] != null && p[0].equals(args[0])) {
                    // Every returned entry is tagged as a mobile number, whatever the path.
                    c.addRow(new Object[]{p[0], p[colonne], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens CardDetails with a Carte built from the row and a fixed theme, presses the email
     * option and returns the EnvoisMail1 it started.
     */
    private static EnvoisMail1 depuisLaCarte(String[] carte) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetails.class);
        intent.putExtra("cardDetails", new Carte(carte));
        intent.putExtra("theme", new Theme(new String[]{"1", "Anniversaire", "4", "Des cartes pour souhaiter un joyeux anniversaire"}));
        CardDetails details = ouvrir(CardDetails.class, intent);
        cliquer(details, R.id.sur_Email);
        return ouvrir(EnvoisMail1.class, suivant(details, EnvoisMail1.class));
    }

    /**
     * A non-empty message is typed so that the empty-message question does not interrupt the path.
     */
    private static EnvoisMail2 versEnvoisMail2(String[] carte) {
        EnvoisMail1 m1 = depuisLaCarte(carte);
        saisir(m1, R.id.messageBox, "Bonjour");
        cliquer(m1, R.id.SendButton_1);
        return ouvrir(EnvoisMail2.class, suivant(m1, EnvoisMail2.class));
    }

    /**
     * Expects m2 to have already submitted a recipient while a sender was stored, since otherwise
     * the form leads to EnvoisMail3 instead of the review.
     */
    private static EnvoisMail7 versEnvoisMail7(EnvoisMail2 m2) {
        EnvoisMail4 m4 = ouvrir(EnvoisMail4.class, suivant(m2, EnvoisMail4.class));
        cliquer(m4, R.id.SendButton_4);
        return ouvrir(EnvoisMail7.class, suivant(m4, EnvoisMail7.class));
    }

    private static void destinataire(EnvoisMail2 m2, String nom, String mail) {
        saisir(m2, R.id.name_2, nom);
        saisir(m2, R.id.mail_Id, mail);
        cliquer(m2, R.id.SendButton_2);
    }

    /**
     * Relies on the date field's click having just opened a DatePickerDialog; Calendar months are
     * zero-based, as updateDate expects.
     */
    private static void choisirDate(EnvoisMail1 m1, Calendar jour) {
        cliquer(m1, R.id.dateChooser);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(jour.get(Calendar.YEAR), jour.get(Calendar.MONTH), jour.get(Calendar.DAY_OF_MONTH));
        oui(picker);
    }

    private static void expediteurEnregistre() {
        DABManagerExpediteur expediteurs = new DABManagerExpediteur(RuntimeEnvironment.getApplication());
        expediteurs.open();
        expediteurs.insertExpediteur(new Expediteur("Mr", "jean", "martin", "jean.martin@exemple.fr", "", 0));
        expediteurs.close();
    }

    /**
     * Treats a null list of recipients the same as an empty one, returning 0.
     */
    private static int destinatairesEnregistres() {
        DABManagerDestinataire stockes = new DABManagerDestinataire(RuntimeEnvironment.getApplication());
        stockes.open();
        ArrayList<Destinataire> tous = stockes.getAllDestinataire();
        stockes.close();
        return tous == null ? 0 : tous.size();
    }

    /**
     * Declared as throwing because reading the server state can fail with an IOException.
     */
    private static JsonArray commandes() throws Exception {
        return WebServiceStandIn.etat().getAsJsonArray("commandes");
    }

    /**
     * Builds a fresh row view from the adapter, so a row can be used even if the ListView never
     * laid it out; clicks on its buttons run the adapter's listeners.
     */
    private static android.view.View ligne(EnvoisMail4 m4, int position) {
        return m4.listView.getAdapter().getView(position, null, m4.listView);
    }

    /**
     * Runs the main looper first so a dialog shown from posted work exists before the latest one
     * is read.
     */
    private static AlertDialog dialogue() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so the work the positive button posts has run before the test goes on.
     */
    private static void oui(AlertDialog dialogue) {
        dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(dialogue()).getMessage().toString();
    }

    /**
     * setup() takes the activity through create, start and resume so its views and listeners are
     * ready.
     */
    private static <T extends Activity> T ouvrir(Class<T> classe, Intent intent) {
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later assertNull on the same
     * activity proves nothing else was started.
     */
    private static Intent suivant(Activity activite, Class<?> attendue) {
        Intent intent = shadowOf(activite).getNextStartedActivity();
        assertEquals(attendue.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void saisir(Activity activite, int id, String texte) {
        ((EditText) activite.findViewById(id)).setText(texte);
    }

    private static void cliquer(Activity activite, int id) {
        activite.findViewById(id).performClick();
    }

    private static String texte(Activity activite, int id) {
        return ((TextView) activite.findViewById(id)).getText().toString();
    }
}
