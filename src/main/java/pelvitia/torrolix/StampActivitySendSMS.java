/*
 * Builds a stamp image from a photo plus date and location text, then uploads it. onCreate fills a
 * fixed frame, lays it out by hand and keeps its drawing cache in the bitmap field. A tap on OK
 * redraws that bitmap through the result view and starts send. On a background thread, send wraps
 * the bitmap's PNG bytes in a hand-built multipart POST. On success it stores the uploaded name
 * stem in Consts.Card_Timbre and opens ApercuAvantLenvoi. onCreate must run before onClick, since
 * both write the bitmap field that send reads.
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

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class StampActivitySendSMS extends BaseActivity implements View.OnClickListener {

    private ImageView mImageViewdemo, mImageResult;
    private Button btnOK, btnCancel;
    /**
     * bitmap first holds the frame's drawing cache and is replaced in onClick by the result view's
     * cache; it is the only image send compresses.
     */
    private Bitmap bitmap, finalBitmap;
    /**
     * Filled on each upload; it is the first half of the uploaded file name.
     */
    private String uuid;
    private FrameLayout layout_timbre;
    private TextView locationnew, txtdate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Associating Views
        setContentView(R.layout.dialogstamp);
        layout_timbre = findViewById(R.id.relativelayout);
        locationnew = findViewById(R.id.location);
        mImageViewdemo = findViewById(R.id.photogallery);
        mImageResult = findViewById(R.id.imgresult);
        mImageResult.setVisibility(View.INVISIBLE);
        txtdate = findViewById(R.id.date);
        btnCancel = findViewById(R.id.cancel);
        btnOK = findViewById(R.id.okbutton);
        //Registering listeners
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        Bitmap photo = this.getIntent().getParcelableExtra("stamp");
        // The extras must carry a "date" string; if it is absent, date.contains throws a
        // NullPointerException.
        String date = this.getIntent().getExtras().getString("date");
        if (date.contains("é"))
            date = date.replace("é", "e");

        String locations = this.getIntent().getExtras().getString("location");
        // A missing location becomes a single space, so the length test and setText below still
        // get a string.
        if (locations == null)
            locations = " ";
        locationnew.setText(locations);

        // With 30 characters the text drops to size 8 with no line cap; with 15 it stays at 11 and
        // wraps to at most two lines.
        if (locations.length() > 21) {
            locationnew.setTextSize(8);
        } else {
            locationnew.setTextSize(11);
            locationnew.setMaxLines(2);
        }


        locationnew.setTextColor(Color.BLACK);
        txtdate.setText(date);
        txtdate.setTextSize(11);
        txtdate.setTextColor(Color.BLACK);
        mImageViewdemo.setImageBitmap(photo);

        layout_timbre.setBackgroundColor(Color.TRANSPARENT);
        // The frame is measured and laid out at 315 by 150 by hand, so its drawing cache has
        // bounds to render from before the screen lays it out.
        layout_timbre.measure(315, 150);
        layout_timbre.layout(0, 0, 315, 150);

        layout_timbre.setDrawingCacheEnabled(true);
        // The cache is rendered from the bounds set just above, so this must come after layout.
        bitmap = layout_timbre.getDrawingCache();
    }

    /**
     * PNG is lossless, so the quality argument 100 does not change the output.
     */
    private byte[] getPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    @Override
    public void onClick(View v) {
        if (v == btnOK) {
            // Kept off while the upload runs, so a second tap starts no second upload.
            btnOK.setEnabled(false);
            mImageResult.setBackgroundColor(Color.TRANSPARENT);
            mImageResult.setImageBitmap(bitmap);
            mImageResult.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED and then laying out at 0,0 to 205 by 110 fixes the box
            // the cache is drawn into.
            mImageResult.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec
                            .makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));
            mImageResult.layout(0, 0, 205, 110);
            mImageResult.buildDrawingCache(true);
            bitmap = Bitmap.createBitmap(mImageResult.getDrawingCache());

            new send().execute();

        } else if (v == btnCancel) {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the upload off the main thread. A failed upload, or a reply other than [1,...], is told
     * to the user, who stays on this screen with OK usable again.
     */
    public class send extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {


            HttpClient httpClient;
            HttpPost httpPost;
            httpClient = HttpClientBuilder.create().build();
            httpPost = new HttpPost("https://upload.greetings.example/hz/mobile/upload.php");
            byte[] encodeImage = getPngBytes(bitmap);
            System.out.println("encodeImage=" + encodeImage);
            // The uid stored in shared preferences wins; the device's ANDROID_ID is used only when
            // that uid is null.
            if (SharedPreference.getInstance(StampActivitySendSMS.this).getUid() != null)
                uuid = SharedPreference.getInstance(StampActivitySendSMS.this).getUid();
            else
                uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            // Milliseconds since the epoch; with uuid "abc" and time "123456" the file is named
            // abc_123456.png.
            String time = Long.toString(new Date().getTime());

            // The multipart body is assembled by hand around the PNG bytes
            String MY_BOUNDARY = "---------------------------14737809831466499882746641449";
            String BOUNDARY_PREFIX = "--";
            String NEW_LINE = "\r\n";
            byte[] post_message = null;
            // The header sets the boundary without the leading "--", which each delimiter line
            // adds. The closing line adds "--" after the boundary to end the body.
            String beginningPart = NEW_LINE + BOUNDARY_PREFIX + MY_BOUNDARY + NEW_LINE
                    + "Content-Disposition: form-data; name=\"userfile\"; "
                    + "filename=\"" + uuid + "_" + time + ".png\"" + NEW_LINE
                    + "Content-Type: application/octet-stream"
                    + NEW_LINE + NEW_LINE;
            String endingPart = NEW_LINE + BOUNDARY_PREFIX + MY_BOUNDARY
                    + BOUNDARY_PREFIX
                    + NEW_LINE;
            httpPost.setHeader("Content-Type",
                    "multipart/form-data; boundary=" + MY_BOUNDARY);

            // getBytes uses the platform default charset, so the header bytes follow that
            // encoding.
            byte[] beginningPart_in_bytes = beginningPart.getBytes();
            byte[] endingPart_in_bytes = endingPart.getBytes();
            // With a 200-byte header, a 5000-byte PNG and a 60-byte ending, the array is 5260
            // bytes, and the copies start at 0, 200 and 5200.
            post_message = new byte[beginningPart_in_bytes.length
                    + encodeImage.length + endingPart_in_bytes.length];
            System.arraycopy(beginningPart_in_bytes, 0, post_message, 0,
                    beginningPart_in_bytes.length);
            System.arraycopy(encodeImage, 0, post_message,
                    beginningPart_in_bytes.length, encodeImage.length);
            System.arraycopy(endingPart_in_bytes, 0, post_message,
                    beginningPart_in_bytes.length + encodeImage.length,
                    endingPart_in_bytes.length);
            ByteArrayEntity graphicsFileEntity = new ByteArrayEntity(post_message);


            httpPost.setEntity(graphicsFileEntity);
            System.out.println("///////");
            try {
                // execute blocks this worker thread until the reply arrives. A reply that does not
                // start with "[1" is thrown as an IOException, so it takes the same path as a
                // network failure.
                String result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
                System.out.println("result=" + result);
                if (!result.startsWith("[1")) {
                    throw new IOException(result);
                }
                // This is the uploaded file name without ".png".
                Consts.Card_Timbre = uuid + "_" + time;
                Intent intent = new Intent(StampActivitySendSMS.this, ApercuAvantLenvoi.class);
                FlurryAgent.onPageView();
                startActivity(intent);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                // The toast and the button change touch views, so they are posted to the UI thread
                // from this worker.
                runOnUiThread(() -> {
                    Toast.makeText(StampActivitySendSMS.this, "L'envoi du timbre a échoué, veuillez réessayer", Toast.LENGTH_LONG).show();
                    btnOK.setEnabled(true);
                });
            }

            return null;
        }
    }
}
