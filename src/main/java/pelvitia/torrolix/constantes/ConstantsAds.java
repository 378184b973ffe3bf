/*
 * Holds the advertising sizes, timings, request keys and placement ids as static values.
 */
package pelvitia.torrolix.constantes;

/**
 * Class ConstantsAds, holds the advertising constants
 *
 */
public class ConstantsAds {
    /**
     * scaling square variables
     */
    public static final float SCALE_TYPE_BIG = 1.0f;
    /**
     * Equals SCALE_TYPE_BIG minus DIFFERENCE_IN_SCALE (1.0 - 0.3).
     */
    public static final float SCALE_TYPE_SMALL = 0.7f;


    public static final int SQUARE_AD_HEIGHT = 250;


    public static final int SQUARE_HEIGHT = 250;

    /**
     * With SQUARE_AD_HEIGHT this gives a 300 by 250 square.
     */
    public static final int SQUARE_AD_WIDTH = 300;




    /**
     * animation duration in ms
     */
    public static final int ANIMATION_TIME = 500;

    /**
     * Carousel parameters
     */
    public static final float DIFFERENCE_IN_SCALE = 0.3f;

    public static final int CAROUSEL_ADS_NUMBER = 5;

    public static final int WS_DELAY = 5000;

    /**
     * Utility Variables
     */
    public static final String DP = "dp";
    public static final String SERVER_KEY = "server";
    public static final String MODIFY_KEY = "modify";
    public static final String VIDEO_ID_KEY = "video_id";
    public static final String HTTPS = "https://";
    public static final int MAX_RUNNING_FACTORY = 2;
    public static final int SIZE_NATIVE_HEIGHT = 200;

    /**
     * Semicolon-terminated key=value pairs.
     */
    public static final String MNGADS_KEYWORD = "target=mngadsdemo;version=v2.1;";
     /**
      * Starts with a dot, so a host prefix goes in front of it.
      */
     public static final String CUSTOM_IMAGE_URI = ".greetings.example/preview/";

    public static final int BANNER_50_HEIGHT = 50;

    public static final int BANNER_90_HEIGHT = 90;


    /**
     * Not final, yet the placement ids below are computed from it once, when the class
     * initializes. Changing it later leaves them unchanged, so for example BANNER_PLACEMENT_ID
     * stays "/YOUR_APP_ID/banner".
     */
    public static String YOUR_APP_ID = "YOUR_APP_ID";
    public static String YOUR_APP_ID_TABLET = "YOUR_APP_ID";

    /**
     *  Placement ids, built from the app id above
     */
    final public static String BANNER_PLACEMENT_ID = "/" + YOUR_APP_ID + "/banner";
    final public static String SQUARE_PLACEMENT_ID = "/" + YOUR_APP_ID + "/square";
    final public static String NATIVE_PLACEMENT_ID = "/" + YOUR_APP_ID + "/nativead";
    final public static String DEFAULT_INTERSTITIAL_PLACEMENT_ID = "/" + YOUR_APP_ID + "/interstitial";
    final public static String OVERLAY_INTERSTITIAL_PLACEMENT_ID = "/" + YOUR_APP_ID + "/interstitialOverlay";

}
