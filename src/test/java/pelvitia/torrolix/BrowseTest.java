/*
 * Robolectric tests that walk the browsing screens against the web service started once for the
 * class. The path runs from Main's themes button to ThemeList, through a theme tap to CardList and
 * a card tap to CardDetails, then on to Media or to the CardDetailsWebView composer. Each step
 * takes the Intent the previous activity started from its shadow, checks its target class and
 * builds the next activity from it, so every screen receives the extras the app itself put there.
 * Lists fill from background reads, so the tests wait on adapter counts before reading rows.
 */
package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Theme;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void startWebService() {
        // Started before any test; no class-level teardown stops it.
        WebServiceStandIn.start();
    }

    @Test
    public void themesButtonLeadsThroughThemesAndCardsToDetailsAndVideo() {
        CardList cardList = openTheme(0);
        assertEquals("Anniversaire", ((TextView) cardList.findViewById(R.id.selectedItemName)).getText().toString());
        ListView list = cardList.findViewById(R.id.list);
        // The card list fills asynchronously; reading rows before the count reaches four would
        // find an empty adapter.
        Wait.until(() -> list.getAdapter().getCount() == 4);

        // 1101 free and old, 1103 priced 1.99, 1104 added three days ago.
        int[] ids = {1101, 1102, 1103, 1104};
        // Expectations per row position: only the priced card shows its price label, and only the
        // recent one shows the new overlay.
        int[] price = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        int[] nouveau = {View.GONE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < ids.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(ids[i], ((Carte) list.getAdapter().getItem(i)).ID);
            assertEquals(price[i], row.findViewById(R.id.PriceAmountCard).getVisibility());
            assertEquals(nouveau[i], row.findViewById(R.id.newImageOverlay).getVisibility());
            // No card in this theme is a custom-video card, so every row hides its composer title.
            assertEquals(View.GONE, row.findViewById(R.id.CardCvpTitle).getVisibility());
        }
        assertEquals("0.79 €", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.PriceAmountCard)).getText().toString());

        CardDetails paid = openCard(cardList, 2);
        assertEquals("Anniversaire", text(paid, R.id.textCardName));
        assertEquals("Joyeux anniversaire en chanson", text(paid, R.id.cardDetailName));
        assertEquals("520ko", text(paid, R.id.cardDetailSize));
        assertEquals("* Tarif de l'envoi par Email ou Facebook : 0,79 ", text(paid, R.id.textView1));
        // For a regular card all three send views and the price line are visible, the reverse of
        // the custom-video case below.
        for (int id : new int[]{R.id.sur_Email, R.id.login_button, R.id.envoi_mms, R.id.textView1}) {
            assertEquals(View.VISIBLE, paid.findViewById(id).getVisibility());
        }
        assertEquals("* Envoi gratuit", text(openCard(cardList, 0), R.id.textView1));
        ImageView image = paid.findViewById(R.id.cardScreenImage);
        // The card image loads asynchronously, so the test waits for a drawable before tapping
        // play.
        Wait.until(() -> image.getDrawable() != null);

        paid.findViewById(R.id.playbutton).performClick();
        Intent toMedia = shadowOf(paid).getNextStartedActivity();
        assertEquals(Media.class.getName(), toMedia.getComponent().getClassName());
        assertEquals("https://video.greetings.example/iphone/images/cartes/1103/1103.mp4",
                toMedia.getStringExtra("video"));
        // Builds Media from the captured intent to check that it starts with that video extra.
        Robolectric.buildActivity(Media.class, toMedia).setup();
    }

    @Test
    public void customVideoCardOpensTheComposerAndKeepsTheComposedVideo() throws Exception {
        // Position 2 opens the theme with ID 3, as openTheme asserts.
        CardList cardList = openTheme(2);
        ListView list = cardList.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter().getCount() == 4);
        assertEquals(3103, ((Carte) list.getAdapter().getItem(2)).ID);
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.CardCvpTitle).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.CardCvpTitle).getVisibility());

        CardDetails details = openCard(cardList, 2);
        // For the custom-video card the two other send views and the price line are hidden; only
        // envoi_mms remains, relabelled and centred.
        for (int id : new int[]{R.id.sur_Email, R.id.login_button, R.id.textView1}) {
            assertEquals(View.GONE, details.findViewById(id).getVisibility());
        }
        TextView mms = details.findViewById(R.id.envoi_mms);
        assertEquals(View.VISIBLE, mms.getVisibility());
        assertEquals("Créer ma vidéo", mms.getText().toString());
        assertEquals(Gravity.CENTER, mms.getGravity());

        mms.performClick();
        Intent toWebView = shadowOf(details).getNextStartedActivity();
        assertEquals(CardDetailsWebView.class.getName(), toWebView.getComponent().getClassName());
        CardDetailsWebView composer = Robolectric.buildActivity(CardDetailsWebView.class, toWebView).setup().get();
        WebView webView = composer.findViewById(R.id.webview);
        // The composer page is loaded with the card id as its query parameter, and its buttons
        // stay hidden until a video exists.
        assertEquals("https://video-composer.example/webview/composer.php?id=3103", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Fêtes", text(composer, R.id.textCardName));
        View buttons = composer.findViewById(R.id.buttonsLayout);
        View footer = composer.findViewById(R.id.footerText);
        assertEquals(View.GONE, buttons.getVisibility());

        // The composer page makes the video and sends the web view to a URL carrying both ids.
        HttpResponse made = HttpClientBuilder.create().disableRedirectHandling().build().execute(new HttpGet(
                "https://video-composer.example/webview/composer.php?id=3103&creer=1&texte=Joyeuses%20f%C3%AAtes"));
        String url = "https://video-composer.example" + made.getFirstHeader("Location").getValue();
        String videoId = url.substring(url.indexOf("video_id=") + "video_id=".length());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling doUpdateVisitedHistory directly reports the navigation to the activity's client.
        // The client then shows the buttons and footer and saves the card, with its server and
        // video ids, in preferences.
        client.doUpdateVisitedHistory(webView, url, false);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());
        Carte saved = MyPreferences.getInstance(composer).getCarte();
        assertEquals(3103, saved.ID);
        assertEquals(WebServiceStandIn.SERVEUR_VIDEO, saved.getCustomCardServerId());
        assertEquals(videoId, saved.getCustomCardVideoId());
        composer.findViewById(R.id.smsButton).performClick();
        assertEquals(SendMmsMail.class.getName(), shadowOf(composer).getNextStartedActivity().getComponent().getClassName());

        // With a video, back asks first; staying keeps the screen.
        composer.findViewById(R.id.back).performClick();
        assertTrue(composer.alert.isShowing());
        composer.alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> !composer.alert.isShowing());
        assertFalse(composer.isFinishing());

        // The same URL with modify=1 added hides the buttons and footer again, so their visibility
        // follows the last URL reported.
        client.doUpdateVisitedHistory(webView, url + "&modify=1", false);
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(View.GONE, footer.getVisibility());

        // Home also asks first while a video exists; the positive button finishes the composer and
        // starts Main.
        composer.findViewById(R.id.home_themePage).performClick();
        assertTrue(composer.alert.isShowing());
        composer.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(composer::isFinishing);
        assertEquals(Main.class.getName(), shadowOf(composer).getNextStartedActivity().getComponent().getClassName());

        // Without a video, back leaves at once. Before that, a cancelled image choice tells the page's
        // file input that no file was chosen, and a volume key is left to the window.
        CardDetailsWebView fresh = Robolectric.buildActivity(CardDetailsWebView.class, toWebView).setup().get();
        WebView freshView = fresh.findViewById(R.id.webview);
        List<Uri[]> chosen = new ArrayList<>();
        // chosen::add receives what the chooser reports; the cancelled result must deliver exactly
        // one null array, not nothing.
        shadowOf(freshView).getWebChromeClient().onShowFileChooser(freshView, chosen::add, null);
        shadowOf(fresh).receiveResult(shadowOf(fresh).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
        assertFalse(fresh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        fresh.findViewById(R.id.back).performClick();
        assertTrue(fresh.isFinishing());
        assertFalse(fresh.alert.isShowing());
    }

    @Test
    public void aCardTappedWhileAFailedReloadIsPendingIsTheOneShown() {
        // The theme is built directly from a string array, so this test starts at CardList without
        // going through Main and ThemeList.
        Intent toCards = new Intent(RuntimeEnvironment.getApplication(), CardList.class)
                .putExtra("theme", new Theme(new String[]{"1", "Anniversaire", "4", "Des cartes"}));
        ActivityController<CardList> controller = Robolectric.buildActivity(CardList.class, toCards).setup();
        ListView list = controller.get().findViewById(R.id.list);
        Wait.until(() -> list.getAdapter().getCount() == 4);

        // Back on the list the cards are read again, with the network gone; the tap comes before the
        // read's result reaches the list.
        List<Runnable> reload = new ArrayList<>();
        // Background work of the paused AsyncTask shadow is collected in reload instead of being
        // run, so the test chooses when the reload runs.
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        WebServiceStandIn.stop();
        try {
            controller.pause().resume();
            // The captured background work runs here, before the tap, with the service stopped.
            reload.forEach(Runnable::run);
            CardDetails details = openCard(controller.get(), 2);
            // The details still show the tapped card, even though the reload ends with an empty
            // list.
            assertEquals("Joyeux anniversaire en chanson", text(details, R.id.cardDetailName));
            Wait.until(() -> list.getAdapter().getCount() == 0);
        } finally {
            // Restarted in finally so that a failed assertion here does not leave the service
            // down.
            WebServiceStandIn.start();
        }
    }

    /** Main's themes button, then a tap on the theme at that position. */
    private static CardList openTheme(int position) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.themeListButton).performClick();
        Intent toThemes = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeList.class.getName(), toThemes.getComponent().getClassName());
        ThemeList themes = Robolectric.buildActivity(ThemeList.class, toThemes).setup().get();
        ListView list = themes.findViewById(R.id.list);
        // Waits both for four themes in the adapter and for the list to have child views before a
        // row is clicked.
        Wait.until(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0);
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        // The title is read from the row so the test can check that the extra carries the theme
        // name that was shown.
        String name = ((TextView) row.findViewById(R.id.Title)).getText().toString();
        list.performItemClick(row, position, adapter.getItemId(position));
        Intent toCards = shadowOf(themes).getNextStartedActivity();
        assertEquals(CardList.class.getName(), toCards.getComponent().getClassName());
        Theme theme = toCards.getParcelableExtra("theme");
        // Theme IDs are expected to be position plus one, so position 0 yields ID 1.
        assertEquals(position + 1, theme.ID);
        assertEquals(name, theme.name);
        return Robolectric.buildActivity(CardList.class, toCards).setup().get();
    }

    /**
     * Taps the row at the given position, checks that the started Intent targets CardDetails and
     * builds that activity from it; the card list must already be filled.
     */
    private static CardDetails openCard(CardList cardList, int position) {
        ListView list = cardList.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        Intent toDetails = shadowOf(cardList).getNextStartedActivity();
        assertEquals(CardDetails.class.getName(), toDetails.getComponent().getClassName());
        return Robolectric.buildActivity(CardDetails.class, toDetails).setup().get();
    }

    /**
     * Reads a TextView's text by id; the cast fails if the view with that id is another type.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
