/*
 * Sets up process-wide services when the application starts: crash reporting, ads, the app-open ad
 * manager, a default font applied at view inflation, Facebook and Flurry, then MySingleton. It
 * also keeps static state any screen can read or set: an activity-visible flag toggled by
 * activityResumed and activityPaused, and an overlay counter. getAppOpenAdManager hands out the
 * single manager built here.
 */
package pelvitia.torrolix;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import pelvitia.torrolix.Utils.AppOpenManager;

public class TorroLixApplication extends MultiDexApplication {

    /**
     * Starts at 0 and is changed only through the static setter; nothing in this class updates it.
     */
    private static int mCountOverLay = 0;

    @Override
    public void onCreate() {

        super.onCreate();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        MobileAds.initialize(this);

        appOpenManager = new AppOpenManager(this,null);

        // Installs a Calligraphy interceptor so inflated views get the bold font by default, while
        // a view's fontPath attribute can override it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.Fonts_quiq_sand_bold))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        FacebookSdk.sdkInitialize(getApplicationContext());
        FlurryAgent.init(getApplicationContext(), "YOUR_FLURRY_API_KEY");

        FlurryAgent.setLogEnabled(false);
        getResources().getBoolean(R.bool.isTablet);
        this.initSingletons();


    }

    protected void initSingletons() {

        MySingleton.initInstance();

    }

    /**
     * False until the first activityResumed call; being static, every class reads one process-wide
     * value.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    private AppOpenManager appOpenManager;

    /**
     * Each call passes a new callback to the one shared manager before returning it.
     */
    public AppOpenManager getAppOpenAdManager(FullScreenContentCallback fullScreenContentCallback){
        appOpenManager.setListener(fullScreenContentCallback);

        return appOpenManager;
    }

    public static int getCountOverLay() {
        return mCountOverLay;
    }

    public static void setCountOverLay(int countOverLay) {
        mCountOverLay = countOverLay;
    }
}
