/*
 * Shows the confirmation screen after a card is mailed: it lists the addresses from EnvoisMail2's
 * static recipient list, loads a thumbnail of the stored card with Glide and wires three buttons.
 * Back finishes this screen and the home button opens Main directly. The welcome button first
 * clears both static recipient lists, then goes to Main through Chargement_activity.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import pelvitia.torrolix.constantes.MyPreferences;

public class ConfirmationActivity extends BaseActivity {
    int cardType;
    SharedPreferences details;
    private Chargement_activity activity;
    int cardID;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailing_confirmation);
        activity = new Chargement_activity();
        details = PreferenceManager.getDefaultSharedPreferences(this
                .getApplicationContext());
        // The stored card is read here and again below for the thumbnail; its type decides which
        // preview URL is built.
        cardType = MyPreferences.getInstance(this.getApplicationContext()).getCarte()
                .getType();
        cardID = MyPreferences.getInstance(this.getApplicationContext()).getCarte().getID();
        ((Button) findViewById(R.id.back))
                .setOnClickListener(view -> {
                    setBack(true);
                    ConfirmationActivity.this.finish();
                    ConfirmationActivity.this.overridePendingTransition(0, 0);
                });
        ((Button) findViewById(R.id.home_themePage))
                .setOnClickListener(view -> {
                    FlurryAgent.onPageView();
                    final Intent intent = new Intent(
                            ConfirmationActivity.this, Main.class);
                    startActivity(intent);
                    // Finishing here keeps this screen out of the back stack once Main is shown.
                    finish();
                });
        TextView listDestinataires = (TextView) findViewById(R.id.receiverList);

        int size = EnvoisMail2.listeDestinataires.size();

        // Each address is appended with a trailing newline, so the text ends with an empty line;
        // an empty list appends nothing.
        for (int i = 0; i < size; i++) {
            listDestinataires.append(EnvoisMail2.listeDestinataires.get(i)
                    .getEmail() + "\n");
        }

        ImageView thumb = (ImageView) findViewById(R.id.cardThumbnailIMage);
        String serverId = MyPreferences.getInstance(
                this.getApplicationContext()).getCarte().getCustomCardServerId();
        String videoId = MyPreferences.getInstance(this.getApplicationContext())
                .getCarte().getCustomCardVideoId();

        Uri uri;
        if (cardType == 2)
            uri = Uri.parse("https://" + serverId
                    + ".cards.example/preview/" + videoId + ".jpg");
        else
            uri = Uri.parse("https://video.cards.example/iphone/images/cartes/"
                    + cardID + "/" + cardID + "_main" + ".png");

        Glide.with(this.getApplicationContext())
                .load(uri)
                .into(thumb);
        // Go to main menu
        ((Button) findViewById(R.id.welcomeButton))
                .setOnClickListener(view -> {
                    // Clears the shared recipient lists, then returns to Main through the loading
                    // helper, which adds no transition.
                    DestinataireActivity.listeDestinataires.clear();
                    EnvoisMail2.listeDestinataires.clear();
                    FlurryAgent.onPageView();
                    activity.traitementDesDonnees(ConfirmationActivity.this
                            , Main.class);
                    finish();
                });
    }
}
