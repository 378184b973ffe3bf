/*
 * Base activity that starts a Flurry analytics session in onStart and ends it in onStop, around
 * the superclass calls.
 */
package pelvitia.torrolix;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class FlurryActivity extends Activity {
	
	public void onStart()
	{
	   	   super.onStart();
	   	   FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY");

	} 
	
	public void onStop()
	{
	   	   FlurryAgent.onEndSession(this);
	   	   super.onStop();
	}
	
}
