/*
 * Lets the user take a photo with the camera or pick one from the gallery, scales it to a 130 by
 * 80 stamp, and hands it to StampActivitySendSMS. The current date and the town and postcode from
 * Consts go with it. A camera capture is written to the file URI kept in mImageCaptureUri between
 * startActivityForResult and onActivityResult; a gallery pick comes back as the result's data URI.
 * A bitmap left in the static timbreListDrawable is consumed the same way on creation and then
 * cleared. Location updates delivered to this listener are reverse-geocoded in printLocation,
 * shown as toasts and stored in fields.
 */
package pelvitia.torrolix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectPhotomms extends BaseActivity implements
		android.location.LocationListener {
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	String result = "";
	/**
	 * Kept between the camera request and onActivityResult, which reads the captured photo back
	 * from this URI.
	 */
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

		Button photoFromCamera = (Button) findViewById(R.id.photoFromCamera);
		Button photoFromAlbum = (Button) findViewById(R.id.photoFromAlbum);
		Button backToEnv = (Button) findViewById(R.id.backToEnvois4);
		UUIDdetails = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		UUIDdetails.getString("PREFS_DEVICE_ID", "");

		// -------------- Get latitude longitude ----------------
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// reciver timbre values
		if (timbreListDrawable != null) {
			CreatePostcard(timbreListDrawable);
			// Clearing it stops a later recreation from sending the same stamp again.
			timbreListDrawable = null;
		}

		cardName = Consts.Card_Name;
		cardID = Consts.Card_ID;
		price = Consts.Card_Price;

		// ..............Take photo button onclick................//

		photoFromCamera
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File file;
						try {
							// The current time in milliseconds gives each capture a fresh name in
							// the external storage root.
							file = new File(Environment.getExternalStorageDirectory(),"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
						}catch (Exception e){
							file = null;
						}
						mImageCaptureUri = Uri.fromFile(file);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT asks the camera app to write the full photo to this URI
						// rather than return it in the result.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						startActivityForResult(intent, PICK_FROM_CAMERA);

					}
				});

		// ..............Choose photo from your galary onclick................//

		photoFromAlbum
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();

						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						FlurryAgent.onPageView();
						startActivityForResult(Intent.createChooser(intent, "Complete action using"),
								PICK_FROM_FILE);
					}
				});

		// ..............Home nd info button onclick................//

		Button home = (Button) findViewById(R.id.home_5);
		Button info = (Button) findViewById(R.id.info_5);

		home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.onPageView();
				Intent i = new Intent(SelectPhotomms.this,Main.class);
				startActivity(i);
				finish();
			}
		});


		info.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.onPageView();
				Intent i = new Intent(SelectPhotomms.this, HelpPage.class);
				startActivity(i);
			}
		});

	}

	/**
	 * The photo taken with the camera, written to mImageCaptureUri, or the one picked from the
	 * gallery, returned as the result's data, becomes the stamp.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful camera or gallery results are read; cancelled results and other request
		// codes are ignored.
		if (resultCode == RESULT_OK && (requestCode == PICK_FROM_CAMERA || requestCode == PICK_FROM_FILE)) {
			// The source URI depends on the request: the result's data for a gallery pick, the
			// stored capture URI for the camera. Try-with-resources closes the stream once
			// decoding ends.
			try (InputStream photo = getContentResolver().openInputStream(
					requestCode == PICK_FROM_FILE ? data.getData() : mImageCaptureUri)) {
				CreatePostcard(BitmapFactory.decodeStream(photo));
			} catch (IOException e) {
				// A stream that fails to open or close is only logged, and no stamp is made.
				e.printStackTrace();
			}
		}
	}

	public void onLocationChanged(Location location) {
		printLocation(location);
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
	private void printLocation(Location location) {
		// Null locations are skipped. Otherwise the raw coordinates go to Lat and Lon and show as
		// two toasts.
		if (location != null) {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

			Lat= location.getLatitude();
			Lon =location.getLongitude();
			List<Address> address;
			try {
				// Only the best match is requested; the call can throw IOException, for example
				// when the geocoding service can't be reached.
				address = geocoder.getFromLocation(Lat, Lon, 1);

				Toast.makeText(this, "Latitude is" + Lat,Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "Longitude is" + Lon,Toast.LENGTH_SHORT).show();
				// With a match, its coordinates overwrite latforloc and lonforloc, and
				// locationtext is rebuilt from Consts, not from the address.
				if(address.size()>0){
					latforloc = address.get(0).getLatitude();
					lonforloc = address.get(0).getLongitude();
					locationtext=Consts.Ville+"\n"+Consts.Code_Postal;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same scaling as SelectPhoto: each axis is scaled on its own, so a 520 by 160 photo gets
	 * factors 0.25 and 0.5 and becomes 130 by 80.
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

		locationtext=Consts.Ville+"\n"+Consts.Code_Postal;
		// Unlike SelectPhoto, the stamp goes to StampActivitySendSMS, with the same "location",
		// "date" and "stamp" extras.
		i = new Intent(this,StampActivitySendSMS.class);
		i.putExtra("location",locationtext);
		i.putExtra("date", dateText);
		i.putExtra("stamp", resizedBitmap);
		startActivity(i);


	}
}
