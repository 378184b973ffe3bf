/*
 * Robolectric tests drive the card-sending screens from card details through the message,
 * recipient, sender and summary screens to the stamp, purchase and confirmation, checking what
 * each screen starts, what the local database stores and which orders and files the web service
 * records. Each step takes the intent the current activity started and builds the next activity
 * from it (suivant, attendreSuivant), so the tests follow the same path as the user. The screens
 * share state through static fields (the recipient lists, DestinataireActivity.position, the
 * Consts fields, the PaidBilling flag), which remettre resets after each test. Order counts are
 * always taken relative to a size read just before the action, so orders already held by the web
 * service do not matter.
 */
package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pelvitia.torrolix.constantes.MyPreferences;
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MmsSendTest {

    /**
     * Field array for new Carte(String[]); its first value is what the orders of the MMS flow
     * carry as "carte", checked as 1101.
     */
    private static final String[] CARTE_GRATUITE = {"1101", "Ballons de fête", "1", "20230412", "1", "0", "350", "anniv_ballons"};
    /**
     * Used by the stamp and server-refusal tests; orders sent with it carry "carte" 1103.
     */
    private static final String[] CARTE_PAYANTE = {"1103", "Joyeux anniversaire en chanson", "1", "20231102", "1", "1.99", "520", "anniv_chanson"};
    /**
     * Prefix of the toast the forms show for a refused phone; the refused text is appended, so an
     * empty field gives the prefix alone.
     */
    private static final String INVALIDE = "Numéro de téléphone n'est pas valide: ";

    /**
     * The web service is started once for the class; each test reads its orders, uploaded files
     * and registrations through WebServiceStandIn.etat().
     */
    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    /**
     * Runs the consent screen, feeds the activity it starts into SplashScreen, and waits until the
     * splash screen starts Main, so every test begins after that startup has finished.
     */
    @Before
    public void chargerPays() {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        Wait.until(() -> shadowOf(consent).peekNextStartedActivity() != null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(consent).getNextStartedActivity()).setup().get();
        assertEquals(Main.class.getName(), attendreSuivant(splash).getComponent().getClassName());
    }

    /**
     * Clears the static state the screens share, so a recipient list, a selected position, the
     * purchase flag or a stamp name from one test does not carry into the next; position goes back
     * to -1.
     */
    @After
    public void remettre() {
        PaidBilling.set(false);
        DestinataireActivity.listeDestinataires.clear();
        DestinataireActivity.position = -1;
        EnvoisMail2.listeDestinataires.clear();
        Consts.Card_Timbre = null;
    }

    @Test
    public void phoneIsCheckedAgainstTheSelectedCountryForRecipientAndSender() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setCarte(new Carte(CARTE_GRATUITE));
        DestinataireActivity dest = Robolectric.buildActivity(DestinataireActivity.class).setup().get();
        texte(dest, R.id.name_2, "Léa");
        texte(dest, R.id.mail_Id, "lea@exemple.fr");
        choisirPays(dest, "Belgique");
        // Both the empty field and a number the Belgique selection refuses show the toast with the
        // typed text and start no activity; each refusal is checked before the next one is typed.
        for (String refuse : new String[]{"", "0612345678"}) {
            texte(dest, R.id.mobile_number, refuse);
            dest.findViewById(R.id.SendButton_2).performClick();
            assertEquals(INVALIDE + refuse, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(dest).getNextStartedActivity());
        }
        texte(dest, R.id.mobile_number, "0470123456");
        dest.findViewById(R.id.SendButton_2).performClick();
        ExpediteurActivity exp = suivant(dest, ExpediteurActivity.class);
        // The accepted recipient is stored in the database with country "2" for Belgique, and the
        // static list holds the same code.
        Destinataire stocke = lireDestinataires(dest).get(0);
        assertEquals("0470123456", stocke.getPhone());
        assertEquals("2", stocke.getPays());
        assertEquals("2", DestinataireActivity.listeDestinataires.get(0).getPays());

        texte(exp, R.id.name_3, "Paul");
        texte(exp, R.id.nomfield, "Martin");
        texte(exp, R.id.Emailfield, "paul@exemple.fr");
        choisirPays(exp, "Suisse");
        for (String refuse : new String[]{"", "0470123456"}) {
            // Clearing toasts first makes the assertion prove this click raised its own toast, not
            // that one is left over from the recipient form.
            ShadowToast.reset();
            texte(exp, R.id.Mobileno, refuse);
            exp.findViewById(R.id.SendButton_3).performClick();
            assertEquals(INVALIDE + refuse, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(exp).getNextStartedActivity());
        }
        texte(exp, R.id.Mobileno, "0791234567");
        exp.findViewById(R.id.SendButton_3).performClick();
        suivant(exp, ResumeActivity.class);
        // The sender is stored with country "3" for Suisse.
        assertEquals("3", expediteur(exp).getPays());
    }

    @Test
    public void senderAndRecipientAreStoredOnceAndAnEmptiedListIsNotSent() {
        new MyPreferences(RuntimeEnvironment.getApplication()).setCarte(new Carte(CARTE_GRATUITE));
        DestinataireActivity dest = Robolectric.buildActivity(DestinataireActivity.class).setup().get();
        remplirDestinataire(dest, "Léa", "Lea@Exemple.fr", "Belgique", "0470123456");
        ExpediteurActivity exp = suivant(dest, ExpediteurActivity.class);
        // The first name is misspelt on purpose, so the later correction from the summary can be
        // checked.
        remplirExpediteur(exp, "Pual");
        // Back from the summary to fix the first name: the sender is stored once, as fixed.
        suivant(exp, ResumeActivity.class).findViewById(R.id.back).performClick();
        texte(exp, R.id.name_3, "Paul");
        exp.findViewById(R.id.SendButton_3).performClick();
        ActivityController<ResumeActivity> ecran = Robolectric.buildActivity(ResumeActivity.class,
                shadowOf(exp).getNextStartedActivity()).setup();
        ResumeActivity resume = ecran.get();
        // The summary shows the corrected name as "paul" in lower case, although "Paul" was typed.
        assertEquals("paul", ((TextView) resume.findViewById(R.id.ExpedteurName)).getText().toString());

        // The last recipient deleted, the user backs out of the recipient form to the summary: no row, no send.
        ligne(resume, 0).findViewById(R.id.deleteReceiver).performClick();
        suivant(resume, DestinataireActivity.class).findViewById(R.id.back).performClick();
        // Cycling the controller through stop and restart makes the summary rebuild its list after
        // the recipient form closed, as on returning to it.
        ecran.pause().stop().restart().start().resume();
        assertEquals(0, ((ListView) resume.findViewById(R.id.maListView)).getCount());
        resume.findViewById(R.id.SendButton_4).performClick();
        // Lets any work posted by the click run before the started activity and the dialog are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(resume).getNextStartedActivity());
        assertEquals("Ajouter au moins un récepteur", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The same address typed again, capitals and all, is not stored a second time.
        resume.findViewById(R.id.Destinataire).performClick();
        remplirDestinataire(suivant(resume, DestinataireActivity.class), "Léa", "Lea@Exemple.fr", "Belgique", "0470123456");
        // The address typed with capitals matches the stored one, so a single row remains and its
        // email is in lower case.
        assertEquals(1, lireDestinataires(resume).size());
        assertEquals("lea@exemple.fr", lireDestinataires(resume).get(0).getEmail());
    }

    @Test
    public void mmsSendWaitsForThePurchaseThenSendsToEachRecipientAndKeepsTheirHistory() throws Exception {
        // The card details screen gets the free card and a theme as extras under the keys it
        // reads.
        Intent versDetails = new Intent(RuntimeEnvironment.getApplication(), CardDetails.class)
                .putExtra("cardDetails", new Carte(CARTE_GRATUITE))
                .putExtra("theme", new Theme(new String[]{"1", "Anniversaire", "4", "Des cartes"}));
        CardDetails details = Robolectric.buildActivity(CardDetails.class, versDetails).setup().get();
        details.findViewById(R.id.envoi_mms).performClick();
        SendMmsMail mms = suivant(details, SendMmsMail.class);
        texte(mms, R.id.messageBox, "Bon anniversaire");
        mms.findViewById(R.id.SendButton_1).performClick();

        DestinataireActivity dest = suivant(mms, DestinataireActivity.class);
        remplirDestinataire(dest, "Léa", "lea@exemple.fr", "Belgique", "0470123456");
        ExpediteurActivity exp = suivant(dest, ExpediteurActivity.class);
        remplirExpediteur(exp, "Paul");
        ResumeActivity resume = suivant(exp, ResumeActivity.class);

        resume.findViewById(R.id.Destinataire).performClick();
        remplirDestinataire(suivant(resume, DestinataireActivity.class), "Marc", "marc@exemple.fr", "Suisse", "0791234567");
        resume = suivant(resume, ResumeActivity.class);
        resume.findViewById(R.id.Destinataire).performClick();
        dest = suivant(resume, DestinataireActivity.class);
        remplirDestinataire(dest, "Zoé", "zoe@exemple.fr", "France", "+33698765432");
        resume = suivant(dest, ResumeActivity.class);
        resume.findViewById(R.id.Destinataire).performClick();
        // With three recipients the Destinataire button starts no activity, so a fourth cannot be
        // added.
        assertNull(shadowOf(resume).getNextStartedActivity());
        assertEquals(3, DestinataireActivity.listeDestinataires.size());

        // Row 0 is Léa; its modify button opens the form filled with her email, and saving
        // replaces her in place rather than appending.
        ligne(resume, 0).findViewById(R.id.modifyReceiverBtn).performClick();
        dest = suivant(resume, DestinataireActivity.class);
        assertEquals("lea@exemple.fr", ((EditText) dest.findViewById(R.id.mail_Id)).getText().toString());
        remplirDestinataire(dest, "Léa B.", "lea.b@exemple.fr", "Belgique", "0470123456");
        resume = suivant(dest, ResumeActivity.class);
        // Row 1 is Marc at this point, so deleting it leaves Léa B. then Zoé.
        ligne(resume, 1).findViewById(R.id.deleteReceiver).performClick();
        resume = suivant(resume, ResumeActivity.class);
        // Snapshot taken before sending, used below to pair each order with its recipient by
        // position.
        ArrayList<Destinataire> liste = new ArrayList<>(DestinataireActivity.listeDestinataires);
        assertEquals("Léa B.", liste.get(0).getPrenom());
        assertEquals("zoe@exemple.fr", liste.get(1).getEmail());
        assertEquals(2, liste.size());

        resume.findViewById(R.id.SendButton_4).performClick();
        Intent versEnvoi = shadowOf(resume).getNextStartedActivity();
        EnvoisMail7 envoi = Robolectric.buildActivity(EnvoisMail7.class, versEnvoi).setup().get();
        // Orders are counted relative to this size, because the service may already hold orders.
        int avant = commandes().size();
        // With PaidBilling false the purchase does not go through: no activity starts and no order
        // is posted.
        acheter(envoi);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(envoi).getNextStartedActivity());
        assertEquals(avant, commandes().size());

        // Once the purchase succeeds, one order per recipient (two here) is posted and
        // ConfirmationActivity starts.
        PaidBilling.set(true);
        acheter(envoi);
        assertEquals(ConfirmationActivity.class.getName(), attendreSuivant(envoi).getComponent().getClassName());
        JsonArray toutes = commandes();
        assertEquals(avant + 2, toutes.size());
        DABManagerHistorique historique = new DABManagerHistorique(envoi);
        historique.open();
        ArrayList<Historique> lignes = historique.getAllHistorique();
        historique.close();
        assertEquals(2, lignes.size());
        // Orders follow the list order while the history is read back reversed, so order i pairs
        // with history row 1 - i; for example order 0 (Léa B.) matches row 1.
        for (int i = 0; i < 2; i++) {
            JsonObject commande = toutes.get(avant + i).getAsJsonObject();
            assertEquals("1101", commande.get("carte").getAsString());
            assertEquals(liste.get(i).getPrenom(), commande.get("prenom").getAsString());
            assertEquals(liste.get(i).getEmail(), commande.get("email").getAsString());
            Historique h = lignes.get(1 - i);
            assertEquals(liste.get(i).getEmail(), h.getCartedestinataire());
            // Each history row keeps the order number the service gave the matching order.
            assertEquals(commande.get("numero").getAsString(), h.getCartenumerocommande());
        }
    }

    @Test
    public void stampIsUploadedUnderTheNameKeptAndSentWithTheCard() throws Exception {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setCarte(new Carte(CARTE_PAYANTE));
        SendMmsMail mms = Robolectric.buildActivity(SendMmsMail.class).setup().get();
        texte(mms, R.id.messageBox, "Avec un timbre");
        mms.findViewById(R.id.SendButton_1).performClick();
        // The started activity is only taken off the queue; the sender and both recipient lists
        // are written directly below.
        shadowOf(mms).getNextStartedActivity();
        DABManagerExpediteur expediteurs = new DABManagerExpediteur(mms);
        expediteurs.open();
        expediteurs.insertExpediteur(new Expediteur("Mr", "paul", "martin", "paul@exemple.fr", "0612345678", 1, "1"));
        expediteurs.close();
        // EnvoisMail2.listeDestinataires feeds the mail path and
        // DestinataireActivity.listeDestinataires the MMS path; Consts.Ville and Code_Postal make
        // the stamp's location text.
        EnvoisMail2.listeDestinataires.add(new Destinataire("Marc", "marc@exemple.fr"));
        DestinataireActivity.listeDestinataires.add(new Destinataire("Léa", "lea@exemple.fr", "+32470123456", "2"));
        Consts.Ville = "Lyon";
        Consts.Code_Postal = "69001";
        PaidBilling.set(true);

        // Each photo screen reads its picture from the static timbreListDrawable, so it is set to
        // the 260x240 red bitmap before that screen is built.
        SelectPhoto.timbreListDrawable = timbre();
        // The mail path goes from SelectPhoto through StampActivity to EnvoisMail7, and its order
        // carries the mail recipient's address.
        JsonObject parMail = tamponnerEtEnvoyer(SelectPhoto.class, StampActivity.class, EnvoisMail7.class);
        assertEquals("marc@exemple.fr", parMail.get("email").getAsString());
        SelectPhotomms.timbreListDrawable = timbre();
        // The MMS path goes through StampActivitySendSMS to ApercuAvantLenvoi; its order carries
        // the phone stored as +32470123456 as 0470123456, with country "2".
        JsonObject parMms = tamponnerEtEnvoyer(SelectPhotomms.class, StampActivitySendSMS.class, ApercuAvantLenvoi.class);
        assertEquals("0470123456", parMms.get("telephone").getAsString());
        assertEquals("2", parMms.get("pays").getAsString());
    }

    @Test
    public void mmsToAQuotedNameIsSentAndOneTheServerRefusesIsNotConfirmed() throws Exception {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setCarte(new Carte(CARTE_PAYANTE));
        SendMmsMail mms = Robolectric.buildActivity(SendMmsMail.class).setup().get();
        texte(mms, R.id.messageBox, "Bonjour");
        mms.findViewById(R.id.SendButton_1).performClick();
        shadowOf(mms).getNextStartedActivity();
        // A first name with double quotes must reach the order unchanged, as the last assertion
        // checks.
        DestinataireActivity.listeDestinataires.add(new Destinataire("Léa \"Lulu\"", "lea@exemple.fr", "+32470123456", "2"));
        PaidBilling.set(true);
        // A Facebook sign-in without the email permission stores a sender with no email: the server refuses the card.
        DABManagerExpediteur expediteurs = new DABManagerExpediteur(mms);
        expediteurs.open();
        expediteurs.insertExpediteur(new Expediteur("Mr", "paul", "martin", "", "0612345678", 0, "1"));
        expediteurs.close();
        ApercuAvantLenvoi refusee = Robolectric.buildActivity(ApercuAvantLenvoi.class).setup().get();
        int avant = commandes().size();
        ShadowToast.reset();
        acheter(refusee);
        // Either a toast or a started activity ends the wait, so a wrongly started activity fails
        // the assertion below instead of timing out.
        Wait.until(() -> ShadowToast.getLatestToast() != null || shadowOf(refusee).peekNextStartedActivity() != null);
        assertNull(shadowOf(refusee).getNextStartedActivity());
        assertEquals("L'envoi de la carte a échoué, veuillez réessayer", ShadowToast.getTextOfLatestToast());
        // No order is recorded for the refused send.
        assertEquals(avant, commandes().size());

        expediteurs.open();
        // The same sender row, found by the id read back from the database, gets an email, and a
        // new preview screen is built to send again.
        expediteurs.updateExpediteur(expediteurs.getExpediteur().getId(), new Expediteur("Mr", "paul", "martin", "paul@exemple.fr", "0612345678", 0, "1"));
        expediteurs.close();
        ApercuAvantLenvoi envoi = Robolectric.buildActivity(ApercuAvantLenvoi.class).setup().get();
        acheter(envoi);
        assertEquals(ConfirmationActivity.class.getName(), attendreSuivant(envoi).getComponent().getClassName());
        assertEquals("Léa \"Lulu\"", commandes().get(avant).getAsJsonObject().get("prenom").getAsString());
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesTheStamp() {
        Consts.Ville = "Lyon";
        Consts.Code_Postal = "69001";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The red bitmap is encoded as PNG and registered under a content URI, so the screen reads
        // it like a photo picked from the gallery.
        timbre().compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        SelectPhotomms select = Robolectric.buildActivity(SelectPhotomms.class).setup().get();
        shadowOf(select.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        select.findViewById(R.id.photoFromAlbum).performClick();
        // The gallery request the click started is answered with RESULT_OK and the URI, after
        // which the screen starts the stamp screen.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        Intent versTampon = shadowOf(select).getNextStartedActivity();
        assertEquals(StampActivitySendSMS.class.getName(), versTampon.getComponent().getClassName());
        assertEquals("Lyon\n69001", versTampon.getStringExtra("location"));
        Bitmap reduit = versTampon.getParcelableExtra("stamp");
        // The 260x240 picture arrives as a stamp 130 pixels wide whose pixel at (60, 40) still has
        // the fill colour.
        assertEquals(130, reduit.getWidth());
        assertEquals(Color.rgb(200, 40, 40), reduit.getPixel(60, 40));
    }

    /** Builds the stamp screen from what the photo screen starts, presses OK, then buys and sends from the next screen. */
    private JsonObject tamponnerEtEnvoyer(Class<? extends Activity> photo, Class<? extends Activity> tampon,
                                          Class<? extends Activity> apres) throws Exception {
        Activity select = Robolectric.buildActivity(photo).setup().get();
        Intent versTampon = shadowOf(select).getNextStartedActivity();
        assertEquals(tampon.getName(), versTampon.getComponent().getClassName());
        // The stamp screen gets today's date as dd/MM/yyyy and the location as city, newline,
        // postal code, here "Lyon\n69001".
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), versTampon.getStringExtra("date"));
        assertEquals("Lyon\n69001", versTampon.getStringExtra("location"));
        // From the 260x240 source the stamp extra is 130x80.
        Bitmap reduit = versTampon.getParcelableExtra("stamp");
        assertEquals(130, reduit.getWidth());
        assertEquals(80, reduit.getHeight());

        Activity stamp = Robolectric.buildActivity(tampon, versTampon).setup().get();
        stamp.findViewById(R.id.okbutton).performClick();
        // Pressing OK uploads the stamp: Consts.Card_Timbre then holds the name it was stored
        // under, and the service keeps the file as that name plus ".png".
        Intent versApres = attendreSuivant(stamp);
        assertEquals(apres.getName(), versApres.getComponent().getClassName());
        String nom = Consts.Card_Timbre;
        assertTrue(WebServiceStandIn.etat().getAsJsonObject("fichiers").has(nom + ".png"));
        byte[] png = WebServiceStandIn.fichier(nom + ".png");
        // The uploaded PNG is 205 pixels wide, wider than the 130-pixel stamp passed in the
        // intent.
        assertEquals(205, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        Activity envoi = Robolectric.buildActivity(apres, versApres).setup().get();
        int avant = commandes().size();
        acheter(envoi);
        attendreSuivant(envoi);
        // Exactly one order is posted for the purchase; it names the uploaded stamp and card 1103.
        assertEquals(avant + 1, commandes().size());
        JsonObject commande = commandes().get(avant).getAsJsonObject();
        assertEquals(nom, commande.get("timbre").getAsString());
        assertEquals("1103", commande.get("carte").getAsString());
        return commande;
    }

    /**
     * One red fill at a known size, so the stamp's size and a sampled pixel can be checked against
     * fixed values.
     */
    private static Bitmap timbre() {
        Bitmap b = Bitmap.createBitmap(260, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 40, 40));
        return b;
    }

    @Test
    public void storedRecipientIsFoundByFirstNameAndByCountry() {
        DABManagerDestinataire d = new DABManagerDestinataire(RuntimeEnvironment.getApplication());
        d.open();
        d.insertDestinataire(new Destinataire("Léa", "lea@exemple.fr", "0612345678", "1"));
        d.insertDestinataire(new Destinataire("Tom", "tom@exemple.be", "0470123456", "2"));
        // getDestinataire finds a row by first name.
        assertEquals("tom@exemple.be", d.getDestinataire("Tom").getEmail());
        // getDestinataire_short with "2" returns Tom, the row stored with country "2".
        assertEquals("Tom", d.getDestinataire_short("2").getPrenom());
        // An unknown first name gives null.
        assertNull(d.getDestinataire("Zoé"));
        d.close();
    }

    /**
     * Presses Envoyer, then the positive button of the latest alert dialog; the tests pair it with
     * PaidBilling to make the purchase fail or succeed.
     */
    private static void acheter(Activity envoi) {
        envoi.findViewById(R.id.Envoyer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void remplirDestinataire(DestinataireActivity dest, String nom, String mail, String pays, String tel) {
        texte(dest, R.id.name_2, nom);
        texte(dest, R.id.mail_Id, mail);
        choisirPays(dest, pays);
        texte(dest, R.id.mobile_number, tel);
        dest.findViewById(R.id.SendButton_2).performClick();
    }

    /**
     * Only the first name varies; last name, email, France and a French mobile are fixed, so the
     * form is always accepted.
     */
    private static void remplirExpediteur(ExpediteurActivity exp, String prenom) {
        texte(exp, R.id.name_3, prenom);
        texte(exp, R.id.nomfield, "Martin");
        texte(exp, R.id.Emailfield, "paul@exemple.fr");
        choisirPays(exp, "France");
        texte(exp, R.id.Mobileno, "0612345678");
        exp.findViewById(R.id.SendButton_3).performClick();
    }

    private static void texte(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Selects the entry whose text equals nom; the assertion fails if no entry matched, unless
     * that entry was already the one selected.
     */
    private static void choisirPays(Activity a, String nom) {
        Spinner s = a.findViewById(R.id.spinner_pays);
        for (int i = 0; i < s.getCount(); i++) {
            if (nom.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
            }
        }
        assertEquals(nom, s.getSelectedItem());
    }

    /**
     * Builds the row view at index i straight from the adapter, so its buttons can be clicked
     * without laying out the ListView.
     */
    private static View ligne(ResumeActivity resume, int i) {
        ListView l = resume.findViewById(R.id.maListView);
        return l.getAdapter().getView(i, null, l);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T suivant(Activity de, Class<T> vers) {
        Intent i = shadowOf(de).getNextStartedActivity();
        assertEquals(vers.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(vers, i).setup().get();
    }

    /**
     * Polls for screens that start the next one after background work, then takes that intent off
     * the queue.
     */
    private static Intent attendreSuivant(Activity a) {
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static JsonArray commandes() throws Exception {
        return WebServiceStandIn.etat().getAsJsonArray("commandes");
    }

    /**
     * Each read opens the database and closes it after.
     */
    private static ArrayList<Destinataire> lireDestinataires(Activity a) {
        DABManagerDestinataire d = new DABManagerDestinataire(a);
        d.open();
        ArrayList<Destinataire> l = d.getAllDestinataire();
        d.close();
        return l;
    }

    private static Expediteur expediteur(Activity a) {
        DABManagerExpediteur d = new DABManagerExpediteur(a);
        d.open();
        Expediteur e = d.getExpediteur();
        d.close();
        return e;
    }
}
