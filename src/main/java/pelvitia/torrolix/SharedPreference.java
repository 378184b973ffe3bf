/*
 * Wraps one private preferences file, CyberPref, holding the user's mail, mode, UID, device token
 * and premium flag. Each setter writes through the shared editor and commits at once. Each getter
 * reads the file and returns null when the key is missing, or false in the case of the premium
 * flag.
 */
package pelvitia.torrolix;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    /**
     * Key names used in the file; these strings are the stored keys, not the data.
     */
    private static String UID = "UID_Telephone";
    private static String Mail = "mail";
    private static String Mode = "mode";
    private static String device_token = "Device_Token";
    private static String ACCES_TOKEN = "accesstoken";

    //fb twitter
    public static String TWITTER_ACCESS_SECURITY = "twitter_access_security";
    public static String TWITTER_ACCESS_TOKEN = "twitter_access_token";
    private static String FACEBOOK_ACCESS_TOKEN = "facebook_access_token";

    /**
     * Static, so every instance reads through the handle set by the most recently constructed one.
     */
    private static SharedPreferences sharedPref;
    private static SharedPreference instance;

    private static final String CYBER_PREF = "CyberPref";
    private static String IsPremium = "premium";

    public SharedPreference(Context context) {
        sharedPref = context.getApplicationContext().getSharedPreferences(
                CYBER_PREF, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    private SharedPreferences.Editor editor;

    /**
     * Builds a new instance on each call and records it in instance, so callers never get an
     * earlier object back.
     */
    public static synchronized SharedPreference getInstance(Context context) {
        instance = new SharedPreference(context);
        return instance;
    }

    /**
     * Returns the shared editor; changes made through it stay pending until the caller commits.
     */
    public SharedPreferences.Editor edit() {
        return editor;
    }

    public String getMode() {
        return sharedPref.getString(Mode, null);
    }

    public void setMode(String mode) {
        editor.putString(Mode, mode);
        editor.commit();
    }

    public String getMail() {
        return sharedPref.getString(Mail, null);
    }

    public boolean getPremium() {
        return sharedPref.getBoolean(IsPremium, false);
    }

    public void setMail(String mail) {
        editor.putString(Mail, mail);
        editor.commit();
    }

    public void setIsPremium(boolean cursor) {
        editor.putBoolean(IsPremium, cursor);
        editor.commit();
    }

    public void setUID(String uid) {
        editor.putString(UID, uid);
        editor.commit();
    }

    public String getUid() {
        return sharedPref.getString(UID, null);
    }

    public void setDeviceToken(String deviceToken) {
        editor.putString(device_token, deviceToken);
        editor.commit();
    }

    public String getDeviceToken() {
        return sharedPref.getString(device_token, null);
    }

    /**
     * Clears only mail and mode; the UID, device token and premium flag are kept.
     */
    public void deleteAllPref() {
        editor.remove(Mail);
        editor.remove(Mode);
        editor.commit();
    }

}
