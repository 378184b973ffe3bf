/*
 * Collects a recipient's name, email and phone number for the card chosen earlier, checks them,
 * records the recipient, and moves on to the next screen. onCreate reads the current card from
 * MyPreferences, loads the country list from the database into a spinner, and wires the buttons.
 * Phone numbers are checked against the selected country's stored pattern with its first and last
 * characters removed. On send, a valid recipient either replaces the entry at the static position
 * in the static listeDestinataires or is appended when its email is new, and is inserted into the
 * database when no stored row has the lowercased address. The contact dialogs and activity results
 * fill the same fields, and the next screen is ResumeActivity when a sender record exists,
 * otherwise ExpediteurActivity.
 */
package pelvitia.torrolix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pelvitia.torrolix.adapter.CountrieAdapter;
import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.constantes.Utils;
import pelvitia.torrolix.database.DABManagerCountry;
import pelvitia.torrolix.database.DABManagerDestinataire;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Country;
import pelvitia.torrolix.object.Destinataire;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.ui.widget.dialogs.ContactRecentDialog;
import pelvitia.torrolix.ui.widget.dialogs.SelectContactDialog;

/**
 * Screen for entering one card recipient; it also receives the selections made in the
 * recent-contacts and contact-picker dialogs through their callback interfaces, and both callbacks
 * write into the form fields.
 */
public class DestinataireActivity extends BaseActivity implements ContactRecentDialog.onSuccessSelectRecent, SelectContactDialog.onSuccessSelect  {

    /**
     * Request code compared in onActivityResult; a successful result with it fills name and mail
     * from the returned extras.
     */
    final int PICK_CONTACT=3;
    private EditText mobile_number;
    private EditText mMobile_number;
    private Destinataire destinataire;
    EditText name;
    EditText mailID;
    private Expediteur expediteur;
    private Typeface mFont;
    int cardID;
    int cardType;
    double price;
    ImageView cardImage;
    /**
     * Refilled from the database each time the recent contacts button is pressed; a null result is
     * taken to mean there are no stored recipients.
     */
    ArrayList<Destinataire> ComptelisteDestinataires= new ArrayList<Destinataire>();
    String cardName;
    private DABManagerDestinataire dabManagerDestinataire;
    private DABManagerExpediteur dabManagerExpediteur;
    TextView cardTitle;
    /**
     * Country names at the same indexes as countrys, so a spinner position indexes both arrays.
     */
    private String[] countries;
    private ArrayList<Country> countrys;
    private Spinner mSpinner;
    /**
     * Static, so the list is shared by every instance of this screen for as long as the process
     * lives; position indexes it.
     */
    public static ArrayList<Destinataire> listeDestinataires= new ArrayList<Destinataire>();
    /**
     * -1 means a new recipient; any other value makes onCreate prefill name and mail from that
     * entry, and a successful send replaces the entry and resets this to -1.
     */
    public static int position=-1;
    protected static  final int CONTACT_RECENT=4;
    private SelectContactDialog dialog_manager;
    private ContactRecentDialog dialog_recent;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    /**
     * Matches the whole string against Android's built-in email pattern; a null argument is caught
     * as NullPointerException and reported as false.
     */
    private boolean checkEmail(String email) {
        try{
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        catch (NullPointerException e){
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destinataire_activity);

        dabManagerExpediteur = new DABManagerExpediteur(this);
        dabManagerDestinataire = new DABManagerDestinataire(this);

        // The card is read from MyPreferences four times, once per attribute; these values drive
        // the title and the preview image.
        cardName =MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
        cardID=MyPreferences.getInstance(getApplicationContext()).getCarte().getID();
        price= MyPreferences.getInstance(getApplicationContext()).getCarte().getPrice();
        cardType=MyPreferences.getInstance(getApplicationContext()).getCarte().getType();

        View header = findViewById(R.id.header);

        Button returnBtn = (Button) findViewById(R.id.back);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {setBack(true);finish();overridePendingTransition(0, 0); }});

        final Button sendButton = (Button) findViewById(R.id.SendButton_2);
        Button ContactsPageButton = (Button) findViewById(R.id.ContactsPageButton);
        Button Recent_contacts=(Button) findViewById(R.id.Recent_contacts);

        // Hide the header on small screens or when a navigation bar is present
        if (getResources().getDisplayMetrics().heightPixels <= 800) {header.setVisibility(View.GONE);}
        else
        if (Utils.hasNavBar(this)) {header.setVisibility(View.GONE); } else { header.setVisibility(View.VISIBLE);};

