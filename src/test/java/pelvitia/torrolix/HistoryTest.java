package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;
import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.object.Historique;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    /** Orders one card through sending.php as EnvoisMail7 posts it and returns the order number. */
    private static String commande(String destinataire, LocalDate date) throws Exception {
        // The date enters the "donnees" array as yyyy-MM-dd through LocalDate.toString.
        HttpPost post = new HttpPost("https://www.greetings.example/hz/mobile/sending.php");
        post.setEntity(new StringEntity("expediteur=[\"M.\",\"Durand\",\"Paul\",\"paul@example.com\",1,\"0601020304\",\"uid-h"
                + "\"]&donnees=[1101,\"timbre_cc\",\"Bonne fête\\n\",\"" + date + "\",\"\"]&origine=[\"android\"]&destinataire=[[\"Léa\",\""
                + destinataire + "\",\"NULL\",0]]", "UTF-8"));
        post.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");
        String reponse = EntityUtils.toString(HttpClientBuilder.create().build().execute(post).getEntity());
        // The reply is a JSON array: element 0 must be 1, and the raw reply is the assertion
        // message if it is not. Element 1 is an array whose first item is the order number.
        JsonArray r = JsonParser.parseString(reponse).getAsJsonArray();
        assertEquals(reponse, 1, r.get(0).getAsInt());
        return r.get(1).getAsJsonArray().get(0).getAsString();
    }

    @Test
    public void historyMarksTheDeliveredOrderReadAndLeavesTheFutureOneUnread() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // One order is dated today and one three days ahead. Only the first is expected to count
        // as delivered.
        String livree = commande("lea@example.com", LocalDate.now());
        String future = commande("marc@example.com", LocalDate.now().plusDays(3));
        // The timestamp uses the default locale's month abbreviation, lowercased with Locale.ROOT.
        String horodatage = new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date()).toLowerCase(Locale.ROOT);
        DABManagerHistorique base = new DABManagerHistorique(main);
        base.open();
        // Both rows start with a last field of 0, and the test expects the delivered one to become
        // 1.
        base.insertHistorique(new Historique(1101, horodatage, "Ballons de fête", "paul@example.com", "lea@example.com", 1, livree, 0));
        base.insertHistorique(new Historique(1101, horodatage, "Ballons de fête", "paul@example.com", "marc@example.com", 1, future, 0));
        base.close();

        main.findViewById(R.id.historyButton).performClick();
        Intent versHistorique = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoriqueActivity.class.getName(), versHistorique.getComponent().getClassName());
        HistoriqueActivity historique = Robolectric.buildActivity(HistoriqueActivity.class, versHistorique).setup().get();
        ListView liste = historique.findViewById(R.id.list);
        // Status answers arrive asynchronously, so the test waits for two rows and for the second
        // row's check to show.
        Wait.until(() -> liste.getChildCount() == 2
                && liste.getChildAt(1).findViewById(R.id.img_carte_lue).getVisibility() == View.VISIBLE);

        // Newest first: the future order, then the delivered one.
        View rangFuture = liste.getChildAt(0), rangLivree = liste.getChildAt(1);
        assertEquals("marc@example.com", ((TextView) rangFuture.findViewById(R.id.txt_historique_destinataire)).getText().toString());
        assertEquals("Email", ((TextView) rangLivree.findViewById(R.id.txt_historique_via)).getText().toString());
        assertEquals(R.drawable.check_on,
                shadowOf(((ImageView) rangLivree.findViewById(R.id.img_carte_lue)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, rangFuture.findViewById(R.id.img_carte_lue).getVisibility());

        base.open();
        ArrayList<Historique> lignes = base.getAllHistorique();
        base.close();
        // The database order matches the screen: the future order first with lecture 0, then the
        // delivered one with lecture 1.
        assertEquals(future, lignes.get(0).getCartenumerocommande());
        assertEquals(0, lignes.get(0).getLecture());
        assertEquals(livree, lignes.get(1).getCartenumerocommande());
        assertEquals(1, lignes.get(1).getLecture());
    }

    @Test
    public void aRowBoundAgainToAReadCardKeepsItsCheckWhenTheEarlierCardAnswers() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        String future = commande("marc@example.com", LocalDate.now().plusDays(3));
        String horodatage = new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date()).toLowerCase(Locale.ROOT);
        DABManagerHistorique base = new DABManagerHistorique(main);
        base.open();
        // The first row is already read, with a last field of 1 and the fixed order "500000". The
        // second is the unread future order.
        base.insertHistorique(new Historique(1101, horodatage, "Ballons de fête", "paul@example.com", "lea@example.com", 1, "500000", 1));
        base.insertHistorique(new Historique(1101, horodatage, "Ballons de fête", "paul@example.com", "marc@example.com", 1, future, 0));
        base.close();
        main.findViewById(R.id.historyButton).performClick();
        HistoriqueActivity historique = Robolectric.buildActivity(HistoriqueActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView liste = historique.findViewById(R.id.list);

        // Scrolling hands the row of the unread order, its status request still out, to the read one.
        View rang = liste.getAdapter().getView(0, null, liste);
        liste.getAdapter().getView(1, rang, liste);
        AtomicBoolean repondu = new AtomicBoolean();
        // SERIAL_EXECUTOR runs one task at a time, so once this no-op has run, every task queued
        // earlier on it has finished. Idling the main looper then delivers their results.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> repondu.set(true));
        Wait.until(repondu::get);
        shadowOf(Looper.getMainLooper()).idle();
        // The reused row must still show Léa's address and the check.
        assertEquals("lea@example.com", ((TextView) rang.findViewById(R.id.txt_historique_destinataire)).getText().toString());
        assertEquals(View.VISIBLE, rang.findViewById(R.id.img_carte_lue).getVisibility());
    }
}
