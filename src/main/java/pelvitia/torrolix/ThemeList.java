/*
 * Shows the theme list. onCreate wires the back, home and info buttons, loads a banner ad and
 * starts ShowThemeListTask. That task shows a progress dialog, reads the themes in the background
 * and hands them to the adapter on the main thread. Tapping a row stores the theme in
 * Theme.themeSelectione and in preferences, then starts CardList with the theme as the "theme"
 * extra.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import pelvitia.torrolix.adapter.ThemeListAdapter;
import pelvitia.torrolix.constantes.DialogUtil;
import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.object.Theme;

/**
 * Lists the themes and opens the card list of the tapped one.
 */
public class ThemeList extends BaseActivity {

    private ListView themeListView;
    /**
     * Replaced wholesale by the background read; the adapter receives it only in onPostExecute,
     * after that read has ended.
     */
    private List<Theme> themes = new ArrayList<>();
    private ThemeListAdapter adapter;
    private AdView bannerAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.theme_list);

        themeListView = findViewById(R.id.list);

        displayBanner();

        Button button = findViewById(R.id.back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBack(true);
                finish();
                // Called after finish so that this screen closes without an exit animation.
                overridePendingTransition(0, 0);
            }
        });
        Button home_button = findViewById(R.id.home_themePage);
        Button info_button = findViewById(R.id.info_themePage);

        home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home starts Main and finishes this screen, so this screen leaves the back stack.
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

        adapter = new ThemeListAdapter(this);
        themeListView.setAdapter(adapter);
        themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen theme is kept for the screens that follow; CardList falls back to
                // the saved one when no extra comes.
                Theme theme = (Theme) adapter.getItem(position);
                Theme.themeSelectione = theme;
                MyPreferences.getInstance(getApplicationContext()).setTheme(theme);
                Intent intent = new Intent(getApplicationContext(), CardList.class);
                intent.putExtra("theme", theme);
                startActivity(intent);
            }
        });

        new ShowThemeListTask().execute();
    }

    private void displayBanner() {
        bannerAdView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        bannerAdView.loadAd(request);
    }

    public class ShowThemeListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            DialogUtil.getInstance().showProgress(ThemeList.this);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and only writes the field, which is read in onPostExecute.
            // When getThemes returns null the field becomes null, and the adapter keeps whatever
            // items it already had.
            themes = SlowDataSource.getThemes();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (themes != null) {
                adapter.setItems(themes);
            }
            // The progress dialog is dismissed whether or not themes came, so a failed read does
            // not leave it showing.
            DialogUtil.getInstance().dismissProgress();
        }
    }
}
