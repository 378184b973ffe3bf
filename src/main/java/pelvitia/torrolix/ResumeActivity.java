/*
 * Shows the last screen before a card is sent. It lists the sender's name and email from the local
 * sender database, the chosen card's title and image from MyPreferences, and the recipients in the
 * static list DestinataireActivity.listeDestinataires. That shared list is the state every part of
 * this screen reads and changes. The inner adapter draws it, and each row's delete and edit
 * buttons call back into DeleteRowInListView and updateRowInListView. onResume recomputes flagRL01
 * from the list's size. The send button then either passes the list to EnvoisMail7 or, when the
 * list is empty, shows a dialog asking for at least one recipient.
 */
package pelvitia.torrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.constantes.Utils;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Destinataire;
import pelvitia.torrolix.object.Expediteur;

public class ResumeActivity extends BaseActivity {
//..............Views................//

    TextView expedteurName, expedteurMail, cardTitle;
    ListView listView;
    ImageView cardImage;
    /**
     * Kept as a field so onResume can redraw the rows after another screen has changed the shared
     * recipient list.
     */
    DestinataireListAdapter m_adapter;
    SharedPreferences details;
    String cardName;
    int cardID;
    double price;
    /**
     * Set by onResume to 1 when the shared recipient list is empty and to 0 otherwise; the send
     * handler reads it to choose between the warning dialog and EnvoisMail7.
     */
    int flagRL01 = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_4);
//..............Variabales................//

        String nom = null;
        String email = null;

//..............databse expediteur................//

        DABManagerExpediteur dab = new DABManagerExpediteur(this);
        dab.open();
        Expediteur exp = dab.getExpediteur();
        if (exp != null) {
            // Each doubled single quote in the stored first name is shown as one, so a stored
            // "l''ami" displays as "l'ami".
            nom = exp.getPrenom().replace("''", "'");
            email = exp.getEmail();
        }
        // The database is opened only long enough to read the single sender record.
        dab.close();
        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Name, ID and price all come from the card held in MyPreferences; the ID also names the
        // remote image below.
        cardName = MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
        cardID = MyPreferences.getInstance(getApplicationContext()).getCarte().getID();
        price = MyPreferences.getInstance(getApplicationContext()).getCarte().getPrice();
//...........On determine la taille d'écran du téléphone................//

        View view = findViewById(R.id.header);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The header is hidden on screens 800 pixels tall or less, and on taller screens where
        // Utils.hasNavBar reports a navigation bar; for example, a 1280-pixel screen with no
        // navigation bar shows it.
        if (metrics.heightPixels <= 800) {
            view.setVisibility(View.GONE);
        } else if (Utils.hasNavBar(this)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
//..............Buttons................//

        Button back = (Button) findViewById(R.id.back);
        Button button = (Button) findViewById(R.id.SendButton_4);
//..............Images................//

        cardImage = (ImageView) findViewById(R.id.imageTheme);
        cardTitle = (TextView) findViewById(R.id.Title);
        cardTitle.setText(cardName);
        // The remote image path uses cardID twice, once as folder and once in the file name; Glide
        // resizes the image to the width_image by height_cellule dimensions and centre-crops it to
        // fill the view.
        Glide.with(getApplicationContext())
                .load(Uri.parse("https://media.postcards.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png"))
                .override((int) getResources().getDimension(R.dimen.width_image), (int) getResources().getDimension(R.dimen.height_cellule))
                .centerCrop()
                .into(cardImage);

//..............Expediteur................//

        expedteurName = (TextView) findViewById(R.id.ExpedteurName);
        expedteurMail = (TextView) findViewById(R.id.ExpedteurEmailTxt);
        expedteurName.setText(nom);
        expedteurMail.setText(email);

//..............List View................//

        listView = (ListView) findViewById(R.id.maListView);
        // The adapter wraps the static list itself, because ArrayAdapter keeps the list it is
        // given, so changes made on other screens appear here after notifyDataSetChanged.
        m_adapter = new DestinataireListAdapter(this,
                R.layout.destinataire_row, DestinataireActivity.listeDestinataires);

        listView.setTextFilterEnabled(true);
        listView.setAdapter(m_adapter);

//..............Home & Info Buttons................//

        Button home = (Button) findViewById(R.id.home_themePage);
        Button info = (Button) findViewById(R.id.info_4);
        Button dest = (Button) findViewById(R.id.Destinataire);
        Button modifySender = (Button) findViewById(R.id.modifySenderBtn);

        // Built once and reused by the send handler. It can't be cancelled with back, and its OK
        // button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ajouter au moins un récepteur")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }

                });
        final AlertDialog alert = builder.create();
//..............OnClick Modify Sender................//

        modifySender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent intent = new Intent(ResumeActivity.this, ExpediteurActivity.class);
                startActivity(intent);
            }

        });
//..............Ajouter un recepteur................//

        dest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is capped at three: with 0 to 2 recipients DestinataireActivity opens,
                // and with 3 or more a dialog refuses.
                if (DestinataireActivity.listeDestinataires.size() < 3) {
                    FlurryAgent.onPageView();
                    Intent intent = new Intent(ResumeActivity.this, DestinataireActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(ResumeActivity.this).create();
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("Désolé pas plus que 3 destinataires différents par envoi");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();

                }

            }

        });

