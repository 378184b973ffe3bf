package pelvitia.torrolix;

/**
 * Static state of the card being sent, shared by the screens of the sending flows.
 */
public class Consts {

    /**
     * Name of the uploaded stamp, without extension; null while no stamp was made.
     */
    public static String Card_Timbre;
    public static String Card_Name;
    public static int Card_ID;
    public static double Card_Price;
    public static String Card_Date;
    /**
     * City and postal code printed on the stamp, one per line. Empty until they are known.
     */
    public static String Ville = "";
    public static String Code_Postal = "";
    public static CardDetails curCardDetail;
    public static boolean posterSurMonMur = false;
    public static boolean posterSurLeMurDAmis = false;
    public static int countSend = 0;
    public static int expectedSend = 0;
}
