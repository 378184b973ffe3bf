/*
 * Shows one event received in intent extras, formats its date in French, and links on to editing,
 * help, a card theme list and home. Extras arrive under the keys EventCalendar sets and are
 * forwarded to ModifyEvent partly under different keys. A banner ad is requested only on screens
 * taller than 800 pixels.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EventDetail extends BaseActivity
{
	/**
	 * Copied from the launching intent's extras in onCreate and forwarded by the modify listener.
	 */
	String colID,type,name,selectedDate,repeat,facebook,servId;
	
	private AdView bannerAdView;
	private int bannerHeight = 50;
	private RelativeLayout adContainer;
	private int screenWidth = 0;
	private int mTestId = 0;
	Button home;
	Button info;
	Button sendacard;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details);
		
		TextView typeHeading=(TextView) findViewById(R.id.eventTypeHeading);
		TextView eventTitle=(TextView) findViewById(R.id.EventTitleText);
		TextView eventDate=(TextView) findViewById(R.id.EventDateText);
		TextView repeatThisEvent=(TextView) findViewById(R.id.repeatYearText);
		TextView facebookEvent=(TextView) findViewById(R.id.FacebookText);
		
		// getExtras must be non-null, so this screen needs an intent carrying extras.
		colID = getIntent().getExtras().getString("Event ID");
		type=getIntent().getExtras().getString("Event Type");
		name=getIntent().getExtras().getString("Event Name");
		selectedDate=getIntent().getExtras().getString("Event Date");
		repeat=getIntent().getExtras().getString("Event Repeat");
		facebook=getIntent().getExtras().getString("Event Facebook");
		servId=getIntent().getExtras().getString("Event ServId");
		
		
		((Button)findViewById(R.id.back)).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setBack(true);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		((Button)findViewById(R.id.home_themePage)).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(EventDetail.this,Main.class);
		 		FlurryAgent.onPageView();
		 		startActivity(intent);	
		 		EventDetail.this.finish();	
			}
		});
		
		
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		adContainer=(RelativeLayout)findViewById(R.id.bannerContainer);
		int screenHeight = getResources().getDisplayMetrics().heightPixels;	

		// Screens 800 pixels high or less hide the banner container and never request an ad.
		if(screenHeight<=800)
			adContainer.setVisibility(View.GONE);
		else
			displayBanner();

		typeHeading.setText(type);
		eventTitle.setText(name);
		// selectedDate must be "yyyy-MM-dd" for the position-based cuts in convertDateFormat.
		eventDate.setText(convertDateFormat(selectedDate));
		// Only "0" changes these texts; any other value keeps the layout's text, and a null value
		// makes equals throw.
		if(repeat.equals("0"))
		{
			repeatThisEvent.setText("Cet événement ne se répète pas");
		}
		if(facebook.equals("0"))
		{
			facebookEvent.setText("Ce n'est pas un événement Facebook");
		}
		
		Button modifyEvent=(Button) findViewById(R.id.modifyThisEvent);
		
		Button homeEventDetail=(Button) findViewById(R.id.home_event_detail);
		
		info=(Button) findViewById(R.id.info_event_detail);
		sendacard=(Button) findViewById(R.id.SendACardButton);
		
		modifyEvent.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(EventDetail.this, ModifyEvent.class);
				intent.putExtra("Event ID", colID);
				intent.putExtra("Event Type", type);
				intent.putExtra("Event Name", name);
				intent.putExtra("Event Date", selectedDate);
				// These keys differ from the ones this screen reads: "Repeat", "Facebook" and
				// "ServeurId".
				intent.putExtra("Repeat", repeat);
				intent.putExtra("Facebook", facebook);
				intent.putExtra("ServeurId", servId);
				startActivity(intent);
				
			}
		});
		

		homeEventDetail.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(EventDetail.this, Main.class);
				FlurryAgent.onPageView();
				startActivity(intent);
				EventDetail.this.finish();
			}
		});

		info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.onPageView();
				Intent intent = new Intent(EventDetail.this,HelpPage.class);
				startActivity(intent);
				
			}
		});

		sendacard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.onPageView();
				Intent intent = new Intent(EventDetail.this,ThemeList.class);
				startActivity(intent);
			}
		});

	}

	public String convertDateFormat(String date)
	{
		// Month and day are cut at fixed positions 5–7 and 8–10 of "yyyy-MM-dd".
		String Month=date.substring(5,7);
		String Day=date.substring(8,10);
		// Index 0 is null so the parsed month 1–12 indexes directly; "03" gives 3 and "Mars", so
		// day "07" yields "Le 07 Mars".
		String[] months = {null, "Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Aout", "Septembre", "Octobre", "Novembre", "Décembre"};
		int monthNm=Integer.parseInt(Month);
		
		return "Le "+Day+" "+months[monthNm];
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	
	private void displayBanner() 
	{
		bannerAdView=(AdView)findViewById(R.id.adView);

		// A default request with no targeting set.
		AdRequest adRequest = new AdRequest.Builder().build();

		bannerAdView.loadAd(adRequest);
	}

	
}
