/*
 * Turns a bitmap left in the static field timbreListDrawable into a 130 by 80 stamp. It hands that
 * stamp to StampActivity, together with the current date and the town and postcode from Consts.
 * onCreate consumes the static bitmap and clears it, so the hand-off runs once for each bitmap
 * stored there. Apart from that, the screen wires its home and help buttons; its location
 * callbacks do nothing.
 */
package pelvitia.torrolix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPhoto extends BaseActivity implements
        android.location.LocationListener {
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    String result = "";
    private Uri mImageCaptureUri;
    byte[] b;
    Bitmap factory;
    Bitmap resizedBitmap;
    /**
     * Filled by another screen before this one starts, and read and cleared in onCreate.
     */
    public static Bitmap timbreListDrawable;
    public Intent i;
    ImageView cardImage, imageView;
    TextView cardTitle, locationnew, date;
    String cardName, locationtext;
    int cardID;
    double price;
    SharedPreferences UUIDdetails;
    LinearLayout layout_timbre;
    private LocationManager locationManager;
    private static final String TAG = "LocationDemo";
    private String locationProvider = LocationManager.GPS_PROVIDER;

    private double latforloc = 0;
    private double lonforloc = 0;
    private double Lat, Lon;
    private static final String[] S = { "Out of Service", "Temporairement indisponible", "Disponible" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectphoto);
        // ..............Buttons................//

        Button backToEnv = (Button) findViewById(R.id.backToEnvois4);

        UUIDdetails = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        UUIDdetails.getString("PREFS_DEVICE_ID", "");

        // -------------- Get latitude longitude ----------------
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // reciver timbre values
        if (timbreListDrawable != null) {
            // Clearing it after use stops a later recreation of this activity from sending the
            // same stamp again.
            CreatePostcard(timbreListDrawable);
            timbreListDrawable = null;
        }

        // Card details are read from static fields in Consts, not from MyPreferences.
        cardName = Consts.Card_Name;
        cardID = Consts.Card_ID;
        price = Consts.Card_Price;

        // ..............Home nd info button onclick................//

        Button home = (Button) findViewById(R.id.home_5);
        Button info = (Button) findViewById(R.id.info_5);

        home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent i = new Intent(SelectPhoto.this,Main.class);
                startActivity(i);
                // Going home finishes this screen so it isn't left on the back stack.
                finish();
            }
        });


        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent i = new Intent(SelectPhoto.this, HelpPage.class);
                startActivity(i);
            }
        });

    }

    public void onLocationChanged(Location location) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {

    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void printProvider(String provider) {
        locationManager.getProvider(provider);
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept. A 260 by 240 bitmap gets
     * factors 0.5 and 1/3, and comes out 130 by 80.
     */
    void CreatePostcard(Bitmap timbreitem) {
        int width = timbreitem.getWidth();
        int height = timbreitem.getHeight();
        int newWidth = 130;
        int newHeight = 80;

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        resizedBitmap = Bitmap.createBitmap(timbreitem, 0, 0, width, height,
                matrix, true);

        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 50,
                bytearrayoutputstream);

        Date date=new Date();
        // Day, month and four-digit year separated by slashes, in the device's default time zone.
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
        String dateText = df2.format(date);

        // Town and postcode go on two lines of the stamp text.
        locationtext=Consts.Ville+"\n"+Consts.Code_Postal;
        i = new Intent(this,StampActivity.class);
        i.putExtra("location",locationtext);
        i.putExtra("date", dateText);
        // The scaled bitmap travels as a Parcelable extra under "stamp", next to the "location"
        // and "date" strings.
        i.putExtra("stamp", resizedBitmap);
        startActivity(i);


    }
}
