/*
 * Shows the composer page for one card in a WebView and, once that page reports a finished video,
 * offers sending it by MMS, email or Facebook. The card and theme come from the intent extras, and
 * the page URL is built from the card ID. On every history update the client reads the server,
 * video_id and modify query parameters into serverId and videoId and shows or hides the send
 * buttons. Back and home ask for confirmation only while both IDs are set. File uploads from the
 * page go through a gallery/camera chooser whose result returns in onActivityResult through
 * mUploadMessage. Facebook login stores a sender in the local database and then opens one of two
 * sending screens.
 */
package pelvitia.torrolix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import pelvitia.torrolix.constantes.DialogUtil;
import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Theme;

public class CardDetailsWebView extends BaseActivity {
    private static final String TAG = CardDetailsWebView.class.getSimpleName();
    private static final int PERMISSION_REQUEST_CODE = 1000;
    private CallbackManager callbackManager;
    private DABManagerExpediteur dabManagerExpediteur;
    /**
     * Pending file-chooser callback from the page, or null when none is waiting. It is answered
     * and cleared in onActivityResult, or answered with null when a new chooser replaces it.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Sender read from the database in onCreate, and replaced by a new record built from the
     * Facebook profile after login.
     */
    private Expediteur expediteur;
    private Carte card;
    private WebView webView;
    /**
     * Stays null when the intent has no extras; setWebViewClient then attaches no client.
     */
    private String redirectUrl;
    private LinearLayout buttonsLayout;
    /**
     * Both serverId and videoId are rewritten from the query string on each history update, so
     * they follow the latest URL. A missing parameter sets its field back to null.
     */
    private String serverId;
    private String videoId;
    private AppCompatButton fbButton, emailButton, smsButton;
    private TextView footerText;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Requested together by verifyStoragePermissions whenever read storage or camera is missing.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    AlertDialog.Builder builder;
    AlertDialog alert;

    /**
     * Request code of the image chooser started by startSelection.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * File the camera app is asked to write into; onActivityResult uses it when the result carries
     * no data URI.
     */
    private File mCameraPhotoPath = null;
    /**
     * Authority passed to FileProvider.getUriForFile; it must match a provider the app declares
     * with this authority.
     */
    final String FILE_PROVIDER = "pelvitia.torrolix.provider";

    /**
     * Becomes true once the granted Facebook permissions include email; it selects which Graph
     * request branch runs.
     */
    private boolean isExist = false;
    /**
     * Set only by the home button; the dialog's positive button reads it to choose between opening
     * Main and just finishing.
     */
    private boolean isHomeClicked = false;
    /**
     * Set by a cancelled login and cleared by a successful one; goToNextPage does nothing while it
     * is true.
     */
    private boolean isCanceled = false;
    /**
     * Overwritten after login with the profile email, or with an empty string when the email
     * permission is absent.
     */
    private String Useremail = "mail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_card_details_web_view);
        TextView titleNameTextView = findViewById(R.id.textCardName);
        TextView cardNameTextView = findViewById(R.id.cardDetailName);
        Button home_button = findViewById(R.id.home_themePage);

        buttonsLayout = findViewById(R.id.buttonsLayout);
        smsButton = findViewById(R.id.smsButton);
        emailButton = findViewById(R.id.emailButton);
        fbButton = findViewById(R.id.fbButton);
        footerText = findViewById(R.id.footerText);

        // The three send buttons must already be found, because setTexts writes their labels.
        setTexts();

        // Both parcelables are expected when extras exist: a missing theme or card here would fail
        // on the name lookups.
        if (getIntent().getExtras() != null) {
            card = getIntent().getExtras().getParcelable("cardDetails");
            Theme theme = getIntent().getExtras().getParcelable("theme");
            titleNameTextView.setText(theme.name);
            cardNameTextView.setText(card.name);
            redirectUrl = "https://video-composer.example/webview/composer.php?id="
                    + card.getID();
        }
        verifyStoragePermissions(this);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Runs after redirectUrl is set, because the client is attached only when the URL is
        // non-null.
        setWebViewClient();
        setWebViewChromeClient();
        webView.loadUrl(redirectUrl);
        // The dialog must exist before back or home can be pressed, since both may call
        // alert.show().
        createDialog();
        manageListeners();
        putExpiditeur();

