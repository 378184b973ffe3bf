/*
 * Holds the base addresses for remote text lists, images and the composer page; callers append an
 * id or file name to complete each one.
 */
package pelvitia.torrolix.constantes;

public class ConstantURI {

    /**
     * Ends with "id=", so an id is appended directly.
     */
    public final static String CUSTOM_VIDEO = "https://gen-videomaker01.greetings.example/webview/composer.php?id=";

    /**
     * Ends with "cartes_", so a suffix completes the file name.
     */
    public final static String ADDRESS_CARTES = "https://video.greetings.example/iphone/version3/cartes_";
    public final static String ADDRESS_THEMES = "https://video.greetings.example/iphone/themes.txt";
    public final static String ADDRESS_TIMBRE = "https://video.greetings.example/iphone/timbres.txt";
    public final static String ADDRESS_COUNTRY = "https://video.greetings.example/iphone/mobile_regexp.txt";

    public final static String ADDRESS_CONFIG = "https://video.greetings.example/iphone/init_android.txt";
    /**
     * Image bases end with "/", so a file name follows directly.
     */
    public final static String ADDRESS_IMAGE_THEME = "https://video.greetings.example/iphone/images/themes/";
    public final static String ADDRESS_IMAGE_TIMBRE = "https://video.greetings.example/iphone/images/timbres/";
    public final static String ADDRESS_IMAGE_CARTE = "https://video.greetings.example/iphone/images/cartes/";
    public final static String ADDRESS_IMAGE_CARTE_CUSTOM = "https://video.greetings.example/iphone/images/cvp/";


    /**
     * Three rows, each holding three numeric id strings.
     */
    public static final String[][] mTestIds = { { "30996", "212675", "12290"},{ "30996", "212676", "12290"},{ "30996", "212677", "12145"}};
}