//..............Go to Main Page................//

        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent i = new Intent(ResumeActivity.this, Main.class);
                startActivity(i);
                finish();
            }

        });

//..............Go to HelpPage................//

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent i = new Intent(ResumeActivity.this, HelpPage.class);
                startActivity(i);
            }

        });

//..............OnClick Back................//

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish plus overridePendingTransition(0, 0) returns to the previous screen
                // without the closing animation.
                setBack(true);
                finish();
                overridePendingTransition(0, 0);
            }

        });
//..............Go to EnvoisMail7................//

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // flagRL01 is 1 only while the shared list is empty, as set by the last onResume.
                if (flagRL01 == 1) {
                    alert.show();
                } else {
                    FlurryAgent.onPageView();
                    Intent intent = new Intent(ResumeActivity.this, EnvoisMail7.class);
                    // The shared list travels to EnvoisMail7 under the key "DestList", which
                    // requires Destinataire to be Parcelable.
                    intent.putParcelableArrayListExtra("DestList", DestinataireActivity.listeDestinataires);
                    startActivity(intent);
                }
            }
        });//End on click send
    }//End


//..............List adapter ................//


    public class DestinataireListAdapter extends ArrayAdapter<Destinataire> {

        /**
         * Layout inflated into each new row.
         */
        private final int resource;
        private final ArrayList<Destinataire> items;
        private final Activity activity;

        public DestinataireListAdapter(Activity activity, int textViewResourceId,
                                       ArrayList<Destinataire> objects) {
            super(activity, textViewResourceId, objects);
            // The same list the superclass holds, so getView reads the entries the adapter counts.
            this.items = objects;
            this.resource = textViewResourceId;
            this.activity = activity;
        }

//..............Remplir la liste................//

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are LinearLayouts. A new one gets the row layout inflated into it, and a
            // recycled convertView is reused as it is. The cast relies on every recycled view
            // having come from this adapter.
            LinearLayout rowView = null;
            if (convertView == null) {
                rowView = new LinearLayout(ResumeActivity.this);
                String inflater = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater vi = (LayoutInflater)ResumeActivity.this.getSystemService(inflater);
                vi.inflate(resource, rowView, true);
            }
            else {
                rowView = (LinearLayout) convertView;
            }

            // Obtenir l'objet Destinataire à la Position spécifiée
            Destinataire destinataire = items.get(position);
            if (destinataire != null) {
                TextView destName = (TextView) rowView.findViewById(R.id.ReceiverName);
                TextView destEmail = (TextView) rowView.findViewById(R.id.ReceiverEmailTxt);
                Button deleteDest = (Button) rowView.findViewById(R.id.deleteReceiver);
                Button updateDest = (Button) rowView.findViewById(R.id.modifyReceiverBtn);
                if (destName != null) {
                    destName.setText(destinataire.getPrenom());
                }
                if (destEmail != null) {
                    destEmail.setText(destinataire.getEmail());
                }
//..............Delete From the list................//

                deleteDest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((ResumeActivity) activity).DeleteRowInListView(position);

                    }
                });
//..............Update from the list................//

                updateDest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((ResumeActivity) activity).updateRowInListView(position);
                    }
                });

            }

            return rowView;
        }
    }
//..............DeleteItem From List................//

    public void DeleteRowInListView(int position) {

        // ArrayList.remove shifts later entries down one index, so the row positions bound earlier
        // are stale until the list is redrawn. A position outside the list throws.
        DestinataireActivity.listeDestinataires.remove(position);
        // When the last recipient is gone, the add screen opens on top of this one, and onResume
        // sets flagRL01 when this screen returns. Otherwise the screen restarts itself with its
        // own intent and finishes, so every row is rebuilt with fresh positions.
        if (DestinataireActivity.listeDestinataires.size() < 1) {
            FlurryAgent.onPageView();
            Intent intent = new Intent(ResumeActivity.this, DestinataireActivity.class);
            startActivity(intent);
        } else {
            startActivity(getIntent());
            finish();
        }
    }
//..............Update Item From List................//

    public void updateRowInListView(int position) {
        FlurryAgent.onPageView();
        Intent intent = new Intent(ResumeActivity.this, DestinataireActivity.class);
        // The row index is handed over through a static field of DestinataireActivity rather than
        // an intent extra, so it must be set before the activity starts.
        DestinataireActivity.position = position;
        startActivity(intent);
    }

//..............Life Ciycle................//

    @Override
    protected void onResume() {
        super.onResume();
        // The shared list may have changed while another screen was on top, e.g. its last entry
        // deleted before backing out of DestinataireActivity: send is refused while it is empty.
        flagRL01 = DestinataireActivity.listeDestinataires.size() < 1 ? 1 : 0;
        // Redraws the rows from the shared list, which may have gained, lost or changed entries
        // while another screen was on top.
        m_adapter.notifyDataSetChanged();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