        Button button = findViewById(R.id.back);
        button.setOnClickListener(v -> onPressedBack());

        home_button.setOnClickListener(v -> onHomeClicked());
        // Creates callbackManager, which onActivityResult forwards every result to.
        registerFacebookCallback();
    }

    /**
     * The flag must be set before the dialog can show, so its positive button opens Main instead
     * of only finishing.
     */
    private void onHomeClicked() {
        isHomeClicked = true;
        if (serverId != null && videoId != null) {
            alert.show();
        } else {
            navigateToMain();
        }
    }

    private void navigateToMain() {
        FlurryAgent.onPageView();
        startActivity(new Intent(this, Main.class));
        finish();
    }

    /**
     * A true status means the profile gave an email and the sender was stored, so
     * EnvoisMail7Facebook opens with CLEAR_TOP. A false status marks the mode as facebook with
     * mail "false", opens EnvoisMail3Facebook and finishes this activity. Both paths publish the
     * card name and ID through Consts first.
     */
    private void goToNextPage(boolean status) {

        if (!isCanceled) {
            if (status) {
                Consts.Card_Name = card.name;
                Consts.Card_ID = card.ID;
                Consts.curCardDetail = new CardDetails();
                Intent intent = new Intent(this, EnvoisMail7Facebook.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Consts.Card_Name = card.name;
                Consts.Card_ID = card.ID;
                Consts.curCardDetail = new CardDetails();
                Intent intent = new Intent(this, EnvoisMail3Facebook.class);
                SharedPreference.getInstance(this).setMail("false");
                SharedPreference.getInstance(this).setMode("facebook");

                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * Opens the database only for the read and closes it right after, so no connection stays open
     * while the activity lives.
     */
    private void putExpiditeur() {
        dabManagerExpediteur = new DABManagerExpediteur(this);
        //opening database connection
        dabManagerExpediteur.open();
        expediteur = dabManagerExpediteur.getExpediteur();
        // closing database connection
        dabManagerExpediteur.close();
    }

    /**
     * Leaves at once when no video exists yet; otherwise the dialog decides, and since
     * isHomeClicked is false here its positive button only finishes.
     */
    private void onPressedBack() {
        setBack(true);
        if (serverId != null && videoId != null) {
            alert.show();
        } else {
            finish();
        }
    }

    /**
     * The login result arrives here only after onActivityResult passes it to callbackManager.
     */
    private void registerFacebookCallback() {
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                isCanceled = false;
                try {

                    // Any exception in this block, such as a missing current token, is caught
                    // below and no sending screen opens.
                    Set<String> permissions = AccessToken.getCurrentAccessToken()
                            .getPermissions();
                    for (String p : permissions) {
                        if (p.equals("email")) {
                            isExist = true;
                            break;
                        }

                    }

                    GraphRequestBatch request;

                    // In this branch getString throws when a field is absent, which leads to the
                    // form screen with nothing stored.
                    if (isExist) {
                        request = new GraphRequestBatch(
                                GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        (object, response) -> {
                                            try {

                                                expediteur = new Expediteur();
                                                expediteur.setEmail(object.getString("email"));
                                                Useremail = object.getString("email");
                                                expediteur.setNom(object.getString("last_name"));
                                                expediteur.setPrenom(object.getString("first_name"));
                                                expediteur.setCivilite(object.getString("gender"));
                                                expediteur.setPays("");
                                                expediteur.setPub(0);
                                                expediteur.setTelephone("");
                                                dabManagerExpediteur.open();
                                                dabManagerExpediteur.insertExpediteur(expediteur);
                                                dabManagerExpediteur.close();


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // No email or no profile: nothing was stored, so
                                                // the sender form asks for the sender instead.
                                                goToNextPage(false);
                                                return;
                                            }


                                            goToNextPage(true);
                                        }
                                )
                        );
                    } else {

                        request = new GraphRequestBatch(
                                GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        (object, response) -> {
                                            try {

                                                // Without the email permission the sender is stored
                                                // with an empty email, and with empty fields for what
                                                // the profile lacks; the sender form asks for them.
                                                expediteur = new Expediteur();
                                                // optString returns an empty string for an absent
                                                // field, so the insert goes ahead with blanks.
                                                Useremail = "";
                                                expediteur.setEmail("");
                                                expediteur.setNom(object.optString("last_name"));
                                                expediteur.setPrenom(object.optString("first_name"));
                                                expediteur.setCivilite(object.optString("gender"));
                                                expediteur.setPays("");
                                                expediteur.setPub(0);
                                                expediteur.setTelephone("");

                                                dabManagerExpediteur.open();
                                                dabManagerExpediteur.insertExpediteur(expediteur);
                                                dabManagerExpediteur.close();


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Runs even when the insert above threw, so the user
                                            // always reaches the sender form in this branch.
                                            goToNextPage(false);
                                        }
                                )
                        );
                    }

                    // Runs the Graph request asynchronously; the chosen lambda then calls
                    // goToNextPage.
                    request.executeAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancel() {
                // Keeps goToNextPage from opening a screen until a later login succeeds.
                isCanceled = true;

            }

            @Override
            public void onError(FacebookException e) {
                Log.i("ex", e.toString());
                // On an authorization failure with a token still present, logging out drops it so
                // the next attempt starts without it.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });
    }


    /**
     * The dialog cannot be dismissed by touching outside it; the negative button closes it and the
     * user stays on the page.
     */
    private void createDialog() {
        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message).setTitle(R.string.alert_title);
        builder.setMessage(R.string.alert_message)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_positive_button, (dialog, id) -> {
                    if (isHomeClicked) {
                        navigateToMain();
                    } else {
                        finish();
                    }
                })
                .setNegativeButton(R.string.alert_negative_button, (dialog, id) -> dialog.cancel());
        alert = builder.create();
        alert.setTitle(R.string.alert_title);
    }

    /**
     * Enlarges part of each label by 1.5 times: the Facebook label from index 11 to its end, the
     * email label from index 10 to its end, and the first 18 characters of the MMS label. The
     * string resources must be at least that long, because setSpan rejects a range beyond the
     * text.
     */
    private void setTexts() {

        final String label = getString(R.string.send_facebook);
        SpannableString fb = new SpannableString(label);
        fb.setSpan(new RelativeSizeSpan(1.5f), 11, label.length(), 0);
        fbButton.setText(fb);

        final String labelMail = getString(R.string.send_email);
        SpannableString mail = new SpannableString(labelMail);
        mail.setSpan(new RelativeSizeSpan(1.5f), 10, labelMail.length(), 0);
        emailButton.setText(mail);

        final String labelMms = getString(R.string.send_mms);
        SpannableString mms = new SpannableString(labelMms);
        mms.setSpan(new RelativeSizeSpan(1.5f), 0, 18, 0);
        smsButton.setText(mms);
        smsButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        smsButton.setPadding(12, 0, 0, 0);
    }

    /**
     * The MMS button sets the premium flag to true, while email and Facebook set it to false. MMS
     * and email also clear both wall-posting flags before opening their screens.
     */
    private void manageListeners() {


        smsButton.setOnClickListener(v -> {
            SharedPreference.getInstance(CardDetailsWebView.this).setIsPremium(true);
            Consts.posterSurMonMur=false;
            Consts.posterSurLeMurDAmis=false;
            FlurryAgent.onPageView();
            startActivity(new Intent(CardDetailsWebView.this, SendMmsMail.class));
        });

        emailButton.setOnClickListener(v -> {

            SharedPreference.getInstance(CardDetailsWebView.this).setIsPremium(false);
            Consts.posterSurMonMur=false;
            Consts.posterSurLeMurDAmis=false;
            FlurryAgent.onPageView();
            startActivity(new Intent(CardDetailsWebView.this, EnvoisMail1.class));
        });

        fbButton.setOnClickListener(v -> {
            SharedPreference.getInstance(CardDetailsWebView.this).setIsPremium(false);
            // Only public_profile is requested; email is present in the granted set only if it was
            // granted separately.
            LoginManager.getInstance().logInWithReadPermissions(CardDetailsWebView.this, Collections.singletonList("public_profile"));
        });

    }

    private boolean hasPermissions(Context context, String... permissions) {

        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context,
                    permission)) {
                return false;
            }
        }

        return true;
    }

    private void setWebViewChromeClient() {

        // Answering a still-pending callback with null closes the page's earlier request as
        // cancelled before the new one replaces it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }

                mUploadMessage = filePathCallback;

                startSelection();
                // Returning true tells the WebView that the app shows the chooser and will answer
                // the callback.
                return true;
            }

        });

    }

    /**
     * Builds a chooser whose main choice is an image picker from any openable source, with a
     * camera capture offered as an extra option. The photo goes to a new file exposed through
     * FileProvider.
     */
    private void startSelection() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {

                Log.e(TAG, "Unable to create Image File", ex);
            }
            if (photoFile != null) {
                mCameraPhotoPath = photoFile;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(CardDetailsWebView.this,
                                FILE_PROVIDER,
                                photoFile));
            } else {
                // If the image file could not be created, the camera option is dropped and the
                // gallery is the only choice.
                takePictureIntent = null;
            }
        }
        Intent gallerySelection = new Intent(Intent.ACTION_GET_CONTENT);
        gallerySelection.addCategory(Intent.CATEGORY_OPENABLE);
        gallerySelection.setType("image/*");
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, gallerySelection);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(Intent.createChooser(chooserIntent, "Select image"), INPUT_FILE_REQUEST_CODE);
    }


    /**
     * Checks read storage and camera only; if either is missing, all three permissions in
     * PERMISSIONS_STORAGE are requested at once.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read storage and camera permissions
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int camerapermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED || camerapermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first goes to the Facebook callbackManager so a login started by fbButton
        // can complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INPUT_FILE_REQUEST_CODE && mUploadMessage != null) {
            // If both are null (the chooser was cancelled and no camera file was made) the page is
            // told that no file was chosen.
            if (data != null || mCameraPhotoPath != null) {
                // Worked cases: a camera shot returns RESULT_OK with no data string, giving one
                // file URI from mCameraPhotoPath. A gallery pick gives one URI parsed from the
                // data string. A result other than RESULT_OK leaves the array empty.
                Uri[] results = new Uri[0];
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getDataString() == null) {
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.fromFile(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                mUploadMessage.onReceiveValue(results);
                mUploadMessage = null;
            } else {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The name carries a timestamp to the second (yyyyMMdd_HHmmss) between "JPEG_" and "_", so two
     * captures within the same second get the same name.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        return new File(storageDir + imageFileName + ".jpg");
    }

    /**
     * A modify parameter hides the buttons whatever else the URL holds. Otherwise, both IDs being
     * present shows them and saves the card with those IDs into preferences. With neither case,
     * visibility stays as it was. Example: "?server=s1&video_id=v9" shows them; adding "&modify=1"
     * hides them.
     */
    private void manageButtonsSelection(String server, String videoId, String modify) {

        if (modify != null) {
            buttonsLayout.setVisibility(View.GONE);
            smsButton.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
            return;
        }
        if (server != null && videoId != null) {
            buttonsLayout.setVisibility(View.VISIBLE);
            smsButton.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            card.setCustomCardServerId(server);
            card.setCustomCardVideoId(videoId);
            MyPreferences.getInstance(getApplicationContext()).setCarte(card);
        }
    }

    private void setWebViewClient() {
        if (redirectUrl != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    // The progress dialog shown in onPageStarted is dismissed either here or in
                    // onReceivedError.
                    DialogUtil.getInstance().dismissProgress();

                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);

                    // getQueryParameter returns null for an absent key, so a URL without these
                    // parameters clears serverId and videoId.
                    Uri uri = Uri.parse(url);
                    serverId = uri.getQueryParameter("server");
                    videoId = uri.getQueryParameter("video_id");
                    String modify = uri.getQueryParameter("modify");
                    manageButtonsSelection(serverId, videoId, modify);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    DialogUtil.getInstance().showProgress(CardDetailsWebView.this);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    DialogUtil.getInstance().dismissProgress();
                }
            });

            webView.loadUrl(redirectUrl);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same confirmation path as the on-screen back button, and returns
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPressedBack();
            return false;
        }
        // Other keys, such as volume, keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

}
