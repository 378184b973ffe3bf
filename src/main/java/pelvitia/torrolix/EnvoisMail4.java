/*
 * Shows the summary before sending: the stored sender's first name and email, the card's title and
 * image, and the recipients held in the static EnvoisMail2.listeDestinataires list. The sender is
 * read once in onCreate with a manager that is closed right away. The list is shared with
 * EnvoisMail2. The adapter's buttons edit or delete rows, more recipients can be added while there
 * are fewer than three, and onResume refreshes the rows and the empty-list flag. Send passes the
 * list to EnvoisMail7 unless it was empty at the last resume.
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
import pelvitia.torrolix.database.TorroLixDatabaseHelper;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Destinataire;
import pelvitia.torrolix.object.Expediteur;

public class EnvoisMail4 extends BaseActivity {

	private Expediteur expediteur;
	int         cardID;
	String      cardName;
	TextView    cardTitle;
	ImageView   cardImage;
	SharedPreferences   details;
	TextView    expedteurName;
	TextView    expedteurMail;
	ListView                    listView;
	DestinataireListAdapter     m_adapter;
	double price;
	private DABManagerExpediteur dabManagerExpediteur;

	TorroLixDatabaseHelper dbHelper;

	/**
	 * 1 when the recipient list was empty at the last onResume; send then shows the "add at least
	 * one recipient" dialog instead of moving on.
	 */
	int flagRL01 = 0;
	int flagRL02 = 1;
	static final int GET_CONTACT = 0; 

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.mail_4);

		dabManagerExpediteur = new DABManagerExpediteur(this);
		dabManagerExpediteur.open();


		// The manager is needed only for this read, so it is closed right after it; onDestroy has
		// nothing to close.
		expediteur = dabManagerExpediteur.getExpediteur();
		String expediteurFirstName = null;
		String expediteurMail = null;
		
		if(expediteur!=null){

			// Stored names have doubled single quotes, which are undone here for display.
			expediteurFirstName = expediteur.getPrenom().replace("''","'");
			expediteurMail = expediteur.getEmail();

		}
		
		dabManagerExpediteur.close();
	
		details= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		cardName = MyPreferences.getInstance(this.getApplicationContext()).getCarte().getName();
		cardID = MyPreferences.getInstance(this.getApplicationContext()).getCarte().getID();
		price = MyPreferences.getInstance(this.getApplicationContext()).getCarte().getPrice();

		//--- mettre à jour hauter que 800 p ------------/---

		final View header = findViewById( R.id.header );
		int height = getResources().getDisplayMetrics().heightPixels;
		
		// The header is hidden on displays at most 800 px tall, or on taller ones that have a
		// navigation bar.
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


		//--- Retour au page de detail------------/---
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setBack(true);
				finish();
				overridePendingTransition(0, 0);

			}
		});
		
		final Button   sendButton_4 = (Button)findViewById(R.id.SendButton_4);
		
		

		//input data----------------//---

		cardImage = (ImageView)findViewById(R.id.imageTheme);      
		cardTitle = (TextView)findViewById(R.id.Title);       


		cardTitle.setText(cardName);


		String imagePath = "https://video.torrolix.com/iphone/images/cartes/"+cardID+"/"+cardID+"_main.png";

		Glide.with(this.getApplicationContext())
		.load(Uri.parse(imagePath))
		.override((int) getResources().getDimension(R.dimen.width_image),
		(int) getResources().getDimension(R.dimen.height_cellule))
		.centerCrop() 
		.into(cardImage);
		
		//----------------------------///

		expedteurName = (TextView)findViewById(R.id.ExpedteurName);       
		expedteurMail = (TextView)findViewById(R.id.ExpedteurEmailTxt);  
		expedteurName.setText(expediteurFirstName);      
		expedteurMail.setText(expediteurMail);         
		listView = (ListView) findViewById(R.id.maListView);
		// The adapter wraps the shared static list itself, so removals and additions made here or
		// in EnvoisMail2 appear once notifyDataSetChanged runs.
		m_adapter = new DestinataireListAdapter(this, R.layout.destinataire_row,EnvoisMail2.listeDestinataires);
		listView.setTextFilterEnabled(true);
		listView.setAdapter(m_adapter);
		
		final Button  home_themePage = (Button) findViewById(R.id.home_themePage);
		final Button   aidButton = (Button)findViewById(R.id.info_4);
		final Button    destinataireBtn = (Button)findViewById(R.id.Destinataire);
		final Button    modifySenderButton = (Button)findViewById(R.id.modifySenderBtn);
		
		
		//--- Dialog Info------------/---
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Ajouter au moins un récepteur")
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		final AlertDialog alert = builder.create();
		
		
		//--Modifier expedieteur--------//--//
		modifySenderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onPageView();
				// The sender form opens on top without finishing this screen, so returning shows
				// the summary again and onResume refreshes it.
				Intent intent = new Intent(EnvoisMail4.this,EnvoisMail3.class);
				startActivity(intent);

			}
		});
		
		// --- Aller à la page de 'destinataire page '-------///
		
		destinataireBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Adding is allowed only below three recipients: with 2 the recipient form opens,
				// and with 3 a warning dialog is shown instead.
				if(EnvoisMail2.listeDestinataires.size()<3)
				{
				FlurryAgent.onPageView();
				Intent intent = new Intent(EnvoisMail4.this, EnvoisMail2.class);
				startActivity(intent); 
				}
				else
				{
					final AlertDialog alertDialog = new 
							  AlertDialog.Builder(EnvoisMail4.this).create();
							  alertDialog.setTitle("Attention");
							  alertDialog.setMessage("Désolé pas plus que 3 destinataires différents par envoi");
							  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

							   public void onClick(DialogInterface dialog, int which) {
							    alertDialog.dismiss();
							   }
							  });
							  alertDialog.show();

					
					
				}

			}
		});
		
		
		// --- Retour au page de 'home page '-------///
		home_themePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FlurryAgent.onPageView();
				Intent intent;
			
					// Home replaces this screen with Main.
					intent = new Intent(EnvoisMail4.this,Main.class);	
					startActivity(intent); 
					finish();				
			}
		});
 		
		aidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FlurryAgent.onPageView();
				Intent intent = new Intent(EnvoisMail4.this,HelpPage.class);
				startActivity(intent);   
			}
		});
		
		
		
		

		//--Send to Mail7--------//--//
		sendButton_4.setOnClickListener(v -> {
			// flagRL01 is set in onResume, so the check reflects the list as it was when the
			// screen last came to the front.
			if(flagRL01==1)
			{
				alert.show();

			}
			else
			{
				FlurryAgent.onPageView();
				Intent intent = new Intent(EnvoisMail4.this, EnvoisMail7.class);
				// The shared list is passed as a Parcelable ArrayList extra, which requires
				// Destinataire to be Parcelable.
				intent.putParcelableArrayListExtra("DestList",EnvoisMail2.listeDestinataires);
				startActivity(intent);
			}

		});



	}





	/**
	 * Binds each Destinataire to a row showing its first name and email, with edit and delete
	 * buttons that call back into the owning EnvoisMail4 with the row's position.
	 */
	public class DestinataireListAdapter extends ArrayAdapter<Destinataire> { 

		private ArrayList<Destinataire> items; 
		private int resource;
		private Activity activity;

		public DestinataireListAdapter(Activity activity,int textViewResourceId,ArrayList<Destinataire> items) { 
			super(activity, textViewResourceId, items); 
			this.items = items;
			this.resource = textViewResourceId;
			this.activity = activity;
		} 

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {


			LinearLayout view;
			// New rows are a LinearLayout wrapping the inflated row layout; recycled rows are
			// reused as they are, which relies on every convertView being one of these
			// LinearLayouts.
			if (convertView == null) {
				view = new LinearLayout(EnvoisMail4.this);
				LayoutInflater vi; 
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resource, view,true);

			} else {
				view = (LinearLayout) convertView;
			}

			// A null entry leaves the row's views and listeners as they already were.
			final Destinataire destinataire = items.get(position);
			if (destinataire != null) {

				TextView ReceiverName = (TextView) view.findViewById(R.id.ReceiverName);  
				TextView ReceiverMail = (TextView) view.findViewById(R.id.ReceiverEmailTxt); 

				Button modifyReceiverBtn = (Button) view.findViewById(R.id.modifyReceiverBtn);
				Button deleteBtn =  (Button) view.findViewById(R.id.deleteReceiver); 

				if(ReceiverName != null){
					ReceiverName.setText(destinataire.getPrenom());
				}

				if(ReceiverMail != null){
					ReceiverMail.setText(destinataire.getEmail());
				}
				// Listeners are set again on every bind, so a recycled row acts on its current
				// position.
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						((EnvoisMail4)activity).DeleteRowInListView(position);
					}
				});
				
				
				modifyReceiverBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((EnvoisMail4)activity).updateRowInListView(position);
					} 
				});

			}

			return view;
		}
	}
	
	
	
	/**
	 * Removes the entry from the shared list. If the list becomes empty, EnvoisMail2 opens so a
	 * recipient can be added, and this screen stays behind it. Otherwise the screen restarts
	 * itself with its own intent to redraw; for example, deleting one of 2 entries restarts it
	 * with 1 row.
	 */
	public void DeleteRowInListView(int position){
		EnvoisMail2.listeDestinataires.remove(position);

		if(EnvoisMail2.listeDestinataires.size()<1)
		{
			
			FlurryAgent.onPageView();
			Intent intent = new Intent(EnvoisMail4.this,EnvoisMail2.class);
			startActivity(intent);

		}else{
			startActivity(getIntent());
			finish();
		}


	}

	/**
	 * Hands the row index to EnvoisMail2 through its static position field before opening it.
	 */
	public void updateRowInListView(int position){

		FlurryAgent.onPageView();
		Intent intent = new Intent(EnvoisMail4.this,EnvoisMail2.class);
		EnvoisMail2.position = position;
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The shared list may have changed while another screen was on top, e.g. its last entry
		// deleted before backing out of EnvoisMail2: send is refused while it is empty.
		flagRL01 = EnvoisMail2.listeDestinataires.size() < 1 ? 1 : 0;
		// Redraws the rows from the shared list after the flag has been updated.
		m_adapter.notifyDataSetChanged();
	}
	@Override 
	public void onDestroy() { 
		// Only calls the base class; the database manager was already closed in onCreate.
		super.onDestroy(); 
	} 
}
