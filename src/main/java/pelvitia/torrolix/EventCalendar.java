/*
 * Shows a month grid and, for a picked day, up to three events read from the local database in
 * three brief panels that each open a detail screen. The launching intent's "date" extra sets the
 * shared month Calendar before the adapter and title are built. The previous and next buttons move
 * that Calendar, and refreshCalendar redraws from it. AfficheElements turns a day number into a
 * query key, copies each returned row into the numbered field groups, and the panel listeners
 * later pass those fields to EventDetail along with selectedDate.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;

import pelvitia.torrolix.adapter.CalendarAdapter;
import pelvitia.torrolix.database.TorroLixDatabaseHelper;

public class EventCalendar extends BaseActivity
{

	/**
	 * Day of the current month as unpadded text, for example "7", used only for the first lookup
	 * in onCreate.
	 */
	public String Today;
	public Calendar month;
	public CalendarAdapter adapter;
	public Handler handler;
	/**
	 * Columns of the first event row for the selected day, filled by AfficheElements and sent by
	 * the first panel's listener; groups 2 and 3 hold the second and third rows, and a group keeps
	 * its old values when a later day has fewer rows, with only the panel hidden.
	 */
	String colID1,type1,name1,repeat1,facebook1,servId1;
	String colID2,type2,name2,repeat2,facebook2,servId2;
	String colID3,type3,name3,repeat3,facebook3,servId3;
	/**
	 * Last day looked up, as "yyyy-MM-dd", sent as the event date to EventDetail.
	 */
	String selectedDate;
	TorroLixDatabaseHelper dbHelper;
	/**
	 * Posted to the handler so the grid is told to redraw on a later pass of the main thread's
	 * message loop rather than inside the current call.
	 */
	public Runnable calendarUpdater = new Runnable()
	{

		@Override
		public void run() 
		{
			adapter.notifyDataSetChanged();
		}
	};
	public RelativeLayout rl1,rl2,rl3;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_calendar);
		
		// month must exist before onNewIntent below, which writes into it.
		month=Calendar.getInstance();
		Today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// Called directly so the launching intent's "date" extra sets month; that extra must hold
		// three dash-separated integers or parsing throws.
		onNewIntent(getIntent());
		// The helper must exist before AfficheElements(Today) runs below.
		dbHelper=new TorroLixDatabaseHelper(this);
		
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
		final Button home=(Button)findViewById(R.id.home_themePage);
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventCalendar.this,Main.class);
		 		FlurryAgent.onPageView();
		 		startActivity(intent);
		 		EventCalendar.this.finish();			
				}
		});
		RelativeLayout brief01=(RelativeLayout)findViewById(R.id.EventBreif01);
		RelativeLayout brief02=(RelativeLayout)findViewById(R.id.EventBreif02);
		RelativeLayout brief03=(RelativeLayout)findViewById(R.id.EventBreif03);
		rl1=(RelativeLayout)findViewById(R.id.EventBreif01);
		rl2=(RelativeLayout)findViewById(R.id.EventBreif02);
		rl3=(RelativeLayout)findViewById(R.id.EventBreif03);
		// Built after month is set from the intent, so the first grid shows that month.
		adapter = new CalendarAdapter(this, month);
	
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		
		handler=new Handler();
		handler.post(calendarUpdater);
		
		// Looks up today's day number within month's year and month, which need not be the current
		// month if the intent named another.
		AfficheElements(Today);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(DateFormat.format("MMMM yyyy", month));
		
		TextView previous= (TextView) findViewById(R.id.previous);
		previous.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Panels are hidden because they belong to the day picked before the month
				// changed.
				rl1.setVisibility(View.INVISIBLE);
				rl2.setVisibility(View.INVISIBLE);
				rl3.setVisibility(View.INVISIBLE);
				// From January, step back to December of the previous year on day 1; otherwise
				// only the month field is lowered.
				if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) 
				{				
					month.set((month.get(Calendar.YEAR) - 1),
							month.getActualMaximum(Calendar.MONTH), 1);
				} 
				else 
				{
					month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
				}
				refreshCalendar();

			}

		});

		TextView next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Panels are hidden because they belong to the day picked before the month
				// changed.
				rl1.setVisibility(View.INVISIBLE);
				rl2.setVisibility(View.INVISIBLE);
				rl3.setVisibility(View.INVISIBLE);
				// From December, go to January of the next year on day 1; otherwise only the month
				// field is raised.
				if (month.get(Calendar.MONTH) == month
						.getActualMaximum(Calendar.MONTH)) 
				{
					month.set((month.get(Calendar.YEAR) + 1),
							month.getActualMinimum(Calendar.MONTH), 1);
				} 
				else 
				{
					month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
				}
				refreshCalendar();
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() 
		{	
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) 
			{	
				TextView date = (TextView)v.findViewById(R.id.date);
				// Cells whose date text is empty are skipped, so only day cells trigger a lookup.
				if( date instanceof TextView && !date.getText().equals("")) 
				{				
					String day = date.getText().toString();
					AfficheElements(day);
					
				}
			}

		});

		brief01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// These extra keys must match the ones EventDetail.onCreate reads.
				Intent detail=new Intent(EventCalendar.this,EventDetail.class);
				detail.putExtra("Event ID", colID1);
	 			detail.putExtra("Event Type", type1);
	 			detail.putExtra("Event Name", name1);
	 			detail.putExtra("Event Date", selectedDate);
	 			detail.putExtra("Event Repeat", repeat1);
	 			detail.putExtra("Event Facebook", facebook1);
	 			detail.putExtra("Event ServId", servId1);
	 			startActivity(detail);
			}
		});

		brief02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent detail=new Intent(EventCalendar.this,EventDetail.class);
				detail.putExtra("Event ID", colID2);
	 			detail.putExtra("Event Type", type2);
	 			detail.putExtra("Event Name", name2);
	 			detail.putExtra("Event Date", selectedDate);
	 			detail.putExtra("Event Repeat", repeat2);
	 			detail.putExtra("Event Facebook", facebook2);
	 			detail.putExtra("Event ServId", servId2);
	 			startActivity(detail);
			}
		});

		brief03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent detail=new Intent(EventCalendar.this,EventDetail.class);
				detail.putExtra("Event ID", colID3);
	 			detail.putExtra("Event Type", type3);
	 			detail.putExtra("Event Name", name3);
	 			detail.putExtra("Event Date", selectedDate);
	 			detail.putExtra("Event Repeat", repeat3);
	 			detail.putExtra("Event Facebook", facebook3);
	 			detail.putExtra("Event ServId", servId3);
	 			startActivity(detail);
			}
		});

		// Replaces the listener set on home earlier, so this one, without the page-view call, is
		// the one that runs.
		home.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(EventCalendar.this, Main.class);
				startActivity(intent);
				finish();
				
			}
		});
		
	}

	/**
	 * Turns "yyyy-MM-dd" into "dd/MM/yyyy"; it cuts by position and substring(8) takes everything
	 * after the second dash, so input needs that fixed layout.
	 */
	public String convertDateFormat(String date)
	{
		String Year=date.substring(0,4);
		String Month=date.substring(5,7);
		String Day=date.substring(8);
		return Day+"/"+ Month+"/"+Year;
	}
	
	public void refreshCalendar() 
	{
		TextView title = (TextView) findViewById(R.id.title);

		// Rebuilds the day cells, notifies the grid now and again through the posted runnable,
		// then retitles from month.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); 

		title.setText(DateFormat.format("MMMM yyyy", month));
	}

	@Override
	public void onNewIntent(Intent intent) 
	{
		// Splits the "date" extra on '-' and passes its parts to month as year, month and day in
		// that order; a missing extra fails at split.
		String date = intent.getStringExtra("date");
		String[] dateArr = date.split("-"); 
		month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));        
	}

	private void AfficheElements(String day)
	{
		// Pads a single digit, "7" becoming "07", so selectedDate keeps the fixed layout
		// convertDateFormat cuts by position.
		if(day.length()==1)
		{
			day ="0"+day;
		}
		selectedDate= DateFormat.format("yyyy-MM", month) + "-" +day;
		String date=convertDateFormat(selectedDate);
		// The query key is day, month and year with no separators, "DDMMYYYY".
		date=date.replaceAll("/", "");
		// open runs on every lookup; the helper is closed only in onDestroy.
		dbHelper.open();
		Cursor c=dbHelper.getEventByDate(date);
		c.moveToFirst();
		// No rows hides all three panels.
		if(c.getCount()==0)
		{
			rl1.setVisibility(View.INVISIBLE);
			rl2.setVisibility(View.INVISIBLE);
			rl3.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Each block fills one panel from the current row and advances, so at most three rows
			// are shown and any further rows are ignored; column 3 is never read.
			if(!c.isAfterLast())
			{
				colID1=c.getString(0);
				type1=c.getString(1);
				name1=c.getString(2);
				repeat1=c.getString(4);
				facebook1=c.getString(5);
				servId1=c.getString(6);
				rl1.setVisibility(View.VISIBLE);
				// Panels 2 and 3 start hidden and are shown only if later rows exist.
				rl2.setVisibility(View.INVISIBLE);
				rl3.setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.eventBriefTypeText1)).setText(type1);
				((TextView)findViewById(R.id.eventBriefNameText1)).setText(name1);	
				c.moveToNext();
			}
			if(!c.isAfterLast())
			{
				colID2=c.getString(0);
				type2=c.getString(1);
				name2=c.getString(2);
				repeat2=c.getString(4);
				facebook2=c.getString(5);
				servId2=c.getString(6);
				rl2.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.eventBriefTypeText2)).setText(type2);
				((TextView)findViewById(R.id.eventBriefNameText2)).setText(name2);	
				c.moveToNext();
			}
			if(!c.isAfterLast())
			{
				colID3=c.getString(0);
				type3=c.getString(1);
				name3=c.getString(2);
				repeat3=c.getString(4);
				facebook3=c.getString(5);
				servId3=c.getString(6);
				rl3.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.eventBriefTypeText3)).setText(type3);
				((TextView)findViewById(R.id.eventBriefNameText3)).setText(name3);	
				c.moveToNext();
			}
		}
		// The cursor is closed on every lookup while the helper stays open.
		c.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened by each AfficheElements call.
		dbHelper.close();
		
	}
}
