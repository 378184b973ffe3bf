/*
 * Collects a recipient name and email for the card and then routes to the sender step. The static
 * listeDestinataires and position are shared beyond one instance. When position is not -1, the
 * fields are prefilled from that entry and Send replaces it. Otherwise Send adds the email to the
 * list if it is new, and stores a lower-cased copy in the recipient database if it is absent. It
 * then goes to EnvoisMail4 when a sender is already stored, or to EnvoisMail3 when none is. The
 * fields can also be filled from the address-book dialog, the recent-contacts dialog or activity
 * results, each of which trims the email.
 */
package pelvitia.torrolix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Iterator;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerDestinataire;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Destinataire;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.ui.widget.dialogs.ContactRecentDialog;
import pelvitia.torrolix.ui.widget.dialogs.SelectContactDialog;

public class EnvoisMail2 extends BaseActivity implements SelectContactDialog.onSuccessSelect, ContactRecentDialog.onSuccessSelectRecent {

    // creating instance of database manager
    private DABManagerExpediteur dabManagerExpediteur;
    private DABManagerDestinataire dabManagerDestinataire;
    // Variable relative to a destinataire
    public static ArrayList<Destinataire> listeDestinataires = new ArrayList<>();
    private Destinataire destinataire;
    /**
     * Index into listeDestinataires of the entry being edited, or -1 for a new recipient; Send
     * resets it to -1 after an edit.
     */
    public static int position = -1;
    // Expediteur
    private Expediteur expediteur;
    //  variable related to the card
    String cardName;
    int cardID;
    int cardType;
    double price;
    // ImageView to display the card selected by the user
    ImageView cardImage;
    TextView cardTitle;
    //EditText
    EditText name;
    /**
     * Same value as PERMISSIONS_REQUEST_READ_CONTACTS, but the two are used by different
     * callbacks.
     */
    final int PICK_CONTACT = 1;
    EditText mailID;
    /**
     * Filled by the recent-contacts button and used only for its null check.
     */
    ArrayList<Destinataire> ComptelisteDestinataires = new ArrayList<>();
    private SelectContactDialog dialog_manager;
    private ContactRecentDialog dialog_recent;

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS, which needs a dot-separated domain after the @. A
     * null input makes matcher throw NullPointerException, which is mapped to false.
     */
    private boolean checkEmail(String email) {
        try {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } catch (NullPointerException exception) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.mail_2);
        dabManagerExpediteur = new DABManagerExpediteur(this);
        dabManagerDestinataire = new DABManagerDestinataire(this);
        cardName = MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
        cardID = MyPreferences.getInstance(getApplicationContext()).getCarte().getID();
        price = MyPreferences.getInstance(getApplicationContext()).getCarte().getPrice();
        cardType = MyPreferences.getInstance(getApplicationContext()).getCarte().getType();

        Button  smallBackBtn=(Button) findViewById(R.id.back);

        smallBackBtn.setOnClickListener(view -> {
            setBack(true);
            finish();
            overridePendingTransition(0, 0);
        });
        Button SendButton = (Button) findViewById(R.id.SendButton_2);

        Button AddressBook_button = (Button) findViewById(R.id.ContactsPageButton);

        Button RecentContacts = (Button) findViewById(R.id.Recent_contacts);
        CheckBox confirmbox = (CheckBox) findViewById(R.id.confirmCheckbox);
        // Starts checked; its state is only logged on Send.
        confirmbox.setChecked(true);
        View header = findViewById(R.id.header);
        DisplayMetrics metrics = getResources()
                .getDisplayMetrics();
        if(metrics.heightPixels<=800) {
            header.setVisibility(View.GONE);

        }else
            header.setVisibility(View.VISIBLE);

        name = (EditText) findViewById(R.id.name_2);
        mailID = (EditText) findViewById(R.id.mail_Id);
        // Cleared first so a new recipient starts empty, then prefilled when position selects an
        // entry to edit.
        name.setText("");
        mailID.setText("");
        if (position != -1) {
            name.setText(listeDestinataires.get(position).getPrenom());
            mailID.setText(listeDestinataires.get(position).getEmail().trim());
        }
        cardImage = (ImageView) findViewById(R.id.imageTheme);
        cardTitle = (TextView) findViewById(R.id.Title);
        cardTitle.setText(cardName);
        String customCardServerId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardServerId();
        String customCardVideoId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardVideoId();

        Glide.with(getApplicationContext())
                .load(Uri.parse(cardType == 2 ? "https://" + customCardServerId + ".postcards.example/preview/" + customCardVideoId + ".jpg" :
                        "https://video.postcards.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png"))
                .override((int) getResources().getDimension(R.dimen.width_image), (int) getResources().getDimension(R.dimen.height_cellule))
                .centerCrop()
                .into(cardImage);


