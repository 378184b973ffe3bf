/*
 * Screen that composes a postage stamp from an image, a date and a location passed in the Intent,
 * captures it as a bitmap and uploads it as a PNG. onCreate fills the stamp layout and captures it
 * into bitmap. The OK handler redraws that capture at upload size through mImageResult, then an
 * AsyncTask posts it as multipart form data. Only on a reply starting with [1 does it store the
 * file name in Consts.Card_Timbre and move on to EnvoisMail7 with the recipient list.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StampActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout layout_timbre;
    private ImageView mImageViewdemo;
    /**
     * Hidden view used only to redraw the captured stamp at its upload size.
     */
    private ImageView mImageResult;

    private Button btnCancel;
    private Button btnOK;
    private TextView locationnew, txtdate;
    private Bitmap finalBitmap;
    /**
     * Stamp capture: first the 315 by 150 layout from onCreate, then replaced in onClick by the
     * 205 by 110 copy that is uploaded.
     */
    private Bitmap bitmap;
    /**
     * Id put in the upload file name: the stored UID when there is one, otherwise the device's
     * ANDROID_ID.
     */
    private String uuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogstamp);
        layout_timbre = (FrameLayout) findViewById(R.id.relativelayout);
        locationnew = (TextView) findViewById(R.id.location);
        mImageViewdemo = (ImageView) findViewById(R.id.photogallery);
        mImageResult = (ImageView) findViewById(R.id.imgresult);
        // Invisible, though onClick still lays it out and draws it into its cache.
        mImageResult.setVisibility(View.INVISIBLE);

        txtdate = (TextView) findViewById(R.id.date);

        btnCancel = (Button) findViewById(R.id.cancel);
        btnOK = (Button) findViewById(R.id.okbutton);
        btnOK.setOnClickListener(this);

        btnCancel.setOnClickListener(this);


        // The extras stamp, date and location are expected; a missing date makes the contains call
        // throw, while a missing location is replaced below.
        Bitmap imgBitmap = getIntent().getParcelableExtra("stamp");
        String date = getIntent().getExtras().getString("date");

        // Any é in the date is written as a plain e in the stamp text.
        if (date.contains("é")) {

            date = date.replace("é", "e");
        }
        String location = getIntent().getExtras().getString("location");

        // A single space keeps the location non-null, so the length test below stays valid.
        if (location == null)
            location = " ";

        locationnew.setText(location);

        // Locations longer than 21 characters use size 8 text; shorter ones use size 11, limited
        // to two lines.
        if (location.length() > 21) {

            locationnew.setTextSize(8);
        } else {
            locationnew.setTextSize(11);
            locationnew.setMaxLines(2);


        }
        locationnew.setTextColor(Color.BLACK);

        txtdate.setText(date);
        txtdate.setTextSize(11);
        txtdate.setTextColor(Color.BLACK);


        mImageViewdemo.setImageBitmap(imgBitmap);

        layout_timbre.setBackgroundColor(Color.TRANSPARENT);

        // Fixed stamp size in pixels. These plain numbers are passed as measure specs, where small
        // values carry the UNSPECIFIED mode with that size; layout then places the frame at
        // exactly 315 by 150.
        final int measuredWidth = 315;
        final int measuredHeight = 150;

        layout_timbre.measure(measuredWidth, measuredHeight);
        layout_timbre.layout(0, 0, measuredWidth, measuredHeight);
        // The drawing cache must be on before getDrawingCache is called, so that the call renders
        // the laid-out frame into a bitmap.
        layout_timbre.setDrawingCacheEnabled(true);
        bitmap = layout_timbre.getDrawingCache();

    }

    /**
     * Encodes the bitmap as PNG; the quality value 100 is ignored for this lossless format.
     */
    private byte[] getPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }


    @Override
    public void onClick(View v) {

        // OK uploads the stamp; Cancel closes this screen.
        if (v == btnOK) {
            // Kept off while the upload runs, so a second tap starts no second upload.
            btnOK.setEnabled(false);

            mImageResult.setBackgroundColor(Color.TRANSPARENT);

            // The onCreate capture is shown in mImageResult so that it can be redrawn at the
            // upload size.
            mImageResult.setImageBitmap(bitmap);

            mImageResult.setDrawingCacheEnabled(true);

            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Unspecified specs let the view measure at its content size; layout then forces it to
            // 205 by 110 pixels.
            mImageResult.measure(widthSpec, heightSpec);

            mImageResult.layout(0, 0, 205, 110);

            mImageResult.buildDrawingCache(true);

            // The result replaces bitmap, so getPngBytes in the task encodes the 205 by 110 image.
            bitmap = Bitmap.createBitmap(mImageResult.getDrawingCache());


            // Network work runs off the main thread; the UI changes made on failure are posted
            // back with runOnUiThread.
            AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    HttpClient httpClient = HttpClientBuilder.create().build();
                    HttpPost httppost = new HttpPost("https://upload1.greetings.example/hz/mobile/upload.php");
                    byte[] encodeImage = getPngBytes(bitmap);
                    System.out.println("encodeImage=" + encodeImage);
                    // A stored UID is preferred; without one, the device's ANDROID_ID names the
                    // file.
                    if (SharedPreference.getInstance(StampActivity.this).getUid() != null)
                        uuid = SharedPreference.getInstance(StampActivity.this).getUid();
                    else
                        uuid = Settings.Secure.getString(getApplicationContext()
                                .getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Millisecond time makes each upload name distinct. A uid of abc at time 1000
                    // gives abc_1000.png on the server and abc_1000 in Consts.Card_Timbre.
                    Long tsLong = System.currentTimeMillis();
                    String unique_id = tsLong.toString();
                    String attachmentName = uuid + "_" + unique_id + ".png";
                    String attachmentFileName = uuid + "_" + unique_id;
                    String crlf = "\r\n";
                    String boundary = "---------------------------14737809831466499882746641449";
                    String twoHyphens = "--";

                    // The body is built by hand as a single multipart part, so the boundary in
                    // this header must match the one written into start and end.
                    httppost.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // Opening section: a CRLF, two hyphens and the boundary, then part headers
                    // naming the field userfile with the PNG name, then a blank line before the
                    // image bytes.
                    byte[] start = new StringBuilder().append(crlf).append(twoHyphens).append(boundary).append(crlf).append("Content-Disposition: form-data; name=\"userfile\"; filename=\"").append(attachmentName).append("\"").append(crlf).append("Content-Type: application/octet-stream").append(crlf).append(crlf).toString().getBytes();
                    // Closing delimiter: the boundary followed by two hyphens marks the last part.
                    byte[] end = new StringBuilder().append(crlf).append(twoHyphens).append(boundary).append(twoHyphens).append(crlf).toString().getBytes();

                    //construct the body
                    byte[] allarray = new byte[start.length + encodeImage.length + end.length];
                    // The body is start, then the PNG bytes, then end, copied back to back; for a
                    // 5000-byte PNG the array is start.length + 5000 + end.length long.
                    System.arraycopy(start, 0, allarray, 0, start.length);
                    System.arraycopy(encodeImage, 0, allarray, start.length, encodeImage.length);
                    System.arraycopy(end, 0, allarray, start.length + encodeImage.length, end.length);
                    HttpEntity requestBody = new ByteArrayEntity(allarray);
                    httppost.setEntity(requestBody);

                    System.out.println("///////");
                    HttpResponse response = null;

                    try {
                        // Errors are printed here; result then stays null and is handled below.
                        response = httpClient.execute(httppost);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String result = null;
                    if (response != null) {
                        HttpEntity entity = response.getEntity();
                        try {
                            result = EntityUtils.toString(entity);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    System.out.println("result=" + result);
                    // A failed upload, or a reply other than [1,...], keeps the user here, told so,
                    // with OK usable again. The stamp name is kept only once it is uploaded.
                    if (result == null || !result.startsWith("[1")) {
                        runOnUiThread(() -> {
                            Toast.makeText(StampActivity.this, "L'envoi du timbre a échoué, veuillez réessayer", Toast.LENGTH_LONG).show();
                            btnOK.setEnabled(true);
                        });
                        return null;
                    }
                    // Set only after a reply starting with [1; the stored name has no .png suffix.
                    Consts.Card_Timbre = attachmentFileName;

                    Intent intent = new Intent(StampActivity.this, EnvoisMail7.class);
                    // The recipient list is taken from the static list in EnvoisMail2 and passed
                    // on as a parcelable array extra.
                    intent.putParcelableArrayListExtra("DestList", EnvoisMail2.listeDestinataires);
                    FlurryAgent.onPageView();
                    startActivity(intent);
                    // Finishing removes the stamp screen from the back stack once the next screen
                    // has been started.
                    finish();

                    return null;
                }
            };
            mTask.execute();
        } else if (v == btnCancel) {
            finish();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();


    }

}