        mSpinner = (Spinner) findViewById(R.id.spinner_pays);
        mobile_number = (EditText) findViewById(R.id.mobile_number);

        // The database is opened only for this read; the order of the returned list defines the
        // spinner positions used everywhere below.
        DABManagerCountry dabManagerCountry = new DABManagerCountry(this);
        dabManagerCountry.open();
        countrys = dabManagerCountry.getAllCountry();
        dabManagerCountry.close();

        // With three countries this builds a three-name array, and spinner row i always
        // corresponds to countrys.get(i).
        countries = new String[countrys.size()];
        for(int i= 0; i < countrys.size(); i++){
            countries[i] = countrys.get(i).getPays();
        }


        CountrieAdapter adapter = new CountrieAdapter(DestinataireActivity.this, R.layout.spinner_row, countries);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelected(true);

        // Tapping the image opens the spinner's dropdown as if the spinner itself were tapped.
        findViewById(R.id.img).setOnClickListener(new View.OnClickListener()
        { public void onClick(View v) { mSpinner.performClick();}});

        // On the Done action the keyboard is toggled and a toast reports whether the number
        // matches; true is returned for every action, so the listener consumes all editor actions.
        mobile_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    String phone = mobile_number.getEditableText().toString(); //get text from EditText

                    // The stored pattern is used without its first and last characters
                    Pattern pattern = Pattern.compile(countrys.get(mSpinner.getSelectedItemPosition()).getRegexp().substring(1,countrys.get(mSpinner.getSelectedItemPosition()).getRegexp().length()-1));
                    // For a stored value such as "/^[0-9]{9}$/" the compiled pattern is
                    // "^[0-9]{9}$"; matches() requires the whole number to fit, so "0612345678"
                    // with ten digits fails it.
                    Matcher matcher = pattern.matcher(phone);
                    if(matcher.matches()){
                        Toast.makeText(getBaseContext(), "Numéro de téléphone valide: " + phone , Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + phone , Toast.LENGTH_SHORT).show();

                    }


                }
                return true;
            }
        });

     // Re-checks the current number whenever the country changes; empty text is skipped, so
     // choosing a country before typing shows no toast.
     mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                String phone = mobile_number.getEditableText().toString();

                if(!phone.equals("")) {

                    // Reads the position from the spinner rather than from pos; both give the
                    // newly selected row here.
                    Pattern pattern = Pattern.compile(countrys.get(mSpinner.getSelectedItemPosition()).getRegexp().substring(1,countrys.get(mSpinner.getSelectedItemPosition()).getRegexp().length()-1));
                    Matcher matcher = pattern.matcher(phone);
                    if(matcher.matches()){
                        Toast.makeText(getBaseContext(), "Numéro de téléphone valide: " + phone , Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + phone , Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        // Checked by default; its state is read during send.
        final CheckBox confirmCheck = (CheckBox) findViewById(R.id.confirmCheckbox);
       confirmCheck.setChecked(true);

        name = (EditText) findViewById(R.id.name_2);
        mailID = (EditText) findViewById(R.id.mail_Id);
        // Looks up the same view id as mobile_number, so both fields refer to one EditText.
        mMobile_number = (EditText) findViewById(R.id.mobile_number);

        // Fields start empty before any prefill from the static list.
        name.setText("");
        mailID.setText("");


        // Dialogs are fetched once and shown later on button taps or after the contacts permission
        // is granted.
        dialog_manager=SelectContactDialog.getInstance();
        dialog_recent=ContactRecentDialog.getInstance();


        // Prefill sets only name and trimmed email from the edited entry; phone and country keep
        // their defaults.
        if(position!=-1){
            name.setText(listeDestinataires.get(position).getPrenom());
            mailID.setText(listeDestinataires.get(position).getEmail().trim());

        }

        cardImage = (ImageView) findViewById(R.id.imageTheme);
        cardTitle = (TextView) findViewById(R.id.Title);
        cardTitle.setText(cardName);
        final String customCardServerId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardServerId();
        final String customCardVideoId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardVideoId();

        // The image source depends on the card type: type 2 builds a preview address from the
        // custom server and video IDs, any other type builds one from cardID; Glide resizes to the
        // dimension resources and center-crops into cardImage.
        Glide.with( getApplicationContext()).load( (Uri.parse(cardType == 2 ? "https://"+customCardServerId+".greetingcards.example/preview/"+customCardVideoId+".jpg" : "https://video.greetingcards.example/iphone/images/cartes/"+cardID+"/"+cardID+"_main.png"))).override((int)getResources().getDimension(R.dimen.width_image), (int)getResources().getDimension(R.dimen.height_cellule)).centerCrop().into(cardImage);

        final Button HomeThemePage = (Button) findViewById(R.id.home_themePage);
        final Button info = (Button) findViewById(R.id.info_2);

        // Built once and reused for every invalid name or email; the OK button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("S'il vous plait entrez un texte valide")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        final AlertDialog alert = builder.create();



        // Reads all stored recipients on each tap; when the result is non-null the recent dialog
        // opens, and its choice arrives in onSuccessSelectRecent.
        Recent_contacts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dabManagerDestinataire.open();
                ComptelisteDestinataires= dabManagerDestinataire.getAllDestinataire();

                dabManagerDestinataire.close();

                if (ComptelisteDestinataires== null)    {   Toast.makeText(getApplicationContext(), "Désolé, pas de contact récent", Toast.LENGTH_LONG).show();  }

                else
                {

                    FlurryAgent.onPageView();
                    dialog_recent.show(getFragmentManager(),"contacts_recents");


                }

            }
        });

       // Opens Main and finishes this screen, leaving the entered data unsaved.
       HomeThemePage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent redirect = new Intent(DestinataireActivity.this, Main.class);
                startActivity(redirect);finish(); }
        });
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.onPageView();
                Intent intent = new Intent(DestinataireActivity.this, HelpPage.class);
                startActivity(intent); }
        });
        // On Android M and later without READ_CONTACTS, only the permission request is made, and
        // the dialog opens from onRequestPermissionsResult once granted; otherwise the picker
        // opens at once.
        ContactsPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_READ_CONTACTS);
                }else{
                    FlurryAgent.onPageView();
                    dialog_manager.show(getFragmentManager(),"SelectContactDialog");}
            }
        });

        // Send checks name and email, then the phone pattern, then stores the recipient and picks
        // the next screen from whether a sender exists.
        sendButton.setOnClickListener(new View.OnClickListener() {
            // Result of this listener's last phone check; false until the first check and kept
            // between clicks.
            private boolean isValid;

            public void onClick(View v) {
               // Name must be non-empty and the trimmed email non-empty and valid, so leading or
               // trailing spaces around an otherwise valid address are accepted.
               if(name.getText().toString().length()==0||mailID.getText().toString().trim().length() == 0||!checkEmail(mailID.getText().toString().trim()))
                {alert.show();}
                else {
                    String phone = mobile_number.getEditableText().toString(); //get text from EditText

                    // Same pattern derivation as in the editor and spinner listeners, using the
                    // currently selected country.
                    Pattern pattern = Pattern.compile(countrys.get(mSpinner.getSelectedItemPosition()).getRegexp().substring(1, countrys.get(mSpinner.getSelectedItemPosition()).getRegexp().length() - 1));
                    Matcher matcher = pattern.matcher(phone);
                    isValid = matcher.matches();
                    if (isValid) {
                        InputMethodManager inputMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMM.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

                        if(name.getText().toString().length()==0||mailID.getText().toString().trim().length() == 0||!checkEmail(mailID.getText().toString().trim()))
                        {alert.show();}
                        else {
                            // In-memory copy keeps the name as typed, the trimmed email, the raw
                            // phone text and the selected country's ID.
                            destinataire = new Destinataire(
                                    name.getText().toString(),
                                    mailID.getText().toString().trim(),
                                    mobile_number.getText().toString()
                                    , countrys.get(mSpinner.getSelectedItemPosition()).getID());

                            if (confirmCheck.isChecked()) {

                            }

                            // Editing replaces the entry in place and resets position; this branch
                            // does not touch the database.
                            if (position != -1) {
                                listeDestinataires.set(position, destinataire);
                                position = -1;
                            } else {
                                boolean Match = false;
                                for (int i = 0; i < listeDestinataires.size(); i++) {
                                    if (mailID.getText().toString().trim().equals(listeDestinataires.get(i).getEmail())) {
                                        Match = true;
                                    }
                                }
                                if (Match == false) {
                                    listeDestinataires.add(destinataire);
                                }

                                dabManagerDestinataire.open();

                                // The database is checked separately from the in-memory list, and
                                // the loop stops at the first stored address equal to the lowercased
                                // input, as addresses are stored lowercased. A null result is
                                // treated as no stored rows.
                                ArrayList<Destinataire> temp = dabManagerDestinataire.getAllDestinataireMail();
                                Match = false;


                                if (temp != null) {
                                    Iterator<Destinataire> iterator = temp.iterator();

                                    // The loop stops as soon as Match becomes true, so later rows
                                    // are not examined.
                                    while (iterator.hasNext() && Match == false) {
                                        Destinataire test = iterator.next();
                                        if (test.getEmail().equals(mailID.getText().toString().trim().toLowerCase())) {
                                            Match = true;

                                        }
                                    }
                                }
                                if (Match == false) {
                                    // The stored copy lowercases the name and doubles single
                                    // quotes, so "O'Neil" is saved as "o''neil", with the email
                                    // trimmed and lowercased.
                                    destinataire = new Destinataire(
                                            name.getText().toString().toLowerCase().replace("'", "''"),
                                            mailID.getText().toString().trim().toLowerCase(),
                                            mobile_number.getText().toString(), countrys.get(mSpinner.getSelectedItemPosition()).getID());

                                    dabManagerDestinataire.insertDestinataire(destinataire);
                                }
                                dabManagerDestinataire.close();
                            }

                            // A stored sender sends the user straight to ResumeActivity; without
                            // one, ExpediteurActivity is opened to collect it first.
                            dabManagerExpediteur.open();
                            expediteur = dabManagerExpediteur.getExpediteur();
                            dabManagerExpediteur.close();

                            if (expediteur != null) {
                                FlurryAgent.onPageView();
                                Intent intent = new Intent(DestinataireActivity.this, ResumeActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                FlurryAgent.onPageView();
                                Intent intent = new Intent(DestinataireActivity.this, ExpediteurActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }


                    } else {
                        // Reached when name and email pass but the number fails the country's
                        // pattern.
                        Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + mobile_number.getEditableText().toString(), Toast.LENGTH_SHORT).show();

                    }

                }

                // Runs after either branch on every click; with a valid name and email and an
                // empty number field it shows the invalid-number toast.
                if (mobile_number.getEditableText().toString().equalsIgnoreCase("") && name.getText().toString().length() != 0 && mailID.getText().toString().trim().length() != 0 && checkEmail(mailID.getText().toString().trim())) {

                    Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + mobile_number.getEditableText().toString(), Toast.LENGTH_SHORT).show();
                }
                // With a valid name and email, a false isValid from this listener's check shows
                // the invalid-number toast.
                if (!isValid && name.getText().toString().length() != 0 && mailID.getText().toString().trim().length() != 0 && checkEmail(mailID.getText().toString().trim())) {

                    Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + mobile_number.getEditableText().toString(), Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {

                    final Bundle extra = data.getExtras();
                    String name_str = extra.getString("name");
                    String mail_str = extra.getString("mail");
                    mailID.setText(mail_str.trim());
                    name.setText(name_str);
                }
                break;
            case CONTACT_RECENT:
                break;
            default:
                return;
        }
        // An OK result here fills name, mail and phone, and when a "pays" extra is present selects
        // the spinner row whose country ID equals it.
        if (resultCode == Activity.RESULT_OK) {

            final Bundle extra = data.getExtras();
            String name_str = extra.getString("name");
            String mail_str = extra.getString("mail");
            String phone_str = extra.getString("phone");
            mailID.setText(mail_str.trim());
            name.setText(name_str);
            mobile_number.setText(phone_str);
            if (extra.getString("pays")!=null)
            { int position=0;
                // Scans all rows and keeps the last matching index; with no match the first row,
                // index 0, is selected.
                for(int i=0;i<countries.length;i++)
                {if(extra.getString("pays").equals(countrys.get(i).getID())){
                    position=i;}}

            mSpinner.setSelection(position);}

        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FlurryAgent.onPageView();
                    dialog_manager.show(getFragmentManager(),"SelectContactDialog");
                }
            }
        }
    }

    @Override
    public void onSuccessSelectRecent(String name_str, String phone_str, String mail_str, String pays) {
        mailID.setText(mail_str.trim());
        name.setText(name_str);
        mobile_number.setText(phone_str);
        if (pays!=null)
        { int position=0;
            for(int i=0;i<countries.length;i++)
            {if(pays.equals(countrys.get(i).getID())){
                position=i;}}
            mSpinner.setSelection(position);
        }
    }

    @Override
    public void onSuccessSelect(String name_str, String phone_str, String mail_str
    ) {
        mailID.setText(mail_str.trim());
        name.setText(name_str);
        mobile_number.setText(phone_str);

    }

}
