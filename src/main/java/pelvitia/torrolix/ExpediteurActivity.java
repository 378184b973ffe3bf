/*
 * Collects the sender's details for a card order, prefilled from any stored sender record, and on
 * send saves them and opens ResumeActivity with the card's name, ID and price. Countries are read
 * once in onCreate, and their names fill the spinner in the same order, so the spinner position
 * indexes countrys directly for both the phone pattern and the country ID. The phone is checked
 * against the selected country's pattern in three places: the keyboard Done action, a country
 * change, and the send button. The DABManagerExpediteur opened in onCreate stays open for the send
 * handler and is closed in onDestroy.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pelvitia.torrolix.adapter.CountrieAdapter;
import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.constantes.Utils;
import pelvitia.torrolix.database.DABManagerCountry;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Country;
import pelvitia.torrolix.object.Expediteur;

public class ExpediteurActivity extends BaseActivity {
	/**
	 * Card ID, name and price of the current card are read from MyPreferences in onCreate and
	 * passed to ResumeActivity as extras.
	 */
	int cardID;
	String cardName;
	/**
	 * Holds the sender loaded in onCreate, then the new object built on each successful send.
	 */
	private Expediteur expediteur;

	SharedPreferences details;

	private DABManagerExpediteur dabManagerExpediteur;
	EditText myFirstName;
	EditText myName;
	EditText myEmail;
	EditText myMobile;
	private ArrayList<Country> countrys;

	/**
	 * True once a sender row is known to exist, either loaded in onCreate or inserted by a send;
	 * it chooses between insert and update.
	 */
	private boolean tableExist = false;

	/**
	 * Shared text of the required-fields dialog; each failed check appends its message here before
	 * the dialog is shown.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();

	double price;
	/**
	 * Requires the whole string to match Android's EMAIL_ADDRESS pattern; a null email throws
	 * NullPointerException inside matcher and is reported as false.
	 */
	private boolean checkEmail(String email) {
		try {
			Pattern p = Patterns.EMAIL_ADDRESS;
			Matcher m = p.matcher(email);
			return m.matches();

		} catch (NullPointerException e) {
			return false;
		}
	}

    ImageView cardImage;
    TextView cardTitle;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.expediteur_activity);

		dabManagerExpediteur = new DABManagerExpediteur(this);
		dabManagerExpediteur.open();

        View header = findViewById(R.id.header);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Screens at most 800 pixels tall hide the header; taller ones hide it only when
        // Utils.hasNavBar is true, so 1920 px with no nav bar shows it.
        if (screenHeight <= 800) {
            header.setVisibility(View.GONE);
        } else {
            if (Utils.hasNavBar(this)) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }
        }

		Button home_page = findViewById(R.id.home_themePage);
		home_page.setOnClickListener(v -> {
			FlurryAgent.onPageView();
			Intent intent = new Intent(ExpediteurActivity.this, Main.class);
			startActivity(intent);
			finish();
		});

		Button back_page = findViewById(R.id.back);
		back_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setBack(true) runs before finish, and overridePendingTransition(0, 0) removes
				// the closing animation.
				setBack(true);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		details = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
		
		// The same stored card is read three times, once each for its name, ID and price.
		cardName = MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
		cardID =  MyPreferences.getInstance(getApplicationContext()).getCarte().getID();
		price =  MyPreferences.getInstance(getApplicationContext()).getCarte().getPrice();
		
		// designate variables to the UI components
		Button sendButton = findViewById(R.id.SendButton_3);
		RadioButton mmeRadio = findViewById(R.id.MrCheck);
		RadioButton mlleRadio = findViewById(R.id.MrsCheck);
		RadioButton mrRadio = findViewById(R.id.MCheck);
		CheckBox newsAndOffers = findViewById(R.id.TipsCheckbox);

		final Spinner mSpinner = findViewById(R.id.spinner_pays);

		myFirstName = findViewById(R.id.name_3);
		myName = findViewById(R.id.nomfield);
		myEmail = findViewById(R.id.Emailfield);
		myMobile = findViewById(R.id.Mobileno);
		
		DABManagerCountry dabManagerCountry = new DABManagerCountry(ExpediteurActivity.this);
		dabManagerCountry.open();
		countrys = dabManagerCountry.getAllCountry();
		dabManagerCountry.close();
		// countryStrings[i] is the name of countrys.get(i), so a spinner position is also an index
		// into countrys.
		String[] countryStrings = new String[countrys.size()];
		for (int i = 0; i < countrys.size(); i++) {
			countryStrings[i] = countrys.get(i).getPays();
		}

		// The stored country pattern is used without its first and last character
		myMobile.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action is checked, but true is returned for every action, so the
            // handler consumes all editor actions.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                String value = myMobile.getEditableText().toString();
                if (!value.equals("")) {
                    // Numbers shorter than 7 characters get no message here; for example "12345"
                    // stays unchecked until send.
                    if (value.length() >= 7) {
                        // For a stored pattern of length n, substring(1, n - 1) keeps n - 2
                        // characters; a stored value under 2 characters makes substring throw.
                        Pattern r = Pattern.compile(countrys.get(mSpinner.getSelectedItemPosition())
                                .getRegexp().substring(1, countrys.get(mSpinner.getSelectedItemPosition())
                                        .getRegexp().length() - 1));
                        Matcher m = r.matcher(value);
                        if (m.matches()) {
                            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                            Toast.makeText(getBaseContext(), "Numéro de téléphone valide: " + value, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + value, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            return true;
        });

		CountrieAdapter adapter = new CountrieAdapter(this, R.layout.spinner_row, countryStrings);
		adapter.setDropDownViewResource(R.layout.spinner_row);
		mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Rechecks the typed number against the newly selected country's pattern; an empty
                // field gives no message.
                String phone = myMobile.getEditableText().toString();
                if (!phone.equals("")) {
                    Pattern p = Pattern.compile(countrys.get(mSpinner.getSelectedItemPosition())
                            .getRegexp().substring(1, countrys.get(mSpinner.getSelectedItemPosition())
                            .getRegexp().length() - 1));
                    Matcher m = p.matcher(phone);
                    if (m.matches()) {
                        Toast.makeText(getBaseContext(), "Numéro de téléphone est valide: " + phone, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + phone, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
		
		ImageView img_spinner = findViewById(R.id.img);
		img_spinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the image opens the same dropdown as tapping the spinner.
                mSpinner.performClick();
            }
        });
		
		expediteur = dabManagerExpediteur.getExpediteur();
		if ( expediteur != null ){
			tableExist  = true;
			// Names are saved with each apostrophe doubled by the send handler; here the doubles
			// become single apostrophes for display.
			String expediteurName = expediteur.getNom().replace("''", "'");
			String expediteurFirstName = expediteur.getPrenom().replace("''", "'");
			myFirstName.setText(expediteurFirstName);
			myName.setText(expediteurName);
			myEmail.setText(expediteur.getEmail().trim());
			myMobile.setText(expediteur.getTelephone());
			
			// Civility must be exactly "Mme", "Mlle" or "Mr"; any other value leaves all three
			// radio buttons unchecked.
			if ( expediteur.getCivilite().equals("Mme") ){
				mmeRadio.setChecked(true);
			} 
			if ( expediteur.getCivilite().equals("Mlle") ){
				mlleRadio.setChecked(true);
			}
			if ( expediteur.getCivilite().equals("Mr") ){
				mrRadio.setChecked(true);
			}
		
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only OK closes it; its message is the shared stringBuilder.
        builder.setMessage(stringBuilder)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();

        //Creating images and title textviews
        cardImage = findViewById(R.id.imageTheme);
        cardTitle = findViewById(R.id.Title);
        cardTitle.setText(cardName);
        // The image path repeats cardID, as <id>/<id>_main.png, and the image is resized to the
        // width_image and height_cellule dimensions before center-cropping.
        Glide.with(getApplicationContext())
                .load(Uri.parse("https://video.cards-app.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png"))
                .override((int)getResources().getDimension(R.dimen.width_image), (int) getResources().getDimension(R.dimen.height_cellule))
                .centerCrop().into(cardImage);

        sendButton.setOnClickListener(v -> {
            // First gate: first name, name and a trimmed email that fully matches the email
            // pattern are required; the phone is looked at only after this passes.
            if (myFirstName.getText().toString().length() == 0
                    || myName.getText().toString().length() == 0
                    || myEmail.getText().toString().trim().length() == 0
                    || !checkEmail(myEmail.getText().toString().trim())) {
                stringBuilder.append("Veuillez remplir correctement les champs obligatoires :\n " +
                        "-Prénom \n -Nom \n -Email");
                alert.show();
            } else {
                String value = myMobile.getEditableText().toString();
                // An empty phone skips saving entirely; the check at the end of this handler then
                // shows the invalid-phone toast.
                if (!value.equals("")) {
                    Pattern r = Pattern.compile(countrys.get(mSpinner.getSelectedItemPosition())
                            .getRegexp().substring(1, countrys.get(mSpinner.getSelectedItemPosition())
                                    .getRegexp().length() - 1));
                    Matcher m = r.matcher(value);
                    if (m.matches()) {
                        if (myMobile.getText().length() < 1) {
                            myMobile.setText("");
                        }

                        // Newsletter opt-in is stored as 1 when checked, else 0.
                        int newsAndOffersIdx = 0;
                        if (newsAndOffers.isChecked()) {
                            newsAndOffersIdx = 1;
                        }

                        // Mr is the default when neither Mme nor Mlle is checked.
                        String civilite = "Mr";
                        if (mmeRadio.isChecked()) {
                            civilite = "Mme";
                        } else if (mlleRadio.isChecked()) {
                            civilite = "Mlle";
                        }
                        if (myFirstName.getText().toString().length() == 0
                                || myName.getText().toString().length() == 0
                                || myEmail.getText().toString().trim().length() == 0
                                || !checkEmail(myEmail.getText().toString().trim())) {
                            stringBuilder.append("Veuillez remplir correctement les champs obligatoires :\n " +
                                    "-Prénom \n -Nom \n -Email");
                            alert.show();
                        } else {
                            // Names are lowercased and each apostrophe doubled, the reverse of the
                            // undoubling done on load; for example O'Neil becomes o''neil.
                            String name = myFirstName.getText().toString().toLowerCase().replace("'", "''");
                            String surname = myName.getText().toString().toLowerCase().replace("'", "''");
                            // Email is trimmed and lowercased, the phone only lowercased, and the
                            // country ID comes from the same spinner position used for the phone
                            // pattern.
                            expediteur = new Expediteur(civilite, name, surname,
                                    myEmail.getText().toString().trim().toLowerCase(),
                                    myMobile.getText().toString().toLowerCase(),
                                    newsAndOffersIdx,
                                    countrys.get(mSpinner.getSelectedItemPosition()).getID());

                            if (!tableExist) {
                                dabManagerExpediteur.insertExpediteur(expediteur);
                                // A later send from this screen, after back, updates the row just added.
                                tableExist = true;
                            } else {
                                dabManagerExpediteur.updateExpediteur(expediteur.getId() + 1, expediteur);
                            }

                            FlurryAgent.onPageView();
                            // Name, ID and price go along under the keys "Card", "Card ID" and
                            // "Price", so the receiving screen must use the same keys.
                            Intent resume = new Intent(ExpediteurActivity.this, ResumeActivity.class);
                            resume.putExtra("Card", cardName);
                            resume.putExtra("Card ID", cardID);
                            resume.putExtra("Price", price);
                            startActivity(resume);
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: " + value, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after every send that passed the first gate; with valid required fields and
                // an empty phone, it shows the invalid-phone toast with nothing after the colon.
                if (myFirstName.getText().toString().length() != 0 && myName.getText().toString().length() != 0 && myEmail.getText().toString().trim().length() != 0
                        && checkEmail(myEmail.getText().toString().trim()) && myMobile.getEditableText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getBaseContext(), "Numéro de téléphone n'est pas valide: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the sender database opened in onCreate; the send handler relies on it staying
		// open until now.
		dabManagerExpediteur.close();
	}
}
