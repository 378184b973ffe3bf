/*
 * Wraps one private SharedPreferences file whose handle and editor live in static fields set by
 * the constructor. getInstance(context) must run before any static getter or setter, because those
 * use the fields directly. Every setter commits synchronously through the single shared editor.
 * Carte and Theme objects are stored as Gson JSON strings under the keys "carte" and "Theme".
 */
package pelvitia.torrolix.constantes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Theme;

public class MyPreferences {
    private static MyPreferences instance;
    private static final String TORROLIX_PREF = "TorrolixPref";

    private static final String firstTime = "FirstTime";
    private static final String SHOW = "show_intestitiel";
    private static final String helppage = "helppage";
    private static final String numversion = "numVersion";
    private static final String PUSH_TOKEN = "PUSH_TOKEN";


    /**
     * Static, so constructing any MyPreferences, including through the public constructor,
     * replaces these for every caller.
     */
    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor editor;



    /**
     * Creates the shared editor lazily if it is missing; returns null if no instance has been
     * built yet.
     */
    public SharedPreferences.Editor edit()
    {
        if(editor == null){
            if(sharedPref != null){
                editor = sharedPref.edit();
            }
        }
        return editor;
    }

    /**
     * Only the context of the first call is used; later contexts are ignored.
     */
    public static synchronized MyPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MyPreferences(context);
        }
        return instance;
    }

    public static Boolean getFirstTime() {
        // Defaults to true, so it reports true until setFirstTime stores a value.
        return sharedPref.getBoolean(firstTime, true);
    }


    public static void setFirstTime(Boolean firsttime){
        editor.putBoolean(firstTime, firsttime);
        editor.commit();
    }

    public static Boolean isShow() {
        return sharedPref.getBoolean(SHOW, false);
    }


    public static void setshow(Boolean show){
        editor.putBoolean(SHOW, show);
        editor.commit();
    }

    public static String getNumversion(){
        return sharedPref.getString(numversion, null);
    }

    public static void setNumVersion(String num){
        editor.putString(numversion, num);
        editor.commit();
    }

    public static String getPushToken(){
        return sharedPref.getString(PUSH_TOKEN, null);
    }


    public MyPreferences (Context context){
        sharedPref = context.getSharedPreferences(TORROLIX_PREF, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    public void deleteAllPref(){

        // Removes every key, so getFirstTime returns true again and getCarte and getTheme return
        // null.
        editor.clear();
        editor.commit();
    }

    public void setPushToken(String token){

        editor.putString(PUSH_TOKEN, token);
        editor.commit();
    }

    public static Boolean gethelppage() {
        return sharedPref.getBoolean(helppage, false);
    }
    public void sethelppage(Boolean b){
        editor.putBoolean(helppage, b);
        editor.commit();
    }

    public Carte getCarte() {
        Gson gson =  new Gson();
        // With no stored string, Gson's fromJson receives null and returns null.
        return gson.fromJson(sharedPref.getString("carte", null), Carte.class);
    }

    public void setCarte(Carte carte){
        Gson gson =  new Gson();
         // The key "carte" must match getCarte exactly, just as "Theme" must match for the theme
         // pair.
         String json = gson.toJson(carte);
        editor.putString("carte", json);
        editor.commit();
    }

    public Theme getTheme() {
        Gson gson =  new Gson();
        return gson.fromJson(sharedPref.getString("Theme", null), Theme.class);
    }

    public void setTheme(Theme theme){
        Gson gson =  new Gson();
        String json = gson.toJson(theme);
        editor.putString("Theme", json);
        editor.commit();
    }
}
