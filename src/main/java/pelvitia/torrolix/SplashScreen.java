package pelvitia.torrolix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.ArrayList;

import pelvitia.torrolix.Utils.AppOpenManager;
import pelvitia.torrolix.database.DABManagerCountry;
import pelvitia.torrolix.object.Country;

/**
 * Opened by ConsentActivity. Refreshes the "country" table from the web service, then asks the
 * app-open ad manager for the splash ad; Main opens once that ad is dismissed or cannot show.
 */
public class SplashScreen extends BaseActivity {

    private AppOpenManager appOpenManager;
    /**
     * The manager may report more than once; Main is opened only the first time.
     */
    private boolean mainOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Registered here, while ConsentActivity is still the manager's current activity:
        // setListener keeps a listener only then.
        appOpenManager = ((TorroLixApplication) getApplication()).getAppOpenAdManager(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                openMain();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                openMain();
            }
        });

        new LoadCountriesTask().execute();
    }

    private void openMain() {
        if (mainOpened) {
            return;
        }
        mainOpened = true;
        Intent i = new Intent(SplashScreen.this, Main.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Fetches the countries and, when some came, replaces the rows of the "country" table with
     * them. An empty answer keeps the rows already stored.
     */
    public class LoadCountriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Country> countries = SlowDataSource.getCountries();
            if (countries != null && countries.size() > 0) {
                DABManagerCountry dabManagerCountry = new DABManagerCountry(SplashScreen.this);
                dabManagerCountry.open();
                dabManagerCountry.delete();
                for (Country country : countries) {
                    dabManagerCountry.insertCountry(country);
                }
                dabManagerCountry.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!mainOpened) {
                appOpenManager.fetchAd();
            }
        }
    }
}
