/*
 * Static helpers for an Android app that records events such as contact birthdays: screen unit
 * conversion, location and keyboard helpers, a contacts birthday query, calendar insertion,
 * lookups over AddedEvent lists, blocking HTTP posts to a remote service, and date normalization
 * for the local database. Dates move through several text forms: contact dates in one of seven
 * patterns become dd/MM/yyyy in convertDateNew and saveToDatabase, saveToDatabase stores ddMMyyyy
 * strings, and convertDate reorders a ten-character date before saveEventToServer posts it. The
 * three network methods build a form-encoded body by string concatenation and swallow every
 * exception, returning a fallback string. The class has no fields; SharedPreference and the
 * database helper carry state between calls.
 */
package pelvitia.torrolix.constantes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pelvitia.torrolix.CreateEvent;
import pelvitia.torrolix.Main;
import pelvitia.torrolix.SharedPreference;
import pelvitia.torrolix.database.TorroLixDatabaseHelper;
import pelvitia.torrolix.object.AddedEvent;
import pelvitia.torrolix.object.CheckMobileUserResponse;
import pelvitia.torrolix.object.UidModel;

public class Utils {
	
	public static float convertPixelsToDp(float px,Context context){
   Resources resources = context.getResources();
   DisplayMetrics metrics = resources.getDisplayMetrics();
// densityDpi is an int, but storing it in a float makes the division below floating point, so 320
// dpi gives a factor of 2.0 and 100 px becomes 50 dp.
float dpi = metrics.densityDpi;
       float dp = px / (dpi / DisplayMetrics.DENSITY_DEFAULT);
      return dp;
}
	
