/*
 * Confirmation screen after an email send. It lists each recipient address from the shared list
 * EnvoisMail2.listeDestinataires, one per line, and shows the thumbnail of the card whose id is
 * stored in MyPreferences. The welcome button clears that recipient list before handing off to
 * Chargement_activity.traitementDesDonnees toward Main. The home button goes straight to Main and
 * leaves the list as it is.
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

public class MailConfirm extends BaseActivity {
    private Chargement_activity activity;
    int cardID;
    SharedPreferences details;
    private int mTestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailing_confirmation);

        // Used here only to run traitementDesDonnees from the welcome button.
        activity = new Chargement_activity();
        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        cardID = MyPreferences.getInstance(getApplicationContext()).getCarte().getID();

        final Button backButton = (Button) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBack(true);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        //-----------------------------------------------TYPE BOUTONS
        final Button accueil = (Button) findViewById(R.id.home_themePage);

        accueil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();

                Intent interfaceCarte = new Intent(MailConfirm.this, Main.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Main in the
                // task and brings that Main forward, instead of stacking a new one on top.
                interfaceCarte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(interfaceCarte);
                finish();
            }
        });

        TextView receiverList = (TextView) findViewById(R.id.receiverList);
        int nbrDestinataires = EnvoisMail2.listeDestinataires.size();

        // Each address is appended with a line break, so the text ends with one; an empty list
        // leaves the view as the layout defines it.
        for (int i = 0; i < nbrDestinataires; i++) {
            String newLine = EnvoisMail2.listeDestinataires.get(i).getEmail() + "\n";
            receiverList.append(newLine);
        }

        ImageView cardThumbnail = (ImageView) findViewById(R.id.cardThumbnailIMage);

        Glide.with(getApplicationContext())
                .load(Uri.parse("https://video.cards.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png"))
                .into(cardThumbnail);

        Button welcomeButton = (Button) findViewById(R.id.welcomeButton);
        welcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before leaving, so the next send starts with no recipients.
                EnvoisMail2.listeDestinataires.clear();
                FlurryAgent.onPageView();
                activity.traitementDesDonnees(MailConfirm.this, Main.class);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
