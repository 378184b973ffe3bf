package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PaidBilling;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;
import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Historique;
import pelvitia.torrolix.object.Model;
import pelvitia.torrolix.object.Theme;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookSendTest {

    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    @After
    public void reset() {
        // paidCardIsPostedOnlyOncePurchased turns billing on, so it is turned back off here. The
        // picker's models and checkall are static, so a selection made in one test would otherwise
        // still be there in the next.
        PaidBilling.set(false);
        ListviewCheckboxActivity.models = new ArrayList<>();
        ListviewCheckboxActivity.checkall = false;
    }

    /** What CardDetails leaves behind before it opens EnvoisMail3Facebook, with no sender stored yet. */
    private static Intent senderScreen(String... carte) {
        // This only seeds state: the card goes to preferences, and its id and name are copied into
        // Consts. The returned intent is used by the EnvoisMail3Facebook tests and ignored by the
        // EnvoisMail7Facebook tests, which rely on the seeded state alone.
        Context app = RuntimeEnvironment.getApplication();
        Carte card = new Carte(carte);
        MyPreferences.getInstance(app).setCarte(card);
        Consts.Card_ID = card.ID;
        Consts.Card_Name = card.name;
        SharedPreference.getInstance(app).setMail("false");
        SharedPreference.getInstance(app).setMode("facebook");
        return new Intent(app, EnvoisMail3Facebook.class);
    }

    private static ListviewCheckboxActivity friends(Model... offered) {
        // The offered friends are placed in the static list before the activity is built, because
        // the picker reads them during setup.
        ListviewCheckboxActivity.models = new ArrayList<>(Arrays.asList(offered));
        ListviewCheckboxActivity picker = Robolectric.buildActivity(ListviewCheckboxActivity.class).setup().get();
        ListView list = picker.getListView();
        // An explicit measure and layout at 480 by 800 pixels sizes the list, so the tests can
        // index its rows through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return picker;
    }

    /** Scrolls as a finger does, a screen at a time: rows that leave are reused for the rows that come in. */
    private static void scroll(ListView list, int pixels) {
        // With 700 pixels on an 800-pixel list, six steps scroll 4200 pixels. In the 40-friend
        // test that reaches position 39, and a negative value scrolls back up by the same amount.
        for (int i = 0; i < 6; i++) {
            list.scrollListBy(pixels);
        }
    }

    /**
     * The id must name an EditText in the screen, or the cast fails.
     */
    private static void fill(EnvoisMail3Facebook screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static List<Historique> history() {
        DABManagerHistorique db = new DABManagerHistorique(RuntimeEnvironment.getApplication());
        db.open();
        List<Historique> rows = db.getAllHistorique();
        db.close();
        // A null from getAllHistorique becomes an empty list, so callers can use isEmpty and size
        // directly.
        return rows == null ? new ArrayList<>() : rows;
    }

    private static JsonObject publication(String email, String carte) throws Exception {
        // The first publication whose "expediteur" and "carte" both match exactly is returned, or
        // null if none does. Matching is case-sensitive, so callers pass the lowercased email the
        // app stores.
        for (JsonElement p : WebServiceStandIn.etat().getAsJsonArray("publications")) {
            JsonObject o = p.getAsJsonObject();
            if (o.get("expediteur").getAsString().equals(email) && o.get("carte").getAsString().equals(carte)) return o;
        }
        return null;
    }

    @Test
    public void facebookButtonSignsInThenTheSenderFormPostsTheCardAndTheShareOpensTheConfirmation() throws Exception {
        // Only the second friend is ticked, so after import models holds only Bruno Petit. That
        // name is later expected as the history recipient and as the publication's destinataires.
        ListviewCheckboxActivity picker = friends(new Model("Alice Martin", "fb-11", "3/15"),
                new Model("Bruno Petit", "fb-12", "12/1"));
        ((CheckBox) picker.getListView().getChildAt(1).findViewById(R.id.friends_selection)).performClick();
        picker.findViewById(R.id.btn_importer).performClick();

        Intent toDetails = new Intent(RuntimeEnvironment.getApplication(), CardDetails.class)
                .putExtra("cardDetails", new Carte(new String[]{"1102", "Gâteau aux bougies", "1", "20230520", "1", "0", "410", "anniv_gateau"}))
                .putExtra("theme", new Theme(new String[]{"1", "Anniversaire", "4", "Des cartes"}));
        CardDetails details = Robolectric.buildActivity(CardDetails.class, toDetails).setup().get();
        details.findViewById(R.id.login_button).performClick();
        // The test waits until CardDetails has queued an activity start, then takes it with
        // getNextStartedActivity.
        Wait.until(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent toSender = shadowOf(details).getNextStartedActivity();
        assertEquals(EnvoisMail3Facebook.class.getName(), toSender.getComponent().getClassName());

        // The signed-in profile (public_profile only, so no email) was stored and fills the form.
        EnvoisMail3Facebook sender = Robolectric.buildActivity(EnvoisMail3Facebook.class, toSender).setup().get();
        assertEquals(View.GONE, sender.findViewById(R.id.Mobileno).getVisibility());
        assertEquals("Camille", ((EditText) sender.findViewById(R.id.name_3)).getText().toString());
        assertEquals("Moreau", ((EditText) sender.findViewById(R.id.nomfield)).getText().toString());
        assertEquals("", ((EditText) sender.findViewById(R.id.Emailfield)).getText().toString());
        // "camille@example" is refused: an alert dialog shows and no activity is started. The
        // mixed-case address is then accepted and stored lowercased.
        fill(sender, R.id.Emailfield, "camille@example");
        sender.findViewById(R.id.SendButton_3).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(sender).getNextStartedActivity());
        fill(sender, R.id.Emailfield, "Camille.FB@example.org");
        sender.findViewById(R.id.SendButton_3).performClick();
        Intent toSend = shadowOf(sender).getNextStartedActivity();
        assertEquals(EnvoisMail7Facebook.class.getName(), toSend.getComponent().getClassName());
        DABManagerExpediteur db = new DABManagerExpediteur(sender);
        db.open();
        assertEquals("camille.fb@example.org", db.getExpediteur().getEmail());
        db.close();

        EnvoisMail7Facebook send = Robolectric.buildActivity(EnvoisMail7Facebook.class, toSend).setup().get();
        send.findViewById(R.id.Envoyer).performClick();
        Wait.until(() -> shadowOf(send).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(send).getNextStartedActivity();
        assertEquals(MailConfirmFacebook.class.getName(), toConfirm.getComponent().getClassName());
        Historique row = history().get(0);
        assertEquals(1102, row.getCarteid());
        assertEquals("camille.fb@example.org", row.getCarteexpediteur());
        assertEquals("Bruno Petit", row.getCartedestinataire());
        assertEquals("Bruno Petit", publication("camille.fb@example.org", "1102").get("destinataires").getAsString());

        MailConfirmFacebook confirm = Robolectric.buildActivity(MailConfirmFacebook.class, toConfirm).setup().get();
        // Each recipient is followed by a newline, so one recipient gives "Bruno Petit\n".
        assertEquals("Bruno Petit\n", ((TextView) confirm.findViewById(R.id.receiverList)).getText().toString());
    }

    @Test
    public void senderFormStoresANewSenderLowercasedWithQuotesDoubled() {
        Intent intent = senderScreen("1101", "Ballons de fête", "1", "20230412", "1", "0", "350", "anniv_ballons");
        EnvoisMail3Facebook first = Robolectric.buildActivity(EnvoisMail3Facebook.class, intent).setup().get();
        fill(first, R.id.name_3, "Jean");
        fill(first, R.id.nomfield, "L'Hôte");
        fill(first, R.id.Emailfield, "Jean.H@Example.org");
        // The form forwards the card id as the "Card ID" extra; 1101 matches the Consts.Card_ID
        // that senderScreen set.
        first.findViewById(R.id.SendButton_3).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(1101, next.getIntExtra("Card ID", 0));
        DABManagerExpediteur db = new DABManagerExpediteur(first);
        db.open();
        Expediteur stored = db.getExpediteur();
        db.close();
        // "L'Hôte" comes back lowercased with its single quote doubled, giving "l''hôte". The
        // email is lowercased the same way.
        assertEquals("l''hôte", stored.getNom());
        assertEquals("jean.h@example.org", stored.getEmail());
    }

    @Test
    public void friendListKeepsOnlyTickedFriendsAndRefusesAnEmptyChoice() {
        // Birthdays are given as month/day, so "3/15" shows as "15 Mars".
        ListviewCheckboxActivity picker = friends(new Model("Alice Martin", "fb-21", "3/15"),
                new Model("Bruno Petit", "fb-22", "12/1"), new Model("Chloé Roux", "fb-23", "7/4"));
        assertEquals("15 Mars", ((TextView) picker.getListView().getChildAt(0)
                .findViewById(R.id.txt_friends_birthday)).getText().toString());
        // Importing with nothing ticked shows the toast and leaves models empty.
        picker.findViewById(R.id.btn_importer).performClick();
        assertEquals("Sélectionnez un contact pour l'envoi", ShadowToast.getTextOfLatestToast());
        assertTrue(ListviewCheckboxActivity.models.isEmpty());

        ListView list = picker.getListView();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.friends_selection)).performClick();
        ((CheckBox) list.getChildAt(2).findViewById(R.id.friends_selection)).performClick();
        // Rows 0 and 2 are ticked; the imported list keeps them in list order, with fb-21 first
        // and Chloé Roux second.
        picker.findViewById(R.id.btn_importer).performClick();
        assertEquals(2, ListviewCheckboxActivity.models.size());
        assertEquals("fb-21", ListviewCheckboxActivity.models.get(0).getId());
        assertEquals("Chloé Roux", ListviewCheckboxActivity.models.get(1).getName());
    }

    @Test
    public void aSenderNameWithQuotesIsPostedThenShared() throws Exception {
        // senderScreen is called only to seed the card; its intent is discarded. The sender row is
        // inserted directly, with double quotes in its second field, so EnvoisMail7Facebook finds
        // a stored sender.
        senderScreen("1101", "Ballons de fête", "1", "20230412", "1", "0", "350", "anniv_ballons");
        DABManagerExpediteur db = new DABManagerExpediteur(RuntimeEnvironment.getApplication());
        db.open();
        db.insertExpediteur(new Expediteur("Mr", "paul \"polo\"", "bernard", "polo.fb@example.org", "", 0));
        db.close();
        EnvoisMail7Facebook send = Robolectric.buildActivity(EnvoisMail7Facebook.class,
                new Intent(RuntimeEnvironment.getApplication(), EnvoisMail7Facebook.class)).setup().get();
        send.findViewById(R.id.Envoyer).performClick();
        // A toast also ends the wait, so a post that toasts instead of moving on reaches the
        // asserts below and fails there.
        Wait.until(() -> shadowOf(send).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        assertEquals(MailConfirmFacebook.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1101", publication("polo.fb@example.org", "1101").get("carte").getAsString());
    }

    @Test
    public void theConfirmationOfACustomVideoCardShowsItsPreview() throws Exception {
        // Redirect handling is off, so the composer's Location header can be read; the video id is
        // the text after "video_id=".
        HttpResponse made = HttpClientBuilder.create().disableRedirectHandling().build().execute(new HttpGet(
                "https://video-composer.example/webview/composer.php?id=3103&creer=1&texte=Bonne%20ann%C3%A9e"));
        String url = made.getFirstHeader("Location").getValue();
        String video = url.substring(url.indexOf("video_id=") + "video_id=".length());
        Carte card = new Carte(new String[]{"3103", "Ma vidéo de vœux", "2", "20231215", "1", "0", "900", "fetes_video"});
        card.setCustomCardServerId(WebServiceStandIn.SERVEUR_VIDEO);
        card.setCustomCardVideoId(video);
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setCarte(card);
        Consts.Card_ID = 3103;
        MailConfirmFacebook confirm = Robolectric.buildActivity(MailConfirmFacebook.class).setup().get();
        ImageView image = confirm.findViewById(R.id.cardThumbnailIMage);
        Wait.until(() -> image.getDrawable() != null);
        byte[] apercu = EntityUtils.toByteArray(HttpClientBuilder.create().build().execute(new HttpGet(
                "https://" + WebServiceStandIn.SERVEUR_VIDEO + ".cards.example/preview/" + video + ".jpg")).getEntity());
        // Matching pixel (1,1) of the downloaded preview and of the displayed bitmap shows that
        // the image came from that preview address.
        assertEquals(BitmapFactory.decodeByteArray(apercu, 0, apercu.length).getPixel(1, 1),
                ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void ticksAndBirthdaysHoldWhileTheListScrollsAndSelectAllReachesEveryFriend() {
        Model[] offered = new Model[40];
        for (int i = 0; i < offered.length; i++) {
            // Of the 40 friends, the first 20 have the date "3/15" and the last 20 have an empty
            // birthday.
            offered[i] = new Model("Ami " + i, "fb-" + (100 + i), i < 20 ? "3/15" : "");
        }
        ListviewCheckboxActivity picker = friends(offered);
        ListView list = picker.getListView();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.friends_selection)).performClick();
        // At the end of the list, rows reused from dated friends show no date for friends with none.
        scroll(list, 700);
        // Position 39 is the last friend, so the scroll reached the end of the list.
        assertEquals(39, list.getLastVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row at child index i shows the friend at the first visible position plus i.
            String birthday = offered[list.getFirstVisiblePosition() + i].getBirthday();
            assertEquals(birthday.isEmpty() ? "" : "15 Mars", ((TextView) list.getChildAt(i)
                    .findViewById(R.id.txt_friends_birthday)).getText().toString());
        }
        // After scrolling back, importing yields only fb-100, so the tick on row 0 held while its
        // row was reused for other friends.
        scroll(list, -700);
        picker.findViewById(R.id.btn_importer).performClick();
        assertEquals(1, ListviewCheckboxActivity.models.size());
        assertEquals("fb-100", ListviewCheckboxActivity.models.get(0).getId());

        // The select-all button makes import return all 40 friends. The clear button then empties
        // the choice, and import shows the toast again.
        picker.findViewById(R.id.btn_toutimporter).performClick();
        picker.findViewById(R.id.btn_importer).performClick();
        assertEquals(40, ListviewCheckboxActivity.models.size());
        picker.findViewById(R.id.btn_rienimporter).performClick();
        picker.findViewById(R.id.btn_importer).performClick();
        assertEquals("Sélectionnez un contact pour l'envoi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidCardIsPostedOnlyOncePurchased() throws Exception {
        // This card carries "1.99" where the free cards carry "0".
        senderScreen("1103", "Joyeux anniversaire en chanson", "1", "20231102", "1", "1.99", "520", "anniv_chanson");
        DABManagerExpediteur db = new DABManagerExpediteur(RuntimeEnvironment.getApplication());
        db.open();
        db.insertExpediteur(new Expediteur("Mr", "paul", "bernard", "paul.fb@example.org", "", 0));
        db.close();
        EnvoisMail7Facebook send = Robolectric.buildActivity(EnvoisMail7Facebook.class,
                new Intent(RuntimeEnvironment.getApplication(), EnvoisMail7Facebook.class)).setup().get();

        // With billing off, the dialog is accepted and the main looper idled, yet no history row
        // or publication appears.
        send.findViewById(R.id.Envoyer).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history().isEmpty());
        assertNull(publication("paul.fb@example.org", "1103"));

        // With billing on, the same clicks record one row. Its recipient is "bernard", the third
        // field of the stored sender.
        PaidBilling.set(true);
        send.findViewById(R.id.Envoyer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> history().size() == 1);
        assertEquals("bernard", history().get(0).getCartedestinataire());
        assertEquals("1103", publication("paul.fb@example.org", "1103").get("carte").getAsString());
    }
}
