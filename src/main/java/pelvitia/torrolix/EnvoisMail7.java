/*
 * Sends an electronic greeting card chosen in earlier screens and shows its preview first.
 * onCreate gathers everything needed: the sender from the local database, the recipients from the
 * launching intent, and the message and date from default preferences. It also reads the card's
 * id, type and price from MyPreferences, shows the card image and wires the buttons. A free card
 * is sent at once through the send task. A paid card, or any card when the premium flag is set, is
 * sent only after the user confirms and the billing helper calls onSuccessPurchase. sendMessage
 * posts a form-encoded request, writes one history row per returned card id and returns the
 * response only on success, so the task knows whether to open the confirmation screen.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import torrolix.market.billing.util.BillingClientHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.object.Destinataire;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Historique;

/**
 * The billing helper calls back into this activity, and only a successful purchase goes on to send
 * the card.
 */
public class EnvoisMail7 extends BaseActivity implements BillingClientHelper.BillingClientHelperListener {

	int cardID;
	String timbre;
	private String cardName;

	private String message;
	private String todayDate;
	private DABManagerExpediteur dabManagerExpediteur;
	private DABManagerHistorique dabManagerHistorique;
	private Expediteur expediteur;
	private ArrayList<Destinataire> listeDestinataires;
	/**
	 * Card price read in onCreate; any value above zero makes the send button ask for payment.
	 */
	double price = 0.00;
	/**
	 * The sender's pub value; 1 hides the tips checkbox, and sendMessage sets it to 1 when the box
	 * is checked.
	 */
	private int tipAccept;
	private CheckBox tipsCheck;
	private String uuid;
	private BillingClientHelper mHelper;
	private PurchaseDatabase mPurchaseDatabase;
	private static final String DB_INITIALIZED = "db_initialized";

	private String prefixName;
	private String myName;
	private String senderFirstName;
	private String myPhone;
	private String myEmail;
	private int confirmReceive;
	int cardType;
	/**
	 * For card type 2, the server id and video id build the preview URLs and are appended to the
	 * donnees array.
	 */
	String serverId;
	String videoId;
	String videoStr;

	ImageView cardImage;
	VideoView videos;
	Button sendButton;

	/**
	 * Premium flag from SharedPreference; when true, even a card priced at zero goes through
	 * billing.
	 */
	private boolean isMMs;

	SharedPreferences details;

	/**
	 * Escapes a value for a quoted string of the arrays in the request body: each backslash is
	 * doubled and each double quote gets a backslash, so a"b\c becomes a\"b\\c. The body's field
	 * values are URL-encoded when it is built. The input must not be null.
	 */
	public String verifyString(String strToVerify)
	{
		strToVerify=strToVerify.replaceAll("\\\\", "\\\\\\\\");
		if(strToVerify.contains("\""))
			strToVerify=strToVerify.replace("\"", "\\\"");

		return strToVerify;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mail_7);
		listeDestinataires=new ArrayList<Destinataire>();
		dabManagerExpediteur = new DABManagerExpediteur(this);
		dabManagerHistorique = new DABManagerHistorique(this);
		dabManagerExpediteur.open();

		// The sender is read once here, between open and close; sendMessage reopens the same
		// manager to save it.
		expediteur = dabManagerExpediteur.getExpediteur();

		dabManagerExpediteur.close();
		// Replaces the empty list created above with the recipients passed by the previous screen
		// under "DestList".
		listeDestinataires = getIntent().getParcelableArrayListExtra(
				"DestList");

