/*
 * Builds a month grid for a calendar view. The constructor pins the given calendar to the first of
 * its month, and refreshDays fills days with leading blank cells and then day numbers, which
 * getCount and getView read by position. getView highlights the cell that matches the day the
 * calendar held before it was pinned. It also builds a ddMMyyyy key for the cell, reloads the
 * saved date strings from TorroLixDatabaseHelper, and shows the icon when any of them contains
 * that key.
 */
package pelvitia.torrolix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import pelvitia.torrolix.R;
import pelvitia.torrolix.database.TorroLixDatabaseHelper;

public class CalendarAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Shared with the caller, not copied. The constructor moves it to day 1, which refreshDays
	 * needs so it reads the weekday of the month's first day.
	 */
	private Calendar month;
	public String[] days;

	static final int FIRST_DAY_OF_WEEK = 0; // Sunday = 0, Monday = 1
	private Calendar selectedDate;
	private ArrayList<String> items;

	public CalendarAdapter(Context c, Calendar monthCalendar) {
		month = monthCalendar;
		// Cloned before the day is reset, so it keeps the original day of month used for
		// highlighting.
		selectedDate = (Calendar) monthCalendar.clone();
		mContext = c;
		month.set(Calendar.DAY_OF_MONTH, 1);
		this.items = new ArrayList<String>();
		refreshDays();
	}
	/**
	 * getView replaces items with database results on every call, so a list set here lasts only
	 * until the next cell is drawn.
	 */
	public void setItems(ArrayList<String> items) {
		this.items = items;

	}
	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a new view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		TextView dayView;

		if (convertView == null) { // if it's not recycled, initialize some
			// attributes
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);

		}
		dayView = (TextView) v.findViewById(R.id.date);
		// disable empty days from the beginning
		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
		} else {
			// mark current day as focused
			if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) && days[position].equals("" + selectedDate.get(Calendar.DAY_OF_MONTH))) {
				v.setBackgroundColor(Color.rgb(24, 37, 71));
				dayView.setTextColor(Color.WHITE);
				
			} else {
				v.setBackgroundColor(Color.LTGRAY);  										  // color des cases autour
				dayView.setTextColor(Color.rgb(40, 40, 40)); 								  // color text
			}
			
		}
		dayView.setText(days[position]);
		// add icons dates  
		String sday="",jour="",mois="";		
		jour=days[position];
		// Blank leading cells use "00" as the day part of the key.
		if(jour ==""){jour="00";}
		if (jour.length() == 1) { sday="0"+jour;} else {sday=jour;}
		mois=""+(month.get(Calendar.MONTH) + 1);
		if (mois.length() == 1) { mois="0"+ mois;} else {mois=""+ mois;}				
		// Example: day "7" in the month with index 0 gives "07" + "01" followed by the year.
		String date = sday + mois +  month.get(Calendar.YEAR);
		ImageView imgdate = (ImageView) v.findViewById(R.id.date_icon);		
		imgdate.setVisibility(View.INVISIBLE);
		//recupere les dates des calendriers
		TorroLixDatabaseHelper capcardData = new TorroLixDatabaseHelper(mContext); 
		capcardData.open();
		// Any failure is swallowed, which leaves items as it was, either the previous load or the
		// list given to setItems.
		try{ items= capcardData.dates();} catch (Throwable e){}
		capcardData.close();
		capcardData.close();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if(date.length()>0) {
					// Substring match: a stored string only has to contain the key somewhere.
					if (items != null && items.get(i).contains(date)) {
						imgdate.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		return v;
	}

	public void refreshDays() {
		// clear items
		if (items != null) {
			// Cleared in place, so a list handed to setItems is emptied too.
			items.clear();
		}
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK of the 1st, where Sunday is 1 and Saturday is 7.
		int firstDay = month.get(Calendar.DAY_OF_WEEK);

		// figure size of the array
		if (firstDay == 1) {
			// With FIRST_DAY_OF_WEEK at 0, a Sunday start needs no blanks, so the grid is exactly
			// lastDay long; any other start adds firstDay - 1 blank cells.
			days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
		} else {
			days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
		}

		int j = FIRST_DAY_OF_WEEK;

		// populate empty days before first real day
		if (firstDay > 1) {
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				days[j] = "";
			}
		} else {
			for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
				days[j] = "";
			}
		}
		j = firstDay - FIRST_DAY_OF_WEEK;

		// populate days
		int dayNumber = 1;
		// Starting at j - 1 overwrites the last blank written above, leaving firstDay - 1 blanks.
		// For example, a 30-day month starting on Wednesday (4) gets 33 cells, with blanks at 0 to
		// 2, "1" at index 3 and "30" at index 32.
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;
			dayNumber++;
		}
	}

}
