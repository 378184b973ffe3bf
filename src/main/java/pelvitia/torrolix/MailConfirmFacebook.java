/*
 * Confirmation screen after a Facebook post. The title and recipient names come from the friends
 * selected in ListviewCheckboxActivity.models, and the thumbnail depends on the card type stored
 * in MyPreferences. Type 2 cards load a preview image from a host named by the card's custom
 * server id; any other type loads the catalog image for Consts.Card_ID. The welcome button clears
 * the friend list and starts Main directly, while the home button goes through
 * traitementDesDonnees and leaves the list as it is.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import pelvitia.torrolix.constantes.MyPreferences;

public class MailConfirmFacebook extends BaseActivity {
    int cardID;
    int cardType;
    SharedPreferences details;
    private Chargement_activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailing_confirmation_facebook);

        activity = new Chargement_activity();


        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TextView title = (TextView) findViewById(R.id.title_confirm);
        cardType = MyPreferences.getInstance(getApplicationContext()).getCarte().getType();
        // The type comes from the stored card, but the id used for catalog images comes from
        // Consts.Card_ID.
        cardID = Consts.Card_ID;

        final Button backButton = (Button) findViewById(R.id.back);

        backButton.setOnClickListener(v -> {
                setBack(true);
                finish();
                overridePendingTransition(0, 0);
        });

        TextView receiverList = (TextView) findViewById(R.id.receiverList);
        int nbrDestinataires = ListviewCheckboxActivity.models.size();
        // With at least one selected friend, the title names recipients and lists them one per
        // line; with none, a title without recipients is shown and the list stays empty.
        if (nbrDestinataires > 0) {
            title.setText(getString(R.string.votre_carte_post_a));
            for (int i = 0; i < nbrDestinataires; i++) {
                // Concatenating with "" makes a null name appear as the text null instead of
                // throwing.
                String newLine = "" + ListviewCheckboxActivity.models.get(i).getName() + "\n";
                receiverList.append(newLine);
            }
        } else title.setText(getString(R.string.votre_carte_post));

        ImageView cardThumbnail = (ImageView) findViewById(R.id.cardThumbnailIMage);
        String customCardServerId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardServerId();
        String customCardVideoId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardVideoId();

        // For type 2, the host is the custom server id placed before the service domain, and the
        // file is the custom video id with a .jpg extension.
        Glide.with(getApplicationContext())
                .load(Uri.parse((cardType == 2) ? ("https://" + customCardServerId + ".cards.example/preview/" + customCardVideoId + ".jpg") : ("https://video.cards.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png")))
                .into(cardThumbnail);

        // This load replaces the one above, so it is made only for the cards that show the catalog
        // image.
        if (cardType != 2) {
            Glide.with(getApplicationContext())
                    .load(Uri.parse("https://video.cards.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png"))
                    .into(cardThumbnail);
        }

        Button welcomeButton = (Button) findViewById(R.id.welcomeButton);
        welcomeButton.setOnClickListener(v -> {
                ListviewCheckboxActivity.models.clear();
                FlurryAgent.onPageView();

                // Inside the lambda, this is the enclosing activity, so the Intent is built from
                // this screen's context.
                startActivity(new Intent(this, Main.class));
                finish();

        });

        Button acceuilButton = (Button) findViewById(R.id.home_themePage);
        acceuilButton.setOnClickListener(v -> {
                FlurryAgent.onPageView();

                // Unlike welcome, this path does not clear models, so the selected friends stay in
                // the shared list.
                activity.traitementDesDonnees(this, Main.class);
                finish();
        });
    }
}
