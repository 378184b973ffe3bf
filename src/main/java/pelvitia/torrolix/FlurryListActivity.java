/*
 * List-screen base that ties Flurry sessions to onStart and onStop and reports foreground state to
 * TorroLixApplication. onCreate and onResume each call activityResumed, and onStop calls
 * activityPaused unless the help-page flag is set, which it clears instead, or the back key was
 * pressed here.
 */
package pelvitia.torrolix;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;

import pelvitia.torrolix.constantes.MyPreferences;

public class FlurryListActivity extends ListActivity {
	
	Boolean back = false;

	Boolean HelpPage = false;

	public Boolean getHelpPage() {
		return HelpPage;
	}

	public void setHelpPage(Boolean helpPage) {
		HelpPage = helpPage;
	}

	public void onStart()
	{
	   	   super.onStart();
	   	   FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY");

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       TorroLixApplication.activityResumed();
    }

    @Override
    protected void onResume() {
       super.onResume();
        TorroLixApplication.activityResumed();
    }

    @Override
    protected void onPause() {
    	super.onPause();
        	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    
	// Ca detecte si un écran qui va sur background ca signifie que l'app passe sur background.

	public void onStop()
	{
	   	   FlurryAgent.onEndSession(this);
	   	   super.onStop();

	   	   MyPreferences preferences = new MyPreferences(getApplicationContext());

	   	   // The flag is read through static gethelppage and cleared through a new MyPreferences
	   	   // instance; when it was set, this stop does not report a pause.
	   	   if (MyPreferences.gethelppage()){

			   preferences.sethelppage(false);
		   }
	   	   else if (!back ){
	   	   	TorroLixApplication.activityPaused();
	   	   }

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        // Back sets the flag that keeps onStop from reporting a pause, finishes, and returns
	        // false so the key is not marked handled.
	        back = true;
	        finish();
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
