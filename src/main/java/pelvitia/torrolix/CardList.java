/*
 * Lists the cards of one theme and opens the chosen card's details. The theme comes from the
 * intent extras, or else from the theme saved in preferences. On every resume a background task
 * reloads the cards through SlowDataSource and hands them to the adapter, with a progress dialog
 * shown meanwhile. A tapped row saves that card to preferences and opens CardDetails with the card
 * and theme. A banner ad and back, home and help navigation complete the screen.
 */
package pelvitia.torrolix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import pelvitia.torrolix.adapter.CardListAdapter;
import pelvitia.torrolix.constantes.DialogUtil;
import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Theme;

public class CardList extends BaseActivity {

    private ListView cardListView;
    /**
     * Replaced by the background task on a worker thread, then read in onPostExecute on the main
     * thread.
     */
    private List<Carte> cards = new ArrayList<>();
    private CardListAdapter adapter;
    String selectedTheme;
    private TextView selectionName;
    Theme theme;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    private AdView bannerAdView;
    int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_list);

        cardListView = findViewById(R.id.list);
        selectionName = findViewById(R.id.selectedItemName);

        if (getIntent().getExtras() != null) {
            theme = getIntent().getExtras().getParcelable("theme");
        }

        // Falls back to the theme saved in preferences when the intent did not carry one; if
        // neither has it, selectedTheme stays null and no cards are loaded.
        if (theme == null) {
            theme = MyPreferences.getInstance(getApplicationContext()).getTheme();
        }

        if (theme != null) {
            selectedTheme = theme.getName();
        }

        displayBanner();

        Button button = findViewById(R.id.back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBack(true);
                finish();
                // Passing 0, 0 turns off the transition animation when leaving.
                overridePendingTransition(0, 0);
            }
        });
        Button home_button = findViewById(R.id.home_themePage);
        Button info_button = findViewById(R.id.info_themePage);

        home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Main.class);
                startActivity(i);
                finish();
            }
        });

        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryAgent.onPageView();
                startActivity(new Intent(getApplicationContext(), HelpPage.class));
            }
        });

        selectionName.setText(selectedTheme);
        adapter = new CardListAdapter(this);
        cardListView.setAdapter(adapter);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes the adapter's items: a reload replaces cards before the adapter
                // gets them, and the rows still shown are the adapter's.
                Carte carte = (Carte) adapter.getItem(position);
                MyPreferences.getInstance(getApplicationContext()).setCarte(carte);
                Intent intent = new Intent(getApplicationContext(), CardDetails.class);
                intent.putExtra("cardDetails", carte);
                intent.putExtra("theme", theme);
                startActivity(intent);
            }
        });
        // Every listener callback is empty, so ad events change nothing on this screen.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }
        });

    }

    /**
     * Reloading on each resume refreshes the list whenever the user returns from a card.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (theme != null) {
            new ShowImageListTask().execute(theme.getID());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ThemeList with CLEAR_TOP and NEW_TASK and finishes this screen, instead of
        // just returning to the previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(getApplicationContext(), ThemeList.class);
            overridePendingTransition(0, 0);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

            overridePendingTransition(0, 0);

        }
        return super.onKeyDown(keyCode, event);
    }

    private void displayBanner() {
        bannerAdView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        bannerAdView.loadAd(request);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Expects exactly one theme ID, read as themeId[0]. A null result from the data source keeps
     * the adapter's current items, and the progress dialog is dismissed either way.
     */
    public class ShowImageListTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            DialogUtil.getInstance().showProgress(CardList.this);

        }

        @Override
        protected Void doInBackground(Integer... themeId) {
            cards = SlowDataSource.getCartes(themeId[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (cards != null) {
                adapter.setItems(cards);
            }
            DialogUtil.getInstance().dismissProgress();
        }
    }
}
