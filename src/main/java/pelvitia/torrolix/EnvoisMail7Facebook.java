/*
 * Lets the user preview the selected card and send it as a Facebook post. onCreate reads the
 * stored sender and the card held by MyPreferences, escapes the sender fields with verifyString
 * and wires the buttons. Send runs the send task at once for a free card; a priced card first asks
 * for confirmation and starts billing, and the task runs only from onSuccessPurchase. The task
 * calls sendMessageToFacebook off the main thread, which posts a form body built from the sender
 * and ListviewCheckboxActivity.models, writes history rows and then opens the share dialog. The
 * dialog's outcome reaches its callback through onActivityResult forwarding to the shared
 * callbackManager.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;

import torrolix.market.billing.util.BillingClientHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Historique;

public class EnvoisMail7Facebook extends BaseActivity implements BillingClientHelper.BillingClientHelperListener {

    /**
     * Sender read from the sender table in onCreate, or a new one with empty fields when the table
     * returns null; its pub flag may be changed and written back during sending.
     */
    private Expediteur expediteur;
    ImageView cardImage;
    Button sendButton;
    SharedPreferences details;
    int cardID;
    String videoStr;
    VideoView videos;
    String videoId;
    String serverId;
    /**
     * Card price from preferences; any value above zero routes the send button through the
     * confirmation dialog and billing.
     */
    double price = 0;
    /**
     * A value of 2 selects the custom-card paths built from serverId and videoId for the preview,
     * image, share URL and the extra cvp field; any other value builds them from cardID.
     */
    int cardType;
    /**
     * Sender fields hold values already passed through verifyString so they can sit inside the
     * quoted arrays of the form body; uuid is the stored uid or, when that is null, the device's
     * ANDROID_ID.
     */
    private String myName, senderFirstName, myPhone, myEmail, prefixName, uuid, cardName;
    String timbre;
    private DABManagerHistorique dabManagerHistorique;
    private DABManagerExpediteur dabManagerExpediteur;
    private PurchaseDatabase mPurchaseDatabase;
    private CheckBox tipsCheck;

    /**
     * Created with this activity as listener, so a purchase outcome comes back through
     * onSuccessPurchase, onCancelPurchase or onFailPurchase.
     */
    private BillingClientHelper mHelper;
    /**
     * The same instance is used to register the share callback and to receive forwarded activity
     * results; a new instance in either place would leave the callback silent.
     */
    private CallbackManager callbackManager;

    /**
     * Escapes a value for a quoted string of the arrays in the form body: each backslash is
     * doubled and each double quote gets a backslash. For example, A"B\C becomes A\"B\\C. The
     * body's field values are URL-encoded when it is built. A null argument throws.
     */
    public String verifyString(String entree) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; replaceAll reads a regex and a replacement, which is why each
        // backslash is written four times.
        if (entree.contains("\\")) {
            entree = entree.replaceAll("\\\\", "\\\\\\\\");
        }
        return entree.replace("\"", "\\\"");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is set up before the callback manager is created and before any share dialog is
        // built.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.mail_7_facebook);

        // init bd
        dabManagerExpediteur = new DABManagerExpediteur(this);
        dabManagerHistorique = new DABManagerHistorique(this);
        // The sender database is open only for this read and closed right after;
        // sendMessageToFacebook reopens it for its update.
        dabManagerExpediteur.open();

        expediteur = dabManagerExpediteur.getExpediteur();
        // An empty sender keeps the later calls on expediteur from meeting a null reference.
        if (expediteur == null) {
            expediteur = new Expediteur("", "", "", "", "", 0, "");
        }
        dabManagerExpediteur.close();

        // get carte info
        cardName = MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
        cardID = MyPreferences.getInstance(getApplicationContext()).getCarte().getID();
        price = MyPreferences.getInstance(getApplicationContext()).getCarte().getPrice();

        mPurchaseDatabase = new PurchaseDatabase(this);
        serverId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardServerId();
        videoId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardVideoId();
        cardType = MyPreferences.getInstance(getApplicationContext()).getCarte().getType();

        mHelper = new BillingClientHelper(this, this);

        Button backButton = (Button) findViewById(R.id.back);

        Log.i("Affichage Interstitial", "loaded");
        // Marks the return with setBack(true) and closes without animation, whereas the hardware
        // back key in onKeyDown starts CardDetails explicitly.
        backButton.setOnClickListener(v -> {
            setBack(true);
            finish();
            overridePendingTransition(0, 0);
        });

        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (SharedPreference.getInstance(EnvoisMail7Facebook.this).getUid() != null) {
            uuid = SharedPreference.getInstance(EnvoisMail7Facebook.this).getUid();
        } else {
            uuid = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        System.out.println("facebook   UUiD   ==" + uuid);
        prefixName = verifyString(expediteur.getCivilite());
        senderFirstName = verifyString(expediteur.getPrenom());
        myName = verifyString(expediteur.getNom());
        myPhone = verifyString(expediteur.getTelephone());
        myEmail = verifyString(expediteur.getEmail());

        tipsCheck = (CheckBox) findViewById(R.id.TipsCheckbox);
        // A pub value of 1 is what a checked box writes, so the box is hidden then; hidden and
        // unchecked, it leaves the stored flag unchanged when sending.
        if (String.valueOf(expediteur.getPub()).equals("1")) {
            tipsCheck.setVisibility(View.GONE);
        }

        // Falls back to a fixed stamp name when Consts holds none.
        if (Consts.Card_Timbre == null) {
            timbre = "timbre_cc";

        } else {
            timbre = Consts.Card_Timbre;
        }

        // init view
        cardImage = (ImageView) findViewById(R.id.overviewImage);
        videos = (VideoView) findViewById(R.id.overviewVideo);
        sendButton = (Button) findViewById(R.id.Envoyer);

        final Button videoButton = (Button) findViewById(R.id.overview_playbutton);
        final TextView videoText = (TextView) findViewById(R.id.innerOverviewText);
        videoText.setText("");
        // For example, cardType 2 with videoId v9 gives preview/v9.mp4 on a host named after
        // serverId, while any other type with cardID 42 gives cartes/42/42.mp4 on the fixed video
        // host.
        if (cardType == 2) {
            videoStr = "https://" + serverId + ".torrolix.com/preview/" + videoId + ".mp4";
        } else {
            videoStr = "https://video.torrolix.com/iphone/images/cartes/" + cardID + "/" + cardID + ".mp4";
        }

        ImageDownloader imageDownloader = new ImageDownloader();
        // Same split for the still image: a .jpg beside the custom preview, or the card's
        // _main.png file.
        if (cardType == 2) {
            imageDownloader.download("https://" + serverId + ".torrolix.com/preview/" + videoId + ".jpg", cardImage);
        } else {
            imageDownloader.download("https://video.torrolix.com/iphone/images/cartes/" + cardID + "/" + cardID
                        + "_main.png", cardImage);
        }

        // Playback happens in the Media activity, which receives the URL built above as its video
        // extra.
        videoButton.setOnClickListener(v -> {
            FlurryAgent.onPageView();
            Intent inte = new Intent(EnvoisMail7Facebook.this, Media.class);
            inte.putExtra("video", videoStr);
            startActivity(inte);

        });

        sendButton.setOnClickListener(v -> {
            // Only a positive price needs a purchase; zero sends at once. Yes starts the billing
            // connection with the cartepremium2 id, and sending waits for onSuccessPurchase.
            if (price > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnvoisMail7Facebook.this);
                builder.setMessage("Voulez vous envoyer cette carte payante?")
                            .setCancelable(false)
                            .setPositiveButton("Oui", (dialog, id) -> mHelper.startConnection("cartepremium2"))
                            .setNegativeButton("Non", (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.setTitle("Title");
                alert.setIcon(R.drawable.warning);
                alert.show();
            } else {
                new send().execute();
            }
        });

        final Button toHome = (Button) findViewById(R.id.home_themePage);

        final Button help = (Button) findViewById(R.id.info_7);
        toHome.setOnClickListener(v -> {
            FlurryAgent.onPageView();
            Intent inte = new Intent(EnvoisMail7Facebook.this, Main.class);
            startActivity(inte);
            finish();
        });

        help.setOnClickListener(v -> {
            FlurryAgent.onPageView();
            Intent inte = new Intent(EnvoisMail7Facebook.this, HelpPage.class);
            startActivity(inte);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes to CardDetails with CLEAR_TOP, dropping activities above an existing
        // instance, then finishes this one; the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(EnvoisMail7Facebook.this, CardDetails.class);
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed here to pair with its creation in onCreate, since nothing else in this class
        // closes it.
        mPurchaseDatabase.close();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs on the background thread of the send task. It posts the send record to the server,
     * writes the history rows, and then opens the Facebook share dialog on the main thread. A post
     * that fails or that the server refuses is told to the user and has no share step.
     */
    private void sendMessageToFacebook() {
        // Custom cards share a URL ending in videoId/cvp on one retrieval host; other cards end in
        // cardID on another, so cardID 42 gives retrait_visu/42.
        String video = this.videoId + "/cvp";
        String service = "https://retrait1.torrolix.com/retrait_visu/";
        if (cardType == 2) {
            service = "https://retrait.torrolix.com/retrait_visu/";
        }

        String shareUrl = service + (cardType != 2 ? cardID : video);
        // A checked box stores pub 1 before the body is built, so the sender array below carries 1
        // in its fifth slot.
        if (tipsCheck.isChecked()) {
            expediteur.setPub(1);
            dabManagerExpediteur.open();
            dabManagerExpediteur.updateExpediteur(expediteur.getId(), expediteur);
            dabManagerExpediteur.close();
        }

        HttpClient httpclient;
        try {
            System.out.println("+expediteur.getPub()+" + expediteur.getPub());
            httpclient = HttpClientBuilder.create().build();
            HttpPost post = new HttpPost("https://envoi1.torrolix.com/hz/mobile/facebookPost.php");

            final StringBuilder temp = new StringBuilder();

            // Built for every card but appended only for type 2, after the recipient list.
            String cvpData = "&cvp=" + URLEncoder.encode("[\"" + this.videoId + "\",\"" + this.serverId + "\"]", "UTF-8");
            // The body is form-encoded text with array-like values, each URL-encoded: the sender
            // fields, then ID_carte, then one [id, name, name] entry per selected friend. Each
            // entry is written with a trailing comma.
            if (ListviewCheckboxActivity.models.size() > 0) {
                temp.append("expediteur=" + URLEncoder.encode("[\"" + prefixName + "\",\"" + myName
                            + "\",\"" + senderFirstName + "\",\"" + myEmail + "\"," + expediteur.getPub()
                            + ",\"" + myPhone + "\",\"" + uuid + "\"]", "UTF-8") + "&ID_carte=" + cardID + "&destinataire=");
                StringBuilder destinataires = new StringBuilder("[");

                // With friends 7 Ann and 8 Bo the loop gives [["7","Ann","Ann"],["8","Bo","Bo"],
                // and the deletion below drops the final comma before ] closes the list; the size
                // check above ensures the deleted character is a comma and not the opening
                // bracket. Friend ids are not passed through verifyString, only the names.
                for (int i = 0; i < ListviewCheckboxActivity.models.size(); i++) {
                    destinataires.append("[\"" + ListviewCheckboxActivity.models.get(i).getId() + "\",\""
                                + verifyString(ListviewCheckboxActivity.models.get(i).getName()) + "\",\""
                                + verifyString(ListviewCheckboxActivity.models.get(i).getName()) + "\"],");
                }
                destinataires.deleteCharAt(destinataires.length() - 1);

                destinataires.append("]");
                temp.append(URLEncoder.encode(destinataires.toString(), "UTF-8"));
                System.out.println(temp);
            } else {
                // With no friend selected, both send counters in Consts are set to 1 and the
                // recipient list is sent as an empty [] array.
                Consts.countSend = 1;
                Consts.expectedSend = 1;
                temp.append("expediteur=" + URLEncoder.encode("[\"" + prefixName + "\",\"" + myName
                            + "\",\"" + senderFirstName + "\",\"" + myEmail + "\"," + expediteur.getPub()
                            + ",\"" + myPhone + "\",\"" + uuid + "\"]", "UTF-8") + "&ID_carte=" + cardID + "&destinataire=" + URLEncoder.encode("[]", "UTF-8"));

                Bundle params = new Bundle();
                params.putString("attachment", "{\"name\":\"Voir la cybercarte : " + this.cardName
                            + "\",\"href\":\"https://retrait1.torrolix.com/retrait_visu/" + cardID
                            + "\",\"caption\":\"CyberCartes\",\"description\":\"\",\"media\":[{"
                            + "\"type\":\"flash\",\"imgsrc\":"
                            + "\"https://video.torrolix.com/iphone/images/cartes/" + cardID
                            + "/" + cardID + "_main.png\",\"expanded_width\":\"500\",\"width\":"
                            + "\"128\",\"height\":\"96\",\"expanded_height\":\"300\",\"swfsrc\":\""
                            + "https://static.torrolix.com/ccimg/images_cc/" + MyPreferences.getInstance(getApplicationContext())
                            .getCarte().getFileName() + ".swf\"}]}");
                params.putString("action_links", "[{" + "\"text\":\"Devenez fan : TorroLix.com\","
                            + "\"href\":\"https://www.facebook.com/TorroLix\"}]");

            }

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded charset=utf-8"));

            if (cardType == 2) {
                temp.append(cvpData);
            }

            // The entity's UTF-8 charset decides how the body text is turned into bytes; the
            // non-ASCII values are already percent-encoded by URLEncoder.
            StringEntity se = new StringEntity(temp.toString(), "UTF-8");
            se.setContentEncoding("UTF-8");
            post.setEntity(se);
            post.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");

            // Blocking call, which is why this method must run in the background task.
            HttpResponse response = httpclient.execute(post);
            HttpEntity entity = response.getEntity();
            String responseString = EntityUtils.toString(entity);
            // A reply other than [1,...] is a post the server did not take.
            if (!responseString.startsWith("[1")) {
                throw new IOException(responseString);
            }
            // The pattern uses the default locale's month names, and the whole string is
            // lowercased before storage.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            String date = dateFormat.format(new Date(System.currentTimeMillis()));
            dabManagerHistorique.open();
            // One history row per selected friend; with no friends, a single row names the sender
            // as recipient.
            if (ListviewCheckboxActivity.models.size() > 0) {
                for (int i = 0; i < ListviewCheckboxActivity.models.size(); i++) {
                    Historique historique = new Historique(cardID, date.toLowerCase(), cardName, expediteur.getEmail(),
                                ListviewCheckboxActivity.models.get(i).getName(), 1, "Nothing", 0);
                    dabManagerHistorique.insertHistorique(historique);
                }
            } else {
                Historique historique = new Historique(cardID, date.toLowerCase(), cardName, expediteur.getEmail(),
                            expediteur.getNom(), 1, "Nothing", 0);
                dabManagerHistorique.insertHistorique(historique);
            }
            dabManagerHistorique.close();
            FlurryAgent.onPageView();
        } catch (Exception ex) {
            ex.printStackTrace();
            runOnUiThread(() -> Toast.makeText(EnvoisMail7Facebook.this, "L'envoi de la carte a échoué, veuillez réessayer", Toast.LENGTH_LONG).show());
            return;
        }

        // The share dialog is built and shown on the main thread.
        runOnUiThread(() -> {
            ShareDialog shareDialog = new ShareDialog(this);
            // When canShow is false, nothing is shown and the user gets no message, although the
            // server post and history rows are already done.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareUrl))
                        .setContentTitle("Voir la cybercarte : " + this.cardName)
                        .build();
                // Only a successful share moves on to MailConfirmFacebook and closes this screen;
                // cancel only logs, and an error shows its message while this screen stays open.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Intent inte = new Intent(EnvoisMail7Facebook.this, MailConfirmFacebook.class);
                        EnvoisMail7Facebook.this.startActivity(inte);
                        EnvoisMail7Facebook.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("cancel", "");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(EnvoisMail7Facebook.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                shareDialog.show(linkContent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccessPurchase() {
        // Runs the same send task as a free card once a paid card's purchase succeeds.
        new send().execute();
    }

    /**
     * A cancelled purchase sends nothing and leaves the screen as it is.
     */
    @Override
    public void onCancelPurchase() {

    }

    /**
     * A failed purchase likewise sends nothing and shows no message.
     */
    @Override
    public void onFailPurchase() {

    }

    /**
     * Only doInBackground does work; results reach the user through the runOnUiThread calls inside
     * sendMessageToFacebook, not through onPostExecute.
     */
    private class send extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Android does not allow the HTTP call on the main thread, so the whole send,
            // including the database writes, runs here.
            sendMessageToFacebook();
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(final String response) {
        }

    }
}