	public static float convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The 160f literal keeps the division in floating point; at 480 dpi the factor is 3.0, so
        // 10 dp becomes 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
  }
	
	public static Location getCurrentLocation(LocationManager locationManager){
	    Criteria criteria = new Criteria();
	    criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    // Passing true limits the choice to enabled providers, so null here means no enabled
	    // provider meets the fine accuracy criterion.
	    String bestProvider = locationManager.getBestProvider(criteria, true);
	    if (bestProvider == null) {
	        return null;
	    }
	    // Returns a cached fix rather than requesting a new one, so the result may also be null
	    // when the provider has none yet; the caller needs location permission or the platform
	    // throws SecurityException.
	    Location location = locationManager.getLastKnownLocation(bestProvider);
	    return location;
	  }
	
	public static boolean hasNavBar (Context context)
	{
	    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {
	        boolean hasSoftwareKeys = true;
	        // The cast requires the context to be an Activity on this branch; any other Context
	        // throws ClassCastException.
	        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
	
	        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
	        // getRealMetrics reports the full physical size, while getMetrics below reports the
	        // area left to the app, so any difference in either dimension is taken as space used
	        // by system navigation.
	        d.getRealMetrics(realDisplayMetrics);
	
	        int realHeight = realDisplayMetrics.heightPixels;
	        int realWidth = realDisplayMetrics.widthPixels;
	
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        d.getMetrics(displayMetrics);
	
	        int displayHeight = displayMetrics.heightPixels;
	        int displayWidth = displayMetrics.widthPixels;
	
	        // The usable display is smaller than the real one when a navigation bar takes space
	        hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	
	        return hasSoftwareKeys;
	    }
	    else //This code will leave in possibility of having harware menu key
	    {
	        boolean hasMenuKey;
	        boolean hasBackKey;
	        // Older devices are only judged by hardware keys: the method returns true only when
	        // the device has neither a permanent menu key nor a back key.
	        hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
	
	        hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	
	        if(!hasMenuKey && !hasBackKey)
	            // this device has a navigation bar
	            return true;
	
	        return false;
	    }
	}
	
	public static void hideKeyboard(Activity activity) {
	    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    View view = activity.getCurrentFocus();
	    
	    if (view == null) {
	         // With nothing focused a fresh View is used so the call below still has a View to ask
	         // for a window token; that View is not attached to any window.
	         view = new View(activity);
	    }
	    
	    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);  
	}
	
	public static Cursor getContactsBirthdays(Context mContext) {
	    Uri uri = ContactsContract.Data.CONTENT_URI;
	 
	    String[] projection = new String[]{
	        ContactsContract.Contacts.DISPLAY_NAME,
	        ContactsContract.CommonDataKinds.Event.CONTACT_ID,
	        ContactsContract.CommonDataKinds.Event.START_DATE
	    };
	 
	    // MIMETYPE is bound through the single selection argument, while the birthday type
	    // constant is concatenated into the clause as a number.
	    String where =
	        ContactsContract.Data.MIMETYPE + "= ? AND " +
	        ContactsContract.CommonDataKinds.Event.TYPE + "=" +
	        ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
	 
	    String[] selectionArgs = new String[]{
	        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
	    };
	 
	    String sortOrder = null;

	    ContentResolver contentResolver = mContext.getContentResolver();
	    // Rows come unsorted, one per birthday entry, so a contact can appear more than once; the
	    // caller owns the cursor and must close it, and ContentResolver.query may return null.
	    Cursor cursor = contentResolver.query(uri, projection, where, selectionArgs, sortOrder);
	    
		return cursor;
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void addDateToCalendar(Context context, String dateString, String eventTitle, String eventDescription) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			try {
				// The input must be dd/MM/yyyy; noon is appended so the event starts at 12:00
				// local time, and for day 25, month 12 the event runs from 12:00 to 13:00 that
				// day. An input that does not parse skips everything and only prints the stack
				// trace.
				Date date = sdf.parse(dateString + " 12:00:00");
			    System.out.println(date);
			    ContentValues values = new ContentValues();
			    values.put(Events.TITLE, eventTitle);
			    values.put(Events.DESCRIPTION, eventDescription);
			    Calendar cal = Calendar.getInstance();
			    cal.setTime(date);
			    // The event goes into calendar id 1; no calendar lookup is done here.
			    values.put(Events.CALENDAR_ID, 1);

			    values.put(Events.DTSTART, cal.getTimeInMillis());
			    values.put(Events.DTEND, cal.getTimeInMillis() + 60 * 60 * 1000);
			    values.put(Events.ALL_DAY, 0);

			    values.put(Events.HAS_ALARM, 1);

			    values.put(Events.STATUS, Events.STATUS_CONFIRMED);

			    String timeZone = TimeZone.getDefault().getID();
			    values.put(Events.EVENT_TIMEZONE, timeZone);

			    Uri base;

			    // FROYO and later use the com.android.calendar authority; older releases used the
			    // calendar authority.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			        base = Uri.parse("content://com.android.calendar/events");
			    else
			        base = Uri.parse("content://calendar/events");

			    Uri uri = context.getContentResolver().insert(base, values);

			    // The inserted event's id is the last path segment of the returned URI, and the
			    // reminder row needs it. A refused insert returns null and gets no reminder.
			    if (uri == null) {
			        return;
			    }
			    // Long.parseLong throws NumberFormatException if the last segment is not numeric,
			    // and only ParseException is caught below, so that case reaches the caller.
			    long eid = Long.parseLong(uri.getLastPathSegment());


			    ContentValues reminders = new ContentValues();
			    reminders.put(Reminders.EVENT_ID, eid);
			    // The reminder fires 5 minutes before the start, as an alert.
			    reminders.put(Reminders.MINUTES, 5);
			    reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);

			    Uri reminderUri;
			    try {
			        // A RuntimeException from the reminder insert is swallowed, so the event may
			        // exist without its reminder.
			        reminderUri = context.getApplicationContext().getContentResolver().insert(
			                Uri.parse("content://com.android.calendar/reminders"), reminders);
			    } catch (RuntimeException e) {
			       
			    }				
			} catch (ParseException e) {
				e.printStackTrace();
			}
	}
	
	public static boolean find(ArrayList<AddedEvent> events, String id_contact)
	{
		boolean isFound = false;
		// Linear scan that stops at the first match; entries with a null contact id are skipped,
		// and an empty list gives false.
		for(int k=0; k < events.size(); k++)
		{
			if(events.get(k).getId_contact() != null && events.get(k).getId_contact().equals(id_contact))
			{
				isFound = true;
				break;
			}
		}
		return isFound;
	}
	
	public static int findId(ArrayList<AddedEvent> events, String id_contact)
	{
		// Returns the list index of the first matching entry, not an id stored in the entry, and
		// -1 when none matches.
		int id = -1;
		for(int k=0; k < events.size(); k++)
		{
			// Logs every entry visited, at error level, including entries whose contact id is
			// null.
			Log.e("valeur de k", events.get(k).getId_contact()+"****");
			if(events.get(k).getId_contact() != null && events.get(k).getId_contact().equals(id_contact))
			{
				id =  k;
				break;
			}
		}
		return id;
	}
	
	public static boolean findDate(ArrayList<AddedEvent> events, String eventDate)
	{
		boolean isFound = false;
		// Matching is exact string equality, so the caller's date must use the same text form as
		// the stored eventDate.
		for(int k=0; k < events.size(); k++)
		{
			if(events.get(k).getEventDate() != null && events.get(k).getEventDate().equals(eventDate))
			{
				isFound = true;
				break;
			}
		}
		return isFound;
	}
	
	public static String saveEventToServer(String date, String eventTitle, String uid, String eventDescription)
	 {
		 // Stays "0" whenever anything below throws, including a response shorter than four
		 // characters, where substring fails before ss is assigned.
		 String ss = "0";
		 String eventDate;
		 try{			 
		    eventDate = convertDate(date);
			// Instantiate an `HttpClient`.
			HttpClient client = HttpClientBuilder.create().build();
			HttpPost post = new HttpPost("https://envoi1.greetings.example/hz/mobile/createMobileEvent.php");

			// Post parameters
			String evenementJson = "evenement=" + URLEncoder.encode("[[\"" + CreateEvent.jsonEscape(eventTitle) + "\",\"" + uid + "\",\"" + eventDate + "\",\"" + CreateEvent.jsonEscape(eventDescription) + "\",1]]", "UTF-8");
		
			
			// This list is built but never attached to the request; the Content-Type actually sent
			// comes from setHeader below.
			List params = new ArrayList();
			params.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded charset=utf-8"));			
			
			StringEntity entity = new StringEntity(evenementJson, HTTP.UTF_8);
			entity.setContentEncoding(HTTP.UTF_8);
			
			post.setEntity(entity);

			post.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");
			String res = "";
			// Execute the POST request and store the response locally.
			HttpResponse resp = client.execute(post);
			// Extract data from the response.
			res= EntityUtils.toString(resp.getEntity());
			// Strip the two enclosing characters on each side of the returned id
			ss = res.substring(2, res.length()-2);
			System.out.println("ss == "+ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 return ss;
	 }
	
	public static String getUid(String deviceToken){
		 String strmsg = "";
		 String origin = "android";
		 try{		
			    // The Context comes from the Facebook SDK rather than a parameter, and it is used
			    // for the package version sent to the server and for SharedPreference below.
			    Context mContext = FacebookSdk.getApplicationContext();
		        String app_name = mContext.getPackageName();
		        PackageInfo info = mContext.getPackageManager().getPackageInfo(app_name, 0);
		        String app_version = info.versionName;
			// Instantiate an `HttpClient`.
			HttpClient client = HttpClientBuilder.create().build();
			HttpPost post = new HttpPost("https://www.greetings.example/hz/mobile/synchronisation.php");

			// Post parameters
			String uidJson = "data={\"device_token\":\"" + deviceToken + "\", \"list_event_id\":\"\",\"origin\":\""+origin+"\", \"app_name\":\"com.greetings.greetingsAndroid\", \"app_version\":\""+app_version+"\"}";
		
			
			List params = new ArrayList();
			params.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded charset=utf-8"));			
			
			StringEntity entity = new StringEntity(uidJson, HTTP.UTF_8);
			entity.setContentEncoding(HTTP.UTF_8);
			
			post.setEntity(entity);

			post.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");
			String res = "";
			// Execute the POST request and store the response locally.
			HttpResponse resp = client.execute(post);
			// Extract data from the response.
			res= EntityUtils.toString(resp.getEntity());
			// The raw body is returned even when the status is not ok, so callers get the server's
			// text either way; it stays empty on any exception.
			strmsg = res;
			
			Gson gson = new Gson();
			UidModel uidResponse = gson.fromJson(strmsg, UidModel.class);
			
			// The status compare ignores case; a body without a status makes getStatus return
			// null, and the resulting NullPointerException is caught below.
			if(uidResponse.getStatus().toLowerCase().equals("ok"))
			{
				 // Only an ok response stores the returned UID in SharedPreference; otherwise any
				 // UID already stored is left as it was.
				 SharedPreference.getInstance(FacebookSdk.getApplicationContext()).setUID(uidResponse.getUID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 return strmsg;
	 }
	
	public static String checkMobileUser(String uid, String deviceToken){
		 String strmsg = "";
		 String origin = "android";
		 try{		
			    Context mContext = FacebookSdk.getApplicationContext();
		        String app_name = mContext.getPackageName();
		        PackageInfo info = mContext.getPackageManager().getPackageInfo(app_name, 0);
		        String app_version = info.versionName;
			// Instantiate an `HttpClient`.
			HttpClient client = HttpClientBuilder.create().build();
			HttpPost post = new HttpPost("https://www.greetings.example/hz/mobile/checkMobileUser.php");

			// Post parameters
			String checkUserJson = "data={\"UID\":\"" + uid + "\",\"device_token\":\"" +deviceToken+ "\",\"origin\":\""+origin+"\", \"app_name\":\"com.greetings.greetingsAndroid\", \"app_version\":\""+app_version+"\"}";
		
			
			List params = new ArrayList();
			params.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded charset=utf-8"));			
			
			StringEntity entity = new StringEntity(checkUserJson, HTTP.UTF_8);
			entity.setContentEncoding(HTTP.UTF_8);
			
			post.setEntity(entity);

			post.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");
			String res = "";
			// Execute the POST request and store the response locally.
			HttpResponse resp = client.execute(post);
			// Extract data from the response.
			res= EntityUtils.toString(resp.getEntity());
			strmsg = res;
			
			Gson gson = new Gson();
			// Parsed only for logging: an ok status logs the status, anything else logs the
			// server's reason, and the returned value is still the raw body.
			CheckMobileUserResponse responseResult = gson.fromJson(strmsg, CheckMobileUserResponse.class);
			
			if(responseResult.getStatus().toLowerCase().equals("ok"))
			{
				 Log.d("CHECK MOBILE USER ===>",  responseResult.getStatus());
			}else{
				Log.d("CHECK ERROR REASON =>",  responseResult.getReason());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 return strmsg;
	 }
	
	public static String convertDate(String date) {
		// Needs at least 10 characters or substring throws; characters 0-1, 3-4 and 6-9 are taken,
		// and an input AB/CD/EFGH becomes EFGHCDAB.
		String mm = date.substring(0, 2);
		String dd = date.substring(3, 5);
		String aaaa = date.substring(6, 10);
		String result = aaaa + dd + mm;
		System.out.println("converted date "+result);
		return result;
	}
	
	public static Spanned fromHtml(String html){
        Spanned result;
        // Android N added the flags overload and deprecated the single-argument form;
        // FROM_HTML_MODE_LEGACY keeps the older behaviour on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
	
	public static void saveToDatabase(Activity a, String phoneNumberPost, String date_anniv, String nom, String prenom, String saison, TorroLixDatabaseHelper db, Boolean showToast, Boolean goToMainActivity, String Count)
 {
	 try{
		 // Order matters because the first pattern that parses wins: four-digit year patterns are
		 // tried before two-digit ones, and SimpleDateFormat is lenient and parses a leading
		 // prefix, so an input can match an earlier pattern than expected.
		 SimpleDateFormat[] allowedDateFormats = new SimpleDateFormat[] { new SimpleDateFormat("yyyy-MM-dd"), new SimpleDateFormat("yyyy.MM.dd"), new SimpleDateFormat("yy-MM-dd"), new SimpleDateFormat("yy.MM.dd"), new SimpleDateFormat("yy/MM/dd"), new SimpleDateFormat("MMM dd, yyyy"), new SimpleDateFormat("dd MMM yyyy") };
		 Date date = null;

		 // Keep the first format that parses
		 for (SimpleDateFormat pattern : allowedDateFormats) {
		     try {
			   date = pattern.parse(date_anniv);
			   break;
		     } catch (ParseException pe) {

		     }
		 }

		 Calendar cal = Calendar.getInstance();
		 // If no pattern parsed, date is null and setTime throws NullPointerException; the catch
		 // below prints it, nothing is stored, and the finally block still closes db.
		 cal.setTime(date);
		 // Builds dd/MM/yyyy with zero padding, so day 7 of month 5 gives 07/05/ followed by the
		 // four-digit year.
		 String formatedDate = cal.get(Calendar.DATE)+"";
		 if (cal.get(Calendar.DATE) < 10) {
			 formatedDate = ("0"+formatedDate);
		 }
		 formatedDate += "/";
		 if(cal.get(Calendar.MONTH) + 1 < 10){
			 formatedDate = formatedDate + ("0" + (cal.get(Calendar.MONTH) + 1) + "/"+ cal.get(Calendar.YEAR));
		 }else{
			 formatedDate = formatedDate + (cal.get(Calendar.MONTH) + 1) + "/"+ cal.get(Calendar.YEAR) ;
		 }

		 System.out.println("formatedDate : "+formatedDate);
		 Log.e("formatedDate", formatedDate);
		 
		 System.out.println("date31  " + date_anniv + "Fin");
		 // Store the event for the current year and the four following ones
		 for(int k=0; k< 5; k++)
		 {
			 String dd = formatedDate.substring(0, 2);
			 String mm = formatedDate.substring(3, 5);
			 
			 	Calendar calDB = Calendar.getInstance();
				 // The stored year is the current year plus k, not the year parsed from the input,
				 // so with current year Y the five rows carry years Y through Y+4 with the same
				 // day and month.
				 int annee = calDB.get(Calendar.YEAR);
			 
			 	System.out.println("dd ==" + dd + "==");
		    	System.out.println("mm ==" + mm + "==");
		    	System.out.println("aaaa ==" + annee + "==");
			 annee = annee+k;
			
			 
			 // Stored as ddMMyyyy with no separators, eight characters in all.
			 String date_anniv2 =  dd + mm + String.valueOf(annee);

			 System.out.println("date32  " + date + "Fin");
			 // Each insert holds the monitor of the object db.open() returns, which serializes
			 // concurrent inserts that lock on that same object.
			 synchronized(db.open()) {
				 db.AddEvent(new AddedEvent(nom, prenom, date_anniv2, 1, false, phoneNumberPost, saison));
			}
		 }
		 // goToMainActivity is only read when showToast is true; a null Boolean in either unboxes
		 // to NullPointerException, which the catch below absorbs.
		 if(showToast){
			 Toast.makeText(a, Count+" contact(s) synchronisé(s)", Toast.LENGTH_LONG).show();
			 
			 if(goToMainActivity)
			 {
				 FlurryAgent.onPageView();
					// Starts Main and finishes the current Activity, so the user cannot return to
					// it with back.
					Intent intMain = new Intent();
					intMain.setClass(a, Main.class);
					a.startActivity(intMain);
					a.finish();
			 }
		 }
	 }
	 catch(Exception ex)
	 {
		 ex.printStackTrace();
	 }
	 finally{
		 // Runs after success and after any caught failure, so db is closed once per call.
		 db.close();
	 }
 }
	
	public static String convertDateNew(String stringDate) {
		String formatedDate = null;
		// Same patterns and order as saveToDatabase, so both methods pick the same format for a
		// given input.
		SimpleDateFormat[] allowedDateFormats = new SimpleDateFormat[] { new SimpleDateFormat("yyyy-MM-dd"), new SimpleDateFormat("yyyy.MM.dd"), new SimpleDateFormat("yy-MM-dd"), new SimpleDateFormat("yy.MM.dd"), new SimpleDateFormat("yy/MM/dd"), new SimpleDateFormat("MMM dd, yyyy"), new SimpleDateFormat("dd MMM yyyy") };
		Date date = null;
		// Keep the first format that parses
        for (SimpleDateFormat pattern : allowedDateFormats) {
	     try {
			   date = pattern.parse(stringDate);
			   break;
		     } catch (ParseException pe) {

		     }
		 }
		 Calendar cal = Calendar.getInstance();
		 // Unlike saveToDatabase nothing is caught here: if no pattern matched, date is null and
		 // setTime throws NullPointerException to the caller.
		 cal.setTime(date);
		  formatedDate = cal.get(Calendar.DATE)+"";
		 if (cal.get(Calendar.DATE) < 10) {
			 formatedDate = ("0"+formatedDate);
		 }
		 formatedDate += "/";
		 if(cal.get(Calendar.MONTH) + 1 < 10){
			 formatedDate = formatedDate + ("0" + (cal.get(Calendar.MONTH) + 1) + "/"+ cal.get(Calendar.YEAR));
		 }else{
			 formatedDate = formatedDate + (cal.get(Calendar.MONTH) + 1) + "/"+ cal.get(Calendar.YEAR) ;
		 }
		 // Returns dd/MM/yyyy, so day 3 of month 11 gives 03/11/ followed by the four-digit parsed
		 // year; a two-digit input year is expanded by SimpleDateFormat's century rule.
		 return formatedDate;
	}

}
