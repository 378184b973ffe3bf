/*
 * Facebook-flow variant of the sender form: it fills the same layout from DABManagerExpediteur and
 * the card in MyPreferences, validates, saves the sender row, then continues to
 * EnvoisMail7Facebook. Unlike EnvoisMail3, the header depends only on screen height, and the
 * mobile field is hidden in "facebook" mode. The stored email is prefilled only when the saved
 * mail setting is not "false", and the email is never trimmed. The back key returns to
 * CardDetails, and the manager opened in onCreate is closed in onDestroy.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Expediteur;

public class EnvoisMail3Facebook extends BaseActivity {

	int cardID;
	EditText myName,myFirstName,myEmail,myMobile;
	String cardName;
	TextView cardTitle;
	ImageView cardImage;
	SharedPreferences details;
	private DABManagerExpediteur dabManagerExpediteur;
	private Expediteur expediteur = null;
	/**
	 * Chooses between insert and update on send; it is set only when onCreate loads a stored
	 * sender.
	 */
	private boolean tableExist = false;
	private final StringBuilder stringBuilder  = new StringBuilder();
	double price;

	/**
	 * Null input throws inside matcher and is caught, which gives false.
	 */
	private boolean checkEmail(String email) {
		try {
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
		catch(NullPointerException e){

		}
		return(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_3);

		dabManagerExpediteur = new DABManagerExpediteur(this);
		dabManagerExpediteur.open();

		details= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		cardName = MyPreferences.getInstance(this.getApplicationContext()).getCarte().getName();
		cardID = MyPreferences.getInstance(this.getApplicationContext()).getCarte().getID();
		price = MyPreferences.getInstance(this.getApplicationContext()).getCarte().getPrice();

		final Button sendButton = (Button) findViewById(R.id.SendButton_3);
		final RadioButton Mr = (RadioButton)findViewById(R.id.MrCheck);
		final RadioButton Mrs = (RadioButton)findViewById(R.id.MrsCheck);
		final RadioButton M = (RadioButton)findViewById(R.id.MCheck);
		final CheckBox Tips = (CheckBox)findViewById(R.id.TipsCheckbox);
	
		//--- mettre à jour hauter que 800 p ------------/---

		final View header = findViewById( R.id.header );
		int height = getResources().getDisplayMetrics().heightPixels;

		// The header is visible only on displays taller than 800 px; there is no navigation-bar
		// check, so a 1280 px display always shows it.
		if (height <= 800) {

			header.setVisibility(View.GONE);

		} else {
			header.setVisibility(View.VISIBLE);
		}


		//--- Retour au page de detail------------/---

		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(view -> {
			setBack(true);
			finish();
			overridePendingTransition(0, 0);

		});




		myFirstName = (EditText)findViewById(R.id.name_3);
		myName= (EditText)findViewById(R.id.nomfield);
		myEmail = (EditText)findViewById(R.id.Emailfield);
		myMobile = (EditText)findViewById(R.id.Mobileno);
		
		
		// In "facebook" mode the mobile field is hidden, but it is still prefilled and read on
		// send.
		if(SharedPreference.getInstance(EnvoisMail3Facebook.this).getMode().equals("facebook"))
			myMobile.setVisibility(View.GONE);


		//--- get clés de bd TorroLix et ecrit sur champs output------------/---

		expediteur = dabManagerExpediteur.getExpediteur();

		if(expediteur!=null){

			tableExist = true;

			String expediteurName = expediteur.getNom().replace("''","'");
			String expediteurFirstName = expediteur.getPrenom().replace("''","'");
			myFirstName.setText(expediteurFirstName);
			myName.setText(expediteurName);
			// The stored email is left out of the form when the saved mail setting is "false", so
			// the user must type one.
			if(!SharedPreference.getInstance(EnvoisMail3Facebook.this).getMail().equals("false"))
				myEmail.setText(expediteur.getEmail());
			myMobile.setText(expediteur.getTelephone());

			// Same mapping as in EnvoisMail3: stored "Mme" checks the Mr button, "Mlle" the Mrs
			// button and "Mr" the M button.
			if(expediteur.getCivilite().equals("Mme")) Mr.setChecked(true); 
			if(expediteur.getCivilite().equals("Mlle")) Mrs.setChecked(true); 
			if(expediteur.getCivilite().equals("Mr")) M.setChecked(true); 

		}


		//--- Dialog Info------------/---
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(stringBuilder)
				.setCancelable(false)
				.setPositiveButton("OK", (dialog, id) -> {
					

				});
		final AlertDialog alert = builder.create();


		//--- detail de image page------------/---
		cardImage = (ImageView)findViewById(R.id.imageTheme);      
		cardTitle = (TextView)findViewById(R.id.Title);       

		cardTitle.setText(cardName);

		String imagePath = "https://video.torrolix.com/iphone/images/cartes/"+cardID+"/"+cardID+"_main.png";

		Glide.with(EnvoisMail3Facebook.this.getApplicationContext())
				.load(Uri.parse(imagePath))
				.into(cardImage);

		sendButton.setOnClickListener(view -> {  // click

			String Civilite = null;

			if(myMobile.getText().length()<1){

				myMobile.setText("");

			}

			int accepted = 0;
			if(Tips.isChecked()) accepted = 1;

			if(Mr.isChecked()) Civilite = "Mme";   
			else if(Mrs.isChecked()) Civilite = "Mlle";
			else Civilite = "Mr";

			// One test covers the required first name, last name and email plus the pattern check;
			// the email is tested untrimmed, so a trailing space makes it fail.
			if(myFirstName.getText().toString().length() == 0 || myName.getText().toString().length() == 0
					||myEmail.getText().toString().length() == 0
					||!checkEmail(myEmail.getText().toString())){

				stringBuilder.append("Veuillez remplir correctement les champs obligatoires :\n -Prénom \n -Nom \n -Email");

				alert.show();

			}else{


				// Names are lowercased and their single quotes doubled, e.g. O'Neil becomes
				// o''neil; the email and mobile are only lowercased.
				String 	pzFirstName = myFirstName.getText().toString().toLowerCase().replace("'","''");
				String     pzName = myName.getText().toString().toLowerCase().replace("'","''");
				String     pzEmail = myEmail.getText().toString().toLowerCase();
				String     pzMobile = myMobile.getText().toString().toLowerCase();

				expediteur = new Expediteur(Civilite, pzFirstName ,pzName,pzEmail,pzMobile,accepted);

				if(!tableExist){

					dabManagerExpediteur.insertExpediteur(expediteur);

				}else{

					int expediteurID = expediteur.getId();


					// The ID comes from the Expediteur just built from the form, plus one.
					dabManagerExpediteur.updateExpediteur(expediteurID+1, expediteur);

				}		

				FlurryAgent.onPageView();
				Intent intent = new Intent(EnvoisMail3Facebook.this,EnvoisMail7Facebook.class);
				intent.putExtra("Card", cardName);
				intent.putExtra("Card ID", cardID);
				intent.putExtra("Price", price);

				startActivity(intent);

			}

		});



	}

	/**
	 * The back key restarts CardDetails with CLEAR_TOP and NEW_TASK and finishes this screen, then
	 * still passes the event on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle ACTION_DOWN for KEYCODE_BACK
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent intent;
			intent = new Intent(EnvoisMail3Facebook.this,CardDetails.class);
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}


		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		dabManagerExpediteur.close();
	}


}
