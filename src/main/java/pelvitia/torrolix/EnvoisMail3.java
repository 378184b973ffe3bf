/*
 * Collects the sender's civility, names, email and optional mobile for the card chosen earlier,
 * then moves on to EnvoisMail4. onCreate opens DABManagerExpediteur, reads the current card from
 * MyPreferences and prefills the form from the stored sender, if there is one. The send handler
 * validates the fields and normalizes them. It then inserts or updates the sender row, depending
 * on tableExist, and starts the next screen with the card's name, ID and price. The manager stays
 * open until onDestroy, so the handlers can use it at any time.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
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
import pelvitia.torrolix.constantes.Utils;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Expediteur;

public class EnvoisMail3 extends BaseActivity {

	/**
	 * Card ID, name and price come from the card stored in MyPreferences and are forwarded
	 * unchanged as extras to EnvoisMail4.
	 */
	int cardID;
	EditText myName,myFirstName,myEmail,myMobile;
	String cardName;
	TextView cardTitle;
	ImageView cardImage;
	SharedPreferences details;
	private DABManagerExpediteur dabManagerExpediteur;
	private Expediteur expediteur = null;
	/**
	 * Set once a sender row is known to exist, either loaded in onCreate or inserted by a send; it
	 * chooses between insert and update.
	 */
	private boolean tableExist = false;
	/**
	 * Text of the validation dialog; the builder receives it as a CharSequence, and the send
	 * handler appends to it before showing the dialog.
	 */
	private StringBuilder stringBuilder  = new StringBuilder();
	double price;

	/**
	 * Matches the text against Android's EMAIL_ADDRESS pattern. A null argument makes matcher
	 * throw, which is caught so the result is false; text such as "abc", with no @, also gives
	 * false.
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

		final View header = findViewById( R.id.header );
		int height = getResources().getDisplayMetrics().heightPixels;

		// The header is hidden on displays at most 800 px tall and on taller ones that have a
		// navigation bar; for example, 1280 px without a navigation bar keeps it visible.
		if (height <= 800) {

			header.setVisibility(View.GONE);

		} else {
			boolean hasNavBar = Utils.hasNavBar(this);

			if (hasNavBar) {

				header.setVisibility(View.GONE);
			}else {

				header.setVisibility(View.VISIBLE);
			}
		}


		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBack(true);
				finish();
				overridePendingTransition(0, 0);

			}
		});


		final Button sendButton = (Button) findViewById(R.id.SendButton_3);
		final RadioButton Mr = (RadioButton)findViewById(R.id.MrCheck);
		final RadioButton Mrs = (RadioButton)findViewById(R.id.MrsCheck);
		final RadioButton M = (RadioButton)findViewById(R.id.MCheck);
		final CheckBox Tips = (CheckBox)findViewById(R.id.TipsCheckbox);
		myFirstName = (EditText)findViewById(R.id.name_3);
		myName= (EditText)findViewById(R.id.nomfield);
		myEmail = (EditText)findViewById(R.id.Emailfield);
		myMobile = (EditText)findViewById(R.id.Mobileno);


		expediteur = dabManagerExpediteur.getExpediteur();

		if(expediteur!=null){

			tableExist = true;

			// Names are stored with single quotes doubled by the send handler, so they are
			// undoubled for display: d''arc becomes d'arc.
			String expediteurName = expediteur.getNom().replace("''","'");
			String expediteurFirstName = expediteur.getPrenom().replace("''","'");
			myFirstName.setText(expediteurFirstName);
			myName.setText(expediteurName);
			myEmail.setText(expediteur.getEmail().trim());
			myMobile.setText(expediteur.getTelephone());

			// Inverse of the mapping in the send handler: stored "Mme" checks the Mr button,
			// "Mlle" the Mrs button and "Mr" the M button; any other value checks none.
			if(expediteur.getCivilite().equals("Mme")) Mr.setChecked(true); 
			if(expediteur.getCivilite().equals("Mlle")) Mrs.setChecked(true); 
			if(expediteur.getCivilite().equals("Mr")) M.setChecked(true); 

		}


		//--- Dialog Info------------/---
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog can only be closed with OK, whose listener does nothing beyond letting it
		// close.
		builder.setMessage(stringBuilder)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				

			}
		});

		//---aller à home de page ----///
		Button homeBtn = (Button) findViewById(R.id.home_themePage);

		homeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				FlurryAgent.onPageView();
				Intent intent = new Intent(EnvoisMail3.this,Main.class);
				startActivity(intent);
				finish();

			}
		});


		//---detail de image titre page------------/---
		final AlertDialog alert = builder.create();

		cardImage = (ImageView)findViewById(R.id.imageTheme); 
		cardTitle = (TextView)findViewById(R.id.Title);       

		cardTitle.setText(cardName);

		// The image path repeats the card ID, e.g. ID 42 gives the segment 42/42_main.png under
		// the cards folder.
		String imagePath = "https://video.torrolix.com/iphone/images/cartes/"+cardID+"/"+cardID+"_main.png";

		Glide.with(this.getApplicationContext())
		.load(Uri.parse(imagePath))
		.override((int) getResources().getDimension(R.dimen.width_image),
				(int) getResources().getDimension(R.dimen.height_cellule))
		.centerCrop()
		.into(cardImage);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  // click

				String Civilite = null;

				if(myMobile.getText().length()<1){
					myMobile.setText("");

				}
				int accepted = 0;
				if(Tips.isChecked()) accepted = 1;
				Log.d("accept", String.valueOf(accepted));

				// Anything other than the first two buttons, including the M button or no
				// selection at all, is saved as "Mr".
				if(Mr.isChecked()) Civilite = "Mme";
				else if(Mrs.isChecked()) Civilite = "Mlle";
				else Civilite = "Mr";

				// First name, last name and the trimmed email are required; the mobile number may
				// be empty.
				if(myFirstName.getText().toString().length() == 0 || myName.getText().toString().length() == 0 || myEmail.getText().toString().trim().length() == 0){

					stringBuilder.append("Veuillez remplir correctement les champs obligatoires :\n -Prénom \n -Nom \n -Email");

					alert.show();

				}else{
					if(checkEmail(myEmail.getText().toString().trim())){

						// Before storing, names are lowercased and their single quotes doubled, so
						// O'Neil becomes o''neil; the email is trimmed and lowercased, and the
						// mobile is lowercased.
						String 	pzFirstName = myFirstName.getText().toString().toLowerCase().replace("'","''");
						String     pzName = myName.getText().toString().toLowerCase().replace("'","''");
						String     pzEmail = myEmail.getText().toString().trim().toLowerCase();
						String     pzMobile = myMobile.getText().toString().toLowerCase();
						
						expediteur = new Expediteur(Civilite, pzFirstName ,pzName,pzEmail,pzMobile,accepted);

						if(!tableExist){

							dabManagerExpediteur.insertExpediteur(expediteur);
							// A later send from this screen, after back, updates the row just added.
							tableExist = true;
					
						}else{

							int expediteurID = expediteur.getId();
							// The ID is read from the Expediteur just built from the form, not
							// from the one loaded in onCreate, and one is added to it before the
							// update.
							dabManagerExpediteur.updateExpediteur(expediteurID+1, expediteur);


						}
				
						
						FlurryAgent.onPageView();
						Intent intent;
						// This screen is not finished, so it stays on the back stack under
						// EnvoisMail4.
						intent = new Intent(EnvoisMail3.this,EnvoisMail4.class);
						intent.putExtra("Card", cardName);
						intent.putExtra("Card ID", cardID);
						intent.putExtra("Price", price);

						startActivity(intent);

					} else{
						stringBuilder.append("Veuillez remplir correctement les champs obligatoires :\n -Prénom \n -Nom \n -Email");
						alert.show();

					}



				}

			}


		});

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		dabManagerExpediteur.close();
	}


}
