/*
 * Sets up the home screen. It marks the main screen as active in the shared preferences, loads a
 * banner ad, starts the registration service, resolves the device id and wires five buttons. The
 * home, info, topic-list and history buttons each write isMainActivity=false before starting their
 * activity. onCreate writes the flag back to true whenever Main is created again. The history
 * button reads every history row from the database into a static list before it decides whether to
 * open the history screen.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.gcm.RegistrationIntentService;
import pelvitia.torrolix.object.Historique;

public class Main extends BaseActivity  {
    Boolean showintestiel = false;
    private Button historyBtn;
    private Button listTopicBtn;
    private Button eventsBtn;

    /**
     * The history button refills this list on each click; because it is public and static, it and
     * uuid stay reachable from other classes for as long as the process lives.
     */
    public static ArrayList<Historique> historiques;
    SharedPreferences sharedPreferences;
    private DABManagerHistorique dabManagerHistorique;
    public static String uuid;


    private AdView bannerAdView;
    private int mTestId = 0;
    private int bannerHeight = 50;
    private int screenWidth = 0 ;
    private RelativeLayout adContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The flag is committed synchronously before super.onCreate, so the value is already
        // stored when BaseActivity's onCreate runs.
        sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isMainActivity", true);
        editor.commit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);



        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        adContainer = (RelativeLayout) findViewById(R.id.bannerContainer);

        displayBanner();

        dabManagerHistorique = new DABManagerHistorique(this);


        // Started on every creation of Main, including the restart caused by the home button.
        startService(new Intent(this, RegistrationIntentService.class));

        // Prefer the stored user id, fall back to the device's Android ID
        if (SharedPreference.getInstance(this).getUid() != null) {

            uuid = SharedPreference.getInstance(this).getUid();

        } else {
            uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);


        }
        listTopicBtn = (Button)findViewById(R.id.themeListButton);
        historyBtn = (Button) findViewById(R.id.historyButton);
        eventsBtn = (Button) findViewById(R.id.eventsButton);
        Button homeBtn = (Button) findViewById(R.id.home_main);
        Button infoBtn = (Button) findViewById(R.id.info_main);


        // Restarts Main and finishes this instance; the new instance's onCreate sets
        // isMainActivity back to true, so the false written here only lasts until then.
        homeBtn.setOnClickListener(view -> {
            FlurryAgent.onPageView();
            Intent i = new Intent(Main.this, Main.class);

            SharedPreferences.Editor editor12 = sharedPreferences.edit();
            editor12.putBoolean("isMainActivity", false);
            editor12.commit();

            startActivity(i);
            finish();

        });

        infoBtn.setOnClickListener(view -> {
            FlurryAgent.onPageView();
            Intent i = new Intent(Main.this, HelpPage.class);

            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putBoolean("isMainActivity", false);
            editor1.commit();
            startActivity(i);

        });
      	listTopicBtn.setOnClickListener(view -> {
            FlurryAgent.onPageView();
            Intent i = new Intent(Main.this, ThemeList.class);
            SharedPreferences.Editor editor13 = sharedPreferences.edit();
            editor13.putBoolean("isMainActivity", false);
            editor13.commit();
            startActivity(i);
        });


        historyBtn.setOnClickListener(view -> {
            // The database is opened and closed around this single read, so no connection stays
            // open between clicks.
            dabManagerHistorique.open();
            historiques = dabManagerHistorique.getAllHistorique();
            dabManagerHistorique.close();




            // Only a null result counts as empty history; a non-null list with zero entries still
            // opens HistoriqueActivity.
            if (historiques == null) {

                Toast.makeText(getApplicationContext(),"Désolé, Historique vide",Toast.LENGTH_LONG).show();
            } else {
                FlurryAgent.onPageView();
                Intent i = new Intent(Main.this, HistoriqueActivity.class);
                SharedPreferences.Editor editor14 = sharedPreferences.edit();
                editor14.putBoolean("isMainActivity", false);
                editor14.commit();
                startActivity(i);


            }

        });

        eventsBtn.setOnClickListener(v -> {
            FlurryAgent.onPageView();
            Intent i = new Intent(Main.this, MenuAgenda.class);
            startActivity(i);

        });






    }






    /**
     * Looks up the AdView declared in the layout and asks it to load an ad built from a default
     * request with no extra targeting.
     */
    private void displayBanner() {
        bannerAdView =  (AdView)this.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }




    public void onDestroy() {
        super.onDestroy();
    }

}