		final Button toHome =   findViewById(R.id.home_themePage);
		toHome.setOnClickListener(view -> {
			FlurryAgent.onPageView();
			Intent in = new Intent(EnvoisMail7.this, Main.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
			overridePendingTransition(0, 0);
		});
		// Back
		final Button retour =   findViewById(R.id.back);
		retour.setOnClickListener(view -> {
			setBack(true);
			finish();
			overridePendingTransition(0, 0);
		});
		mPurchaseDatabase = new PurchaseDatabase(EnvoisMail7.this);
		details= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The stored uid takes precedence; ANDROID_ID is used only when none was saved. Either way
		// it becomes the last item of the expediteur array.
		if(SharedPreference.getInstance(this).getUid()!=null)
			uuid=SharedPreference.getInstance(this).getUid();
		else
			uuid = (Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

		// Escaped once here because it is inserted between quotes in the donnees array.
		message = verifyString(details.getString("Message", ""));
		System.out.println("UUiD"+uuid);
		this.confirmReceive=details.getInt("Confirm",0);

		prefixName=verifyString(expediteur.getCivilite());
		senderFirstName=verifyString(expediteur.getPrenom());
		myName=verifyString(expediteur.getNom());
		myPhone=verifyString(expediteur.getTelephone());
		myEmail=verifyString(expediteur.getEmail());
		tipsCheck = findViewById(R.id.TipsCheckbox);
		// With pub equal to 1 the checkbox is hidden; otherwise it starts checked, so sendMessage
		// records acceptance unless the user unticks it.
		tipAccept=expediteur.getPub();
		if(String.valueOf(tipAccept).equals("1"))
			tipsCheck.setVisibility(View.GONE);
		else
			tipsCheck.setChecked(true);
		todayDate = details.getString("date", "");
		System.out.println("todaydate "+todayDate);
		cardName=MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
		cardID=MyPreferences.getInstance(getApplicationContext()).getCarte().getID();

		price =MyPreferences.getInstance(getApplicationContext()).getCarte().getPrice() ;
		// Consts.Card_Timbre is used when set; otherwise "timbre_cc" is sent in the donnees array.
		if(Consts.Card_Timbre==null)
			timbre = "timbre_cc";
		else
			timbre=Consts.Card_Timbre;
		cardImage =  findViewById(R.id.overviewImage);
		videos =  findViewById(R.id.overviewVideo);
		sendButton =   findViewById(R.id.Envoyer);
		cardType = MyPreferences.getInstance(getApplicationContext()).getCarte().getType();

		final Button playButton = findViewById(R.id.overview_playbutton);
		TextView textView = findViewById(R.id.innerOverviewText);
		// The preview shows the message as typed, not escaped for the request.
		textView.setText(details.getString("Message", ""));
		serverId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardServerId();
		videoId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardVideoId();

		// Type 2 cards are custom ones served from a host named by serverId and a file named by
		// videoId; every other type is found by cardID alone. A card with id 42 plays
		// .../cartes/42/42.mp4.
		videoStr = (cardType == 2)?"https://"+serverId+".greetings.example/preview/"+videoId+".mp4":"https://video.greetings.example/iphone/images/cartes/"+cardID+"/"+cardID+".mp4";
		isMMs = SharedPreference.getInstance(EnvoisMail7.this).getPremium();
		String srcImage = (cardType == 2)?"https://"+serverId+".greetings.example/preview/"+videoId+".jpg":"https://video.greetings.example/iphone/images/cartes/"+cardID+"/"+cardID+"_main.png";
		Glide.with(getApplicationContext()).load(Uri.parse(srcImage)).into(cardImage);
		playButton.setOnClickListener(view -> {
			FlurryAgent.onPageView();
			Intent go_video = new Intent(EnvoisMail7.this, Media.class);
			go_video.putExtra("video", videoStr);
			startActivity(go_video);
		});

		mHelper = new BillingClientHelper(this, this);
		// A card with price 0.00 and isMMs false skips the dialog and sends directly.
		sendButton.setOnClickListener(view -> {
			if((price >0.00) || isMMs)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(EnvoisMail7.this);
				builder.setMessage("Voulez vous envoyer cette carte payante?")
						.setCancelable(false)
						.setPositiveButton("Oui", (dialog, id) -> {

							// Only starts the billing flow; the card is sent later from
							// onSuccessPurchase, and a cancelled or failed purchase sends nothing.
							mHelper.startConnection("cartepremium2");
						})
						.setNegativeButton("Non", (dialog, id) -> dialog.cancel());
				AlertDialog alert11 = builder.create();

				alert11.setTitle("Carte Payante");
				alert11.setIcon(R.drawable.warning);

				alert11.show();
			}
			else
				new send().execute();
		});

		((Button) findViewById(R.id.info_7)).setOnClickListener(view -> {
			FlurryAgent.onPageView();
			startActivity(new Intent(EnvoisMail7.this, HelpPage.class));
		});
	}
	/**
	 * Dialog ids handled by onCreateDialog; any other id yields no dialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;

	/**
	 * Builds a warning dialog that cannot be cancelled with back. OK just closes it, and the
	 * negative button opens the help page after its locale placeholders are filled in.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						(dialog, i) -> startActivity(new Intent(Intent.ACTION_VIEW, helpUri)));
		return builder.create();
	}

	/**
	 * With a French locale for France, a URL holding %lang% and %region% gets "fr" for each. A URL
	 * holding neither placeholder is returned unchanged.
	 */
	private String replaceLanguageAndRegion(String url) {
		// Substitute language and or region if present in string
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase())
					.replace("%region%", locale.getCountry().toLowerCase());
		}
		return url;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final ProgressDialog progressDialog;
		switch (id) {
			case DIALOG_DOWNLOAD_PROGRESS:
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Chargement en cours...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
				return progressDialog;
			case DIALOG_CANNOT_CONNECT_ID:
				return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
			default:
				return null;
		}
	}
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the purchase database opened in onCreate.
		mPurchaseDatabase.close();

	}
	/**
	 * Runs on the send task's worker thread. Any exception, or a response not starting with "[1",
	 * makes it return null, which onPostExecute treats as a failed send.
	 */
	private String sendMessage()
	{
		// Saving pub before the request means the sender stays marked as accepting tips even when
		// the send then fails.
		if(tipsCheck.isChecked()){
			expediteur.setPub(1);
			tipAccept=1;
			dabManagerExpediteur.open();
			dabManagerExpediteur.updateExpediteur(expediteur.getId(), expediteur);
			dabManagerExpediteur.close();
		}
		String result = "";
		try {
			HttpClient httpclient = HttpClientBuilder.create().build();


			HttpPost httppost = new HttpPost("https://www.greetings.example/hz/mobile/sending.php");

			// Uses the default locale, so month names follow the device language; the stored
			// timestamp is lowercased below.
			SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
			// Reads todayDate by position: chars 0-1 are the day, 3-4 the month and 6-9 the year.
			// They are reordered into year-month-day. A string shorter than 10 chars throws here,
			// the catch below logs it, and nothing is sent.
			String day =todayDate.substring(0, 2);
			String month= todayDate.substring(3,5);
			String year=todayDate.substring(6,10);
			String date2= year+"-"+month+"-"+day;
			System.out.println("date2  "+date2);
			System.out.println("todayDate  "+ 2+" "+todayDate);
			Historique h;
			int sizeList=listeDestinataires.size();

			// The donnees field, which follows the expediteur field. This variant ends the message
			// with a literal backslash-n.
			String noVideoDatas = "&donnees=" + URLEncoder.encode("[" + cardID + ",\"" + timbre + "\",\"" + message + "\\n\",\"" + date2 + "\",\"\"]", "UTF-8");
			// Type 2 cards send two extra items, videoId and serverId, and the message without the
			// trailing backslash-n.
			String videoDatas = "&donnees=" + URLEncoder.encode("[" + cardID + ",\"" + timbre + "\",\"" + message + "\",\"" + date2 + "\",\"\",\"" + videoId + "\",\"" + serverId + "\"]", "UTF-8");

			String listToSend = (cardType == 2)?videoDatas: noVideoDatas;

			// The body holds the form fields expediteur, donnees, origine and destinataire, each
			// an array in bracket notation, URL-encoded as a form expects. The sender fields were
			// escaped with verifyString in onCreate.
			StringBuilder stringToSent= new StringBuilder("expediteur=" + URLEncoder.encode("[\"" + prefixName + "\",\"" + myName + "\",\"" + senderFirstName + "\",\"" + myEmail + "\","+tipAccept+","
					+ "\"" + myPhone + "\",\"" + uuid + "\"]", "UTF-8") + listToSend + "&origine=" + URLEncoder.encode("[\"android\"]", "UTF-8") + "&destinataire=");
			// Each recipient becomes [first name, email, "NULL", confirmReceive], with the name
			// trimmed and both strings escaped.
			StringBuilder destinataires= new StringBuilder("[");
			for(int i=0;i<sizeList;i++){
				destinataires.append("[\"" + verifyString(listeDestinataires.get(i).getPrenom().trim()) + "\",\"" + verifyString(listeDestinataires.get(i).getEmail())
						+"\",\"NULL\"," + confirmReceive +"],");

			}
			// Drop the trailing comma of the recipient list
			destinataires.deleteCharAt(destinataires.length()-1);

			destinataires.append("]");
			stringToSent.append(URLEncoder.encode(destinataires.toString(), "UTF-8"));
			System.out.println("stringToSent "+stringToSent);
			StringEntity entity=new StringEntity(stringToSent.toString(),"UTF-8");
			entity.setContentEncoding("UTF-8");


			httppost.setEntity(entity);

			httppost.setHeader("Content-Type","application/x-www-form-urlencoded charset=utf-8");
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entityResponse=response.getEntity();
			result=EntityUtils.toString(entityResponse);
			// A response shorter than two characters throws here and is caught, so the send counts
			// as failed.
			String cyberCarteID=result.substring(0,2);

			String timeStamp = df.format(new Date(System.currentTimeMillis()));
			// A response starting with "[1" carries the ids of the sent cards
			if(cyberCarteID.equals("[1")) {
				dabManagerHistorique.open();
				// Strips the first four and last three characters and then every quote. For
				// example, [1,["12","34"]] becomes 12,34, giving ids 12 and 34.
				String newStr=result.substring(4);
				newStr=newStr.substring(0,newStr.length()-3);

				newStr=newStr.replaceAll("\"","");
				if (newStr.contains(",")) {
					String[] tab=newStr.split(",");
					// Id tab[i] is matched to recipient i by position. With fewer ids than
					// recipients, only the recipients with an id get a row.
					for(int i=0;i<sizeList && i<tab.length;i++){
						h=new Historique(cardID,timeStamp.toLowerCase(),cardName,expediteur.getEmail(),listeDestinataires.get(i).getEmail(),1,tab[i],0);
						dabManagerHistorique.insertHistorique(h);
					}
				} else {
					// A single id is stored for the first recipient only.
					h=new Historique(cardID,timeStamp.toLowerCase(),cardName,expediteur.getEmail(),listeDestinataires.get(0).getEmail(),1,newStr,0);
					dabManagerHistorique.insertHistorique(h);
				}

				dabManagerHistorique.close();
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Not sent: the request failed or the server refused the card.
		return null;
	}
	@Override
	public void onSuccessPurchase() {
		// The purchase went through, so the card is now sent the same way as a free one.
		new send().execute();
	}

	@Override
	public void onCancelPurchase() {

	}

	@Override
	public void onFailPurchase() {

	}
	/**
	 * Runs sendMessage off the main thread. onPostExecute opens the confirmation screen and closes
	 * this one once the card is sent; otherwise the user is told and stays here to try again.
	 */
	public class send extends AsyncTask<String, Void ,String> {

		@Override
		protected String doInBackground(String... params) {
			return sendMessage();
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Void... result) {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("Affichage Interstitial","onPoste excute");
			// sendMessage returns null on any failure; the activity stays open so the user can
			// press send again.
			if(result==null){
				Toast.makeText(EnvoisMail7.this, "L'envoi de la carte a échoué, veuillez réessayer", Toast.LENGTH_LONG).show();
				return;
			}

			Intent send=new Intent(EnvoisMail7.this,ConfirmationActivity.class);


			startActivity(send);
			finish();
		}

	}
}
