/*
 * Tracks whether the app has any started activity, using one shared counter and flag in a lazily
 * created singleton. Callers must pair each onActivityStarted with an onActivityStopped so the
 * count stays balanced. When a stop that is not a configuration change brings the count to zero,
 * the listener hears onBecameBackground. The next start then fires onBecameForeground. Any
 * exception a listener throws is logged and swallowed.
 */
package pelvitia.torrolix.constantes;

import android.app.Activity;
import android.util.Log;

public class ApplicationManager {
    public static final String TAG = ApplicationManager.class
            .getSimpleName();
    private static ApplicationManager instance;


    /**
     * Started minus stopped activities; for example A starts (1), B starts (2), A stops (1): still
     * foreground.
     */
    private int stateCounter;
    /**
     * Set only by a real stop that reaches zero and cleared by the next start, so the very first
     * start never reports foreground.
     */
    private boolean wasInBackground;

    public static ApplicationManager getInstance() {
        if (instance == null)
            instance = new ApplicationManager();

        return instance;

    }

    public boolean isForeground() {
        return !isBackground();
    }

    public boolean isBackground() {
        return stateCounter == 0;
    }

    public interface ForegroundListener {
        void onBecameForeground();
        void onBecameBackground();
    }

    public void onActivityStarted(Activity activity, ForegroundListener listener) {
        stateCounter++;

        if (wasInBackground) {
            wasInBackground = false;

            Log.i(TAG, "went foreground");
            try {
                listener.onBecameForeground();
            }
            catch (Exception e) {
                Log.e(TAG, "Listener threw exception!", e);
            }
        } else {
            Log.d(TAG, "still foreground");
        }
    }

    public void onActivityStopped(Activity activity, ForegroundListener listener) {
        // Decremented even during a configuration change, so a rotation's stop and start (1 to 0
        // to 1) stay balanced with no callbacks.
        stateCounter--;

        if(!activity.isChangingConfigurations()) {
            if (isBackground()) {
                wasInBackground = true;

                Log.i(TAG,"went background");

                try {
                    listener.onBecameBackground();
                }
                catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }
            else {
                Log.d(TAG, "still foreground");
            }
        }
        else {
            Log.d(TAG,"isChangingConfigurations");
        }

    }
}
