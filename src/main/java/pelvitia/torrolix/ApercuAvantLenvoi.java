/*
 * Shows a preview of the chosen card with the typed message, and sends the card to every recipient
 * once an in-app purchase succeeds. onCreate reads the sender from the local database, the
 * message, date and confirm flag from default preferences, and the card from MyPreferences. The
 * send button opens a paid-card confirmation that starts BillingClientHelper. A successful
 * purchase returns through onSuccessPurchase, which runs the send task off the main thread.
 * sendMessage posts the sender, card and DestinataireActivity.listeDestinataires as a form and
 * stores one history row per id the server returns; a non-null result opens ConfirmationActivity,
 * a null one shows a retry toast.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import torrolix.market.billing.util.BillingClientHelper;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerCountry;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Historique;

public class ApercuAvantLenvoi extends BaseActivity implements BillingClientHelper.BillingClientHelperListener {

    SharedPreferences details;
    double price = 0.0;
    /**
     * Short and Code start empty so that, when the sender's country is not found, the phone
     * normalization in sendMessage leaves the number unchanged: startsWith("") is true but
     * replace("", "") changes nothing, and no prefix is added.
     */
    private String todayDate, Short = "", Code = "";
    private DABManagerExpediteur dabManagerExpediteur;
    private DABManagerCountry dabManagerCountry;
    private DABManagerHistorique dabManagerHistorique;
    /**
     * If this box is checked when the card is sent, sendMessage saves pub 1 for the sender and
     * sends 1 as tipAccept.
     */
    private CheckBox tipsCheck;
    private BillingClientHelper mHelper;
    private PurchaseDatabase mPurchaseDatabase;
    String TAG = "Greetings";
    String videoStr, timbre;
    int cardID;
    VideoView videos;
    private String prefixName, senderFirstName, myName, myPhone, myEmail, myPays, message, uuid;
    /**
     * tipAccept comes from the sender's pub value. confirmReceive comes from the "Confirm"
     * preference, defaults to 0 and is sent in every recipient entry.
     */
    private int tipAccept, confirmReceive;
    Button sendButton;
    private Expediteur expediteur;
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private String cardName;
    ImageView cardImage;

    /**
     * Escapes a value so it can sit inside a double-quoted string in the bracketed arrays that
     * sendMessage builds, e.g. a"b\c becomes a\"b\\c.
     */
    public String verifyString(String s) {
        if (s.contains("\\")) {
            // The regex \\ matches one backslash and the replacement \\\\ writes two. Backslashes
            // are doubled before quotes are escaped, so the backslashes added in front of quotes
            // are not doubled again.
            s = s.replaceAll("\\\\", "\\\\\\\\");
        }
        if (s.contains("\"")) {
            s = s.replace("\"", "\\\"");

        }

        return s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_7);
        dabManagerExpediteur = new DABManagerExpediteur(ApercuAvantLenvoi.this);
        dabManagerHistorique = new DABManagerHistorique(ApercuAvantLenvoi.this);

        // The database is opened only around the single read; the sender object is kept for the
        // whole activity and is written back in sendMessage.
        dabManagerExpediteur.open();
        expediteur = dabManagerExpediteur.getExpediteur();
        dabManagerExpediteur.close();
        mPurchaseDatabase = new PurchaseDatabase(this);
        mHelper = new BillingClientHelper(ApercuAvantLenvoi.this, this);

        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A stored uid takes priority; otherwise the device's ANDROID_ID is used as the uuid sent
        // with the sender.
        if (SharedPreference.getInstance(this).getUid() != null) {
            uuid = SharedPreference.getInstance(this).getUid();
        } else {
            uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only the copy sent to the server is escaped; the preview below shows the raw preference
        // value.
        message = verifyString(details.getString("Message", ""));

        System.out.println("UUiD" + uuid);
        confirmReceive = details.getInt("Confirm", 0);

        prefixName = verifyString(expediteur.getCivilite());
        senderFirstName = verifyString(expediteur.getPrenom());
        myName = verifyString(expediteur.getNom());
        myPhone = verifyString(expediteur.getTelephone());
        myEmail = verifyString(expediteur.getEmail());

        dabManagerCountry = new DABManagerCountry(ApercuAvantLenvoi.this);
        dabManagerCountry.open();
        // Short and Code are set only when the sender has a country and it is found in the country
        // table.
        if (expediteur.getPays() != null && dabManagerCountry.getCountry(expediteur.getPays()) != null) {
            Short = dabManagerCountry.getCountry(expediteur.getPays()).getShort();
            Code = dabManagerCountry.getCountry(expediteur.getPays()).getCode();
        }
        dabManagerCountry.close();

        tipsCheck = (CheckBox) findViewById(R.id.TipsCheckbox);
        tipAccept = expediteur.getPub();
        if (expediteur.getPays() != null) {
            myPays = expediteur.getPays();
        }

        // A sender who already has pub 1 does not see the box again; everyone else sees it checked
        // by default.
        if (String.valueOf(tipAccept).equals("1")) {
            tipsCheck.setVisibility(View.GONE);
        } else {
            tipsCheck.setChecked(true);
        }
        // sendMessage reads this as day in characters 0-1, month in 3-4 and year in 6-9, so it
        // must be at least ten characters in that layout.
        todayDate = details.getString("date", "");

        Button Home = (Button) findViewById(R.id.home_themePage);
        Home.setOnClickListener(v -> {
            FlurryAgent.onPageView();
            startActivity(new Intent(ApercuAvantLenvoi.this, Main.class));
            finish();
            overridePendingTransition(0, 0);
        });

        Button back = (Button) findViewById(R.id.back);
        // Setting back makes BaseActivity.onStop mark the app as resumed instead of paused while
        // this screen closes.
        back.setOnClickListener(v -> {
            setBack(true);

            finish();
            overridePendingTransition(0, 0);

        });

        cardName = MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
        cardID = MyPreferences.getInstance(getApplicationContext()).getCarte().getID();
        price = MyPreferences.getInstance(getApplicationContext()).getCarte().getPrice();
        // Without a stamp chosen in Consts, the default "timbre_cc" is sent in the card data.
        if (Consts.Card_Timbre == null) {
            timbre = "timbre_cc";
        } else
            timbre = Consts.Card_Timbre;
        cardImage = (ImageView) findViewById(R.id.overviewImage);
        videos = (VideoView) findViewById(R.id.overviewVideo);

        sendButton = (Button) findViewById(R.id.Envoyer);

        Button playButton = (Button) findViewById(R.id.overview_playbutton);

        TextView tv = (TextView) findViewById(R.id.innerOverviewText);
        // The preview shows the message as typed, not escaped for the request.
        tv.setText(details.getString("Message", ""));

        // The video and the preview image both come from a folder named after the card id, with
        // the id also used as the file name.
        videoStr = "https://video.greetings.example/iphone/images/cartes/" + cardID + "/" + cardID + ".mp4";

        Glide.with(getApplicationContext()).load(Uri.parse("https://video.greetings.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png")).into(cardImage);

        playButton.setOnClickListener(v -> {
            FlurryAgent.onPageView();
            Intent intent = new Intent(ApercuAvantLenvoi.this, Media.class);
            intent.putExtra("video", videoStr);
            startActivity(intent);
        });

        // Only a card with a price above zero opens the confirmation; choosing Oui starts billing,
        // and the card is sent only when the purchase callback reports success.
        sendButton.setOnClickListener(v -> {

            try {
                if (price > 0.00) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Voulez vous envoyer cette carte payante?").setCancelable(false).setPositiveButton("Oui", (dialog, id) -> {
                        // A single fixed product id is bought for every paid card, whatever the
                        // card's price.
                        String product = "cartepremium2";
                        mHelper.startConnection(product);
                    }).setNegativeButton("Non", (dialog, id) -> dialog.cancel());

                    AlertDialog alert = builder.create();
                    alert.setTitle("Carte Payante");
                    alert.setIcon(R.drawable.warning);

                    alert.show();
                }
            } catch (IllegalStateException e) {
                Log.d(TAG, "onClick: " + e.getMessage());
            }

        });

    }

    /**
     * Builds a non-cancelable warning dialog whose "learn more" button opens the localized help
     * URL in a browser; OK just closes it.
     */
    private Dialog createDialog(int titleId, int messageId) {
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false).setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.learn_more, (dialog, id) -> startActivity(new Intent(Intent.ACTION_VIEW, helpUri)));

        return builder.create();
    }

    /**
     * Fills the %lang% and %region% placeholders from the default locale in lower case, e.g. a
     * French-France locale turns %lang%/%region% into fr/fr. A URL without placeholders is
     * returned as given.
     */
    private String replaceLanguageAndRegion(String url) {

        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase());
            url = url.replace("%region%", locale.getCountry().toLowerCase());
        }

        return url;
    }

    /**
     * Maps the two dialog ids to their title and message strings; any other id gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case (DIALOG_CANNOT_CONNECT_ID):
                return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
            case (DIALOG_BILLING_NOT_SUPPORTED_ID):
                return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
            default:
                return null;
        }
    }

    private void prependLogEntry(CharSequence cs) {
        SpannableStringBuilder contents = new SpannableStringBuilder(cs);
        contents.append('\n');
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPurchaseDatabase.close();
    }

    /**
     * Runs sendMessage on a background thread, because it does network and database work, then
     * acts on its result on the main thread.
     */
    private class send extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(String... urls) {

            return sendMessage();
        }

        protected void onProgressUpdate(Void... progress) {

        }

        protected void onPostExecute(String result) {
            // A card the server did not take keeps the user here, told so, to try again.
            if (result == null) {
                Toast.makeText(ApercuAvantLenvoi.this, "L'envoi de la carte a échoué, veuillez réessayer", Toast.LENGTH_LONG).show();
                return;
            }

            Intent i = new Intent(ApercuAvantLenvoi.this, ConfirmationActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Sends the card and records history. It returns the server's comma-separated ids on success;
     * it returns null when the server answer does not start with "[1" or any step throws.
     */
    private String sendMessage() {

        // The sender row is updated before the request, so pub stays 1 even if the send then
        // fails.
        if (tipsCheck.isChecked()) {

            expediteur.setPub(1);
            tipAccept = 1;
            dabManagerExpediteur.open();
            dabManagerExpediteur.updateExpediteur(expediteur.getId(), expediteur);
            dabManagerExpediteur.close();

        }

        try {
            HttpClient httpclient = HttpClientBuilder.create().build();
            String ENCODING = HTTP.UTF_8;

            HttpPost httppost = new HttpPost("https://envoi1.greetings.example/hz/mobile/sending.php");

            StringBuilder strBuilder = new StringBuilder();

            // Reorders the stored day/month/year date into year-month-day, e.g. characters
            // "dd/MM/yyyy" become "yyyy-MM-dd"; a shorter string throws and ends in the null
            // result.
            String day = todayDate.substring(0, 2);
            String month = todayDate.substring(3, 5);
            String endDate = todayDate.substring(6, 10) + "-" + month + "-" + day;
            System.out.println("todayDate  2 " + todayDate);


            // Recipients come from a static list on DestinataireActivity, so it must still hold
            // them when the purchase returns.
            int recipientCount = DestinataireActivity.listeDestinataires.size();
            String temphone = myPhone;
            // Removes the country code in its "+" or "00" form, then puts Short in front if it is
            // missing. For example, with Code "+33" and Short "0", "0033612345" becomes "612345"
            // and then "0612345".
            if (temphone.startsWith(Code)) {
                temphone = temphone.replace(Code, "");
            } else if (temphone.startsWith(Code.replace("+", "00"))) {
                temphone = temphone.replace(Code.replace("+", "00"), "");
            }
            if (!temphone.startsWith(Short)) {
                temphone = Short + temphone;
            }

            // Each field's value is URL-encoded as a form expects.
            strBuilder.append("expediteur=" + URLEncoder.encode("[\"" + prefixName + "\",\"" + myName + "\",\"" + senderFirstName + "\",\"" + myEmail + "\"," + tipAccept + ",\"" + temphone + "\",\"" + uuid + "\",\"" + myPays + "\"]", ENCODING) + "&donnees=" + URLEncoder.encode("[" + cardID + ",\"" + timbre + "\",\"" + message + "\\n\",\"" + endDate + "\",\"\"]", ENCODING) + "&origine=" + URLEncoder.encode("[\"android\"]", ENCODING) + "&destinataire=");
            // The recipient array is built apart and encoded as a whole at the end, because its
            // entries are joined with commas in the loop.
            StringBuilder destinataires = new StringBuilder("[");

            for (int i = 0; i < recipientCount; i++) {
                String destinatairefirstName = verifyString(DestinataireActivity.listeDestinataires.get(i).getPrenom());

                String destinataireEmail = verifyString(DestinataireActivity.listeDestinataires.get(i).getEmail());
                String destinataireTel = verifyString(DestinataireActivity.listeDestinataires.get(i).getPhone());

                // The country table is opened and closed for each recipient; both lookups use the
                // recipient's own country to normalize that recipient's phone the same way as the
                // sender's.
                dabManagerCountry.open();
                String destinataireShort = dabManagerCountry.getCountry(DestinataireActivity.listeDestinataires.get(i).getPays()).getShort();
                String destinataireCode = dabManagerCountry.getCountry(DestinataireActivity.listeDestinataires.get(i).getPays()).getCode();
                dabManagerCountry.close();
                if (destinataireTel.startsWith(destinataireCode)) {
                    destinataireTel = destinataireTel.replace(destinataireCode, "");

                } else if (destinataireTel.startsWith(destinataireCode.replace("+", "00"))) {
                    destinataireTel = destinataireTel.replace(destinataireCode.replace("+", "00"), "");
                }
                Log.e("telephone_code", "" + destinataireTel);

                if (!destinataireTel.startsWith(destinataireShort)) {
                    destinataireTel = destinataireShort + destinataireTel;
                }
                destinataires.append("[\"" + destinatairefirstName + "\",\"" + destinataireEmail + "\",\"" + destinataireTel + "\",\"" + confirmReceive + "\",\"" + DestinataireActivity.listeDestinataires.get(i).getPays() + "\"],");
            }

            // Drops the comma left after the last entry, so the array ends as [...],[...] before
            // the closing bracket.
            destinataires.deleteCharAt(destinataires.length() - 1);

            destinataires.append("]");
            strBuilder.append(URLEncoder.encode(destinataires.toString(), ENCODING));

            StringEntity se = new StringEntity(strBuilder.toString(), ENCODING);
            se.setContentEncoding(ENCODING);

            httppost.setEntity(se);
            // The body is already form-encoded text, so it is sent as URL-encoded form data.
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");
            HttpResponse response = httpclient.execute(httppost);

            String resp = EntityUtils.toString(response.getEntity());

            // Only the first two characters decide success; a response shorter than two characters
            // throws and gives the null result.
            String status = resp.substring(0, 2);

            // The send time is kept in the history in day, short month name, year and time form,
            // lowercased when stored.
            SimpleDateFormat form = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            Date currentTime = new Date(System.currentTimeMillis());
            String time = form.format(currentTime);

            if (status.equals("[1")) {

                Historique historique;
                dabManagerHistorique.open();
                // Removes the leading four characters and the trailing three, then all quotes: a
                // response [1,["a","b"]] leaves a,b, and [1,["a"]] leaves a.
                resp = resp.substring(4);
                resp = resp.substring(0, resp.length() - 3);
                resp = resp.replaceAll("\"", "");


                // Ids are matched to recipients by position, so the server's order must follow the
                // order of listeDestinataires.
                if (resp.contains(",")) {
                    String[] ids = resp.split(",");
                    // Only the recipients the server gave an id to get a row.
                    for (int i = 0; i < recipientCount && i < ids.length; i++) {
                        historique = new Historique(cardID, time.toLowerCase(), cardName, expediteur.getEmail(), DestinataireActivity.listeDestinataires.get(i).getEmail(), 1, ids[i], 0);
                        dabManagerHistorique.insertHistorique(historique);
                    }
                } else {
                    // A single id is recorded against the first recipient only.
                    historique = new Historique(cardID, time.toLowerCase(), cardName, expediteur.getEmail(), DestinataireActivity.listeDestinataires.get(0).getEmail(), 1, resp, 0);
                    dabManagerHistorique.insertHistorique(historique);
                }

                dabManagerHistorique.close();
                return resp;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not sent: the request failed or the server refused the card.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccessPurchase() {
        // The purchase callback is the only place that starts the send task.
        new send().execute();
    }

    @Override
    public void onCancelPurchase() {

    }

    @Override
    public void onFailPurchase() {

    }


}
