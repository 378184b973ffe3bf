package pelvitia.torrolix.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import pelvitia.torrolix.ConsentActivity;
import pelvitia.torrolix.TorroLixApplication;
import pelvitia.torrolix.SplashScreen;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver
/* implement Application.ActivityLifecycleCallbacks so this class can be notified when ACTIVITIES events are triggered*/ {

    private static final String LOG_TAG = "AppOpenManager";
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static final String Splash_AD_UNIT_ID = "YOUR_SPLASH_AD_UNIT_ID";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final TorroLixApplication myApplication;
    private Activity currentActivity;
    private long loadTime = 0;
    /**
     * Static, so the flag is shared by every AppOpenManager instance.
     */
    private static boolean isShowingAd = false;
    private FullScreenContentCallback listener;

    /**
     * Constructor
     * register callbacks to listen for notifications of events triggered in ACTIVITY callbacks
     */
    public AppOpenManager(TorroLixApplication myApplication, FullScreenContentCallback listener) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // add an observer for the process life cycle
        addObserver();
        this.listener = listener;
    }

    /**
     * Adds an observer which receives the process lifecycle events for onStart() and onDestroy()
     */
    public void addObserver() {
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
    }

    public void setListener(FullScreenContentCallback listener) {
        // Only the consent screen may register a listener
        if (!(currentActivity instanceof ConsentActivity) || listener == null) {
            listener = null;
        }
        this.listener = listener;
    }


    /**
     * LifecycleObserver implementation method:
     * Triggered when the app process comes to the foreground.
     * Must be public void since the annotation @OnLifecycleEvent requires this
     * Triggers the ad to be shown
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs each time the whole app returns to the foreground. When no fresh ad is loaded, this
        // starts a fetch instead.
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    /**
     * LifecycleObserver implementation method:
     * Specifies the OnLifecycleEventHandler for onDestroy method.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Checks the last activity seen, not the one being destroyed.
        if (currentActivity instanceof SplashScreen) {
            listener = null;
        }
    }

    /**
     * Request an ad
     */
    public void fetchAd() {
        // Have unused ad, don't fetch another.
        if (isAdAvailable()) {
            return;
        }

        // A new callback is built for each fetch.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(LOG_TAG, "ad Error");
                        // On the splash screen, a failed load is reported as a dismissal, so the
                        // splash listener continues the same way it does after an ad closes.
                        if (currentActivity instanceof SplashScreen && listener != null) {
                            listener.onAdDismissedFullScreenContent();
                        }
                    }

                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(appOpenAd);
                        appOpenAd = ad;
                        // Stamps the arrival time that isAdAvailable() measures the four-hour
                        // limit from.
                        loadTime = (new Date()).getTime();
                        // On the splash screen the ad is shown as soon as it loads, with the
                        // splash listener, instead of waiting for the next foreground.
                        if (currentActivity instanceof SplashScreen && listener != null) {
                            appOpenAd.setFullScreenContentCallback(listener);
                            appOpenAd.show(currentActivity);
                        }
                    }
                };
        AdRequest request = getAdRequest();
        // The splash screen loads from its own ad unit.
        if (currentActivity instanceof SplashScreen && listener != null)
            AppOpenAd.load(
                    myApplication, Splash_AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);
        else
            AppOpenAd.load(
                    myApplication, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);

    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Four hours is 4 × 3600000 = 14400000 ms.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Leaving ConsentActivity discards any loaded ad. The previous activity is checked before
        // currentActivity is overwritten.
        if (currentActivity instanceof ConsentActivity) {
            appOpenAd = null;
        }
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activity instanceof SplashScreen) {
            listener = null;
        }
        isShowingAd = false;
        // Destroying any activity discards the loaded ad and resets the showing flag, not only the
        // activity that showed it.
        appOpenAd = null;
    }

    /**
     * Shows the ad if it is available.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            // The stored listener receives dismissal and failure events always, but the "showed"
            // event only while the splash screen is current.
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            if (listener != null)
                                listener.onAdDismissedFullScreenContent();
                            appOpenAd = null;
                            isShowingAd = false;
                            // Loads a replacement right after dismissal, so the next foreground
                            // has an ad ready.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError admError) {
                            if (listener != null)
                                listener.onAdFailedToShowFullScreenContent(admError);
                            Log.d(LOG_TAG, "ad Error");
                            // Drops the ad that failed, so the next foreground fetches a new one.
                            appOpenAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            if (listener != null)
                                if (currentActivity instanceof SplashScreen) {
                                    listener.onAdShowedFullScreenContent();
                                }
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }


}
