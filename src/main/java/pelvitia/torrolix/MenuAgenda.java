/*
 * Shows the events menu: a banner ad plus buttons that open the event-creation screen, the
 * calendar for today's date, the help page or the home screen, or go back. The create, calendar
 * and help buttons open their screens on top of this one, while home and back finish it.
 */
package pelvitia.torrolix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import pelvitia.torrolix.database.TorroLixDatabaseHelper;

public class MenuAgenda extends BaseActivity   {

    private RelativeLayout adContainer;
    private AdView bannerAdView;
    private int bannerHeight = 50;
    private int screenWidth = 0 ;
    private int mTestId = 0;
    ProgressDialog waitProgress;
    private TorroLixDatabaseHelper dbHelper;
    private static final String[] PERMISSIONS =
            new String[] {"friends_birthday", "publish_stream", "read_stream", "offline_access"};
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    private String uuid2 ;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_agenda);

        Button createEventButton = (Button) findViewById(R.id.createEventButton);

        Button viewCalendarButton = (Button) findViewById(R.id.viewMyCalendarButton);
        Button importFacebookEvents = (Button) findViewById(R.id.importFacebookEvents);

		Button back=(Button) findViewById(R.id.back);
		 back.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // setBack(true) from BaseActivity is called before finish, and
				 // overridePendingTransition(0,0) right after finish drops the closing animation.
				 setBack(true);
				 finish();
				 overridePendingTransition(0,0);


			 }
		 });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

         adContainer = (RelativeLayout) findViewById(R.id.bannerContainer);



        displayBanner();




        // The creation screen starts with no extras, unlike the calendar, which receives the
        // current date.
        createEventButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent i = new Intent(MenuAgenda.this, CreateEvent.class);

                startActivity(i);
            }
        });
        viewCalendarButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent i = new Intent(MenuAgenda.this, EventCalendar.class);


                // Calendar.MONTH is zero-based and no part is zero-padded, so the fifth day of
                // March gives "-2-5" after the year.
                Calendar c = Calendar.getInstance();
                String eventDate = c.get(Calendar.YEAR) + "-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DAY_OF_MONTH);
                i.putExtra("date",eventDate);
                startActivity(i);
            }
        });

        Button homeMenuAgenda = (Button) findViewById(R.id.home_themePage);
        Button infoMenuAgenda = (Button) findViewById(R.id.info_menuAgenda);


        homeMenuAgenda.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens Main and finishes this menu; Main's onCreate then marks the main screen as
                // active again in the shared preferences.
                Intent i = new Intent(MenuAgenda.this, Main.class);
                startActivity(i);

                finish();


            }
        });


        infoMenuAgenda.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                // Help opens on top without finishing this menu, so going back from help returns
                // here.
                Intent i = new Intent(MenuAgenda.this, HelpPage.class);
                startActivity(i);

            }
        });



    }

    /**
     * Same banner setup as in Main: looks up adView in this layout and loads it with a default ad
     * request.
     */
    private void displayBanner() {
        bannerAdView =  (AdView)this.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }



    public void onCancel() {

    }
    public void onDestroy() {
        super.onDestroy();



    }

}