        Button home = (Button) findViewById(R.id.home_themePage);
        home.setOnClickListener(view -> {
            FlurryAgent.onPageView();
            startActivity(new Intent(EnvoisMail2.this, Main.class));
            finish();
        });
        Button  info_page=(Button) findViewById(R.id.info_2);
        dialog_manager = SelectContactDialog.getInstance();
        dialog_recent = ContactRecentDialog.getInstance();
        AlertDialog.Builder builder1_contactw = new AlertDialog.Builder(this);
        builder1_contactw.setMessage("S'il vous plait entrez un texte valide")
                .setCancelable(false)
                .setPositiveButton(
                        "OK",
                        (dialog, id) -> {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                        });
        // Shared by the Send handler for every invalid name or email.
        final AlertDialog alerte = builder1_contactw.create();
        /* RecentContacts shows the recent contacts dialog once the button is clicked */
        RecentContacts.setOnClickListener(view -> {

            // The database is opened only around the read. A null result means no recent contacts;
            // any other result opens the dialog, whatever the list holds.
            dabManagerDestinataire.open();
            ComptelisteDestinataires = dabManagerDestinataire.getAllDestinataire();
            dabManagerDestinataire.close();
            if (ComptelisteDestinataires == null) {
                Toast.makeText(getApplicationContext(), "Désolé, pas de contact récent", Toast.LENGTH_LONG).show();
            } else {
                FlurryAgent.onPageView();
                dialog_recent.show(getFragmentManager(), "contacts_recents");
            }

        });
        info_page.setOnClickListener(view ->
        {
            FlurryAgent.onPageView();
            startActivity(new Intent(EnvoisMail2.this, HelpPage.class));
        });
        // on AddressBook_button listener, we display the contact from which the user will select a contact
        AddressBook_button.setOnClickListener(view -> {
            // From Android M onward, READ_CONTACTS is a runtime permission. If it is missing, the
            // request's answer arrives in onRequestPermissionsResult, which opens the dialog on a
            // grant. Older versions open it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_READ_CONTACTS);
                    //After this point you wait for callback in onRequestPermissionsResult(int, String[], int[]) overriden method
                } else {
                    dialog_manager.show(getFragmentManager(), "SelectContactDialog");
                }
            } else {
                dialog_manager.show(getFragmentManager(), "SelectContactDialog");

            }
        });


        SendButton.setOnClickListener(view -> {
            // The name is checked untrimmed, so spaces pass. The email must be non-empty after
            // trimming and pass checkEmail.
            if (name.getText().toString().length() != 0 && mailID.getText().toString().trim().length() != 0
                    && checkEmail(mailID.getText().toString().trim())) {
                // Keeps the name as typed and the trimmed email with its original case.
                destinataire = new Destinataire(name.getText().toString(), mailID.getText().toString().trim());
                Log.d("message", String.valueOf(confirmbox.isChecked() ? 1 : 0));
                // When editing, the entry is replaced in the list and nothing is written to the
                // database.
                if (position != -1) {
                    listeDestinataires.set(position, destinataire);
                    position = -1;

                } else {
                    boolean isListed = false;
                    boolean databasebool = false;
                    for (int s = 0; s < listeDestinataires.size(); s++) {

                        // Case-sensitive match against list entries, so emails differing only in
                        // case are both added.
                        if (mailID.getText().toString().trim().equals(listeDestinataires.get(s).getEmail())) {
                            isListed = true;
                        }
                    }
                    if (!isListed) {
                        listeDestinataires.add(destinataire);
                    }
                    dabManagerDestinataire.open();
                    ArrayList<Destinataire> liste = dabManagerDestinataire.getAllDestinataireMail();
                    if (liste != null) {
                        Iterator<Destinataire> iterator = liste.iterator();
                        // The database lookup stops at the first stored address equal to the
                        // trimmed, lower-cased input, as addresses are stored lower-cased.
                        while (iterator.hasNext() && !databasebool) {
                            if (iterator.next().getEmail().equals(mailID.getText().toString().trim().toLowerCase())) {
                                databasebool = true;
                            }

                        }
                    }
                    if (!databasebool) {
                        // Lower-cases the name and doubles single quotes before insertion, e.g.
                        // l'ami becomes l''ami.
                        String name_to_test = name.getText().toString().toLowerCase();
                        String test = name_to_test.replace("'", "''");
                        String mail_to_test = mailID.getText().toString().trim().toLowerCase();
                        destinataire = new Destinataire(test, mail_to_test);
                        dabManagerDestinataire.insertDestinataire(destinataire);
                    }
                    // Closed whether or not a row was inserted.
                    dabManagerDestinataire.close();
                }
                dabManagerExpediteur.open();
                // A stored sender decides the next screen: EnvoisMail4 when present, EnvoisMail3
                // to collect one when null. Both paths finish this activity.
                expediteur = dabManagerExpediteur.getExpediteur();
                dabManagerExpediteur.close();
                if (expediteur != null) {
                    FlurryAgent.onPageView();
                    startActivity(new Intent(EnvoisMail2.this, EnvoisMail4.class));
                    finish();

                } else {
                    FlurryAgent.onPageView();
                    startActivity(new Intent(EnvoisMail2.this, EnvoisMail3.class));
                    finish();

                }


            } else {
                // Reached for an empty name, an empty email or an email checkEmail rejects.
                alerte.show();
            }
        });
    }

    /**
     * Request code for recent-contact results handled in onActivityResult.
     */
    protected static final int CONTACT_RECENT = 0;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read the "name" and "mail" extras and trim the mail. With RESULT_OK,
        // data and the mail extra are used without a null check.
        switch (requestCode) {

            case CONTACT_RECENT:
                if (resultCode == RESULT_OK) {
                    Bundle bu = data.getExtras();
                    String s = bu.getString("name");
                    String dest = bu.getString("mail");
                    mailID.setText(dest.trim());
                    name.setText(s);
                }
                break;
            case PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    String n = b.getString("name");
                    String mail_str = b.getString("mail");
                    mailID.setText(mail_str.trim());
                    name.setText(n);
                }
                break;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // Only a grant opens the contact dialog; a denial or empty result leaves the
                // screen as is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FlurryAgent.onPageView();
                    dialog_manager.show(getFragmentManager(), "SelectContactDialog");
                }
                return;
            }
        }

    }


    @Override
    public void onSuccessSelect(String name, String number, String mail) {
        mailID.setText(mail.trim());
        this.name.setText(name);

    }

    @Override
    public void onSuccessSelectRecent(String name, String number, String mail, String pays) {
        mailID.setText(mail.trim());
        this.name.setText(name);

    }
}
