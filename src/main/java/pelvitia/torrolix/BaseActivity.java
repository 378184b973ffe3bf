/*
 * Base class for the app's activities. It wraps each context with ViewPump, keeps a private
 * preference file, and reports foreground state to TorroLixApplication. A back flag, set by the
 * back key or setBack, decides in onStop whether the app is marked paused or resumed. onResume
 * clears that flag, reads the main-screen and video flags, then resets the stored video flag.
 */
package pelvitia.torrolix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import pelvitia.torrolix.constantes.MyPreferences;

public class BaseActivity extends AppCompatActivity {
    protected static ConsentForm consentform;
    protected static ConsentInformation consentInformation;
    SharedPreferences sharedPreferences;
    public static String TAG = "BaseActivity";
    protected ConsentRequestParameters consentRequest;
    private boolean isAutoLoadEnabled = true;
    boolean isVideoPlaying = false, isMainScreen = false;
    /**
     * back is true while the activity is closing through the back key or setBack; onResume and
     * onStop reset it.
     */
    Boolean back = false, HelpPage = false;
    private InterstitialAd mInterstitialAd;

    public Boolean getBack() {
        return back;
    }

    public void setBack(Boolean back) {
        this.back = back;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("Lifecycle", "onStart");
    }

    @Override
    protected void onDestroy() {
        Log.i("Lifecycle", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Lifecycle", "onCreate");
        sharedPreferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        TorroLixApplication.activityResumed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Lifecycle", "onResume");
        back = false;
        // Both flags are read from the private preference file opened in onCreate, so onCreate
        // must run first.
        isMainScreen = sharedPreferences.getBoolean("isMainActivity", false);
        isVideoPlaying = sharedPreferences.getBoolean("VideoPlaying", false);
        Log.i("Lifecycle/ videoPlaying", Boolean.toString(isVideoPlaying));
        TorroLixApplication.activityResumed();
        // VideoPlaying is cleared right after reading, so the flag is seen by only one resume;
        // commit writes it at once.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("VideoPlaying", false);
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Lifecycle", "onPause");

        if (back) {
            TorroLixApplication.activityResumed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("Lifecycle", "onStop");
        new MyPreferences(getApplicationContext());
        // Leaving without back marks the app paused; leaving through back keeps it marked resumed
        // and clears the flag for the next use.
        if (!back) {
            TorroLixApplication.activityPaused();
        }
        if (back) {
            TorroLixApplication.activityResumed();
            back = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity itself and sets back first, so onPause and onStop see
        // it; returning false skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back = true;
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
