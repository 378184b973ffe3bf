/*
 * Shows one greeting card's details (theme name, card name, size, preview image and price note)
 * and sends the user on to video playback or to one of several sending flows. The card and theme
 * come from intent extras and are saved to MyPreferences, or are read back from there when the
 * activity starts without extras. The Facebook button starts a login whose callback reads the
 * profile through an asynchronous Graph request, stores it as the sender in the local sender
 * table, then calls goToNextPage to open either the Facebook email flow or the sender form. The
 * login result only reaches that callback because onActivityResult forwards it to the
 * CallbackManager held in the field. Card type 2 hides the email and Facebook options and sends
 * through a web view instead.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.Set;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Theme;

/**
 * Holds the displayed card, its theme and the sender read from the database; the Graph callbacks
 * overwrite the sender field with the profile they store.
 */
public class CardDetails extends BaseActivity {
	VideoView videos;
    private DABManagerExpediteur dabManagerExpediteur;
	Carte Card;
	Theme theme;
	int  size;
    private Expediteur expediteur;
    private CallbackManager callbackManager;
    private TextView textPrice;


    String videoStr,cardFileName;
	/**
	 * Set when the current token holds the email permission; nothing resets it, so once true it
	 * stays true for the life of this activity.
	 */
	private boolean isExist = false;
	/**
	 * Starts as "mail"; the Graph callbacks replace it with the profile email, or with an empty
	 * string when email was not granted.
	 */
	private String Useremail = "mail";

	int cardID;
	String selectedCard;
    String selectedTheme;
    private Button envoi_mms;

    private Button surEmail;

    /**
     * Set by onCancel and cleared by onSuccess; while it is true goToNextPage opens nothing.
     */
    private boolean isCanceled = false;

    private Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        setContentView(R.layout.card_detail);

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Extras win over the saved copies: a fresh launch stores the card and theme, and a start
        // without extras reads back the last ones stored. Both must come out non-null, since the
        // name reads below dereference them.
        if (this.getIntent().getExtras() != null) {

            Card = this.getIntent().getExtras().getParcelable("cardDetails");
            theme = this.getIntent().getExtras().getParcelable("theme");

            MyPreferences.getInstance(getApplicationContext()).setCarte(Card);
            MyPreferences.getInstance(getApplicationContext()).setTheme(theme);
        }
        else {
            Card = MyPreferences.getInstance(getApplicationContext()).getCarte();
            theme = MyPreferences.getInstance(getApplicationContext()).getTheme();
        }


		selectedTheme = theme.getName();
		selectedCard = Card.getName();

	    cardID = Card.getID();

	    size = Card.getWeight();
	    cardFileName = Card.getFileName();

        dabManagerExpediteur = new DABManagerExpediteur(this);
		
	    TextView cardName = (TextView)findViewById(R.id.textCardName);
	    Button play = (Button)findViewById(R.id.playbutton);
        TextView videoName = (TextView)findViewById(R.id.cardDetailName);
        TextView videoSize = (TextView)findViewById(R.id.cardDetailSize);
        textPrice = (TextView)findViewById(R.id.textView1);
        ImageView image = (ImageView)findViewById(R.id.cardScreenImage);

        envoi_mms = (Button)findViewById(R.id.envoi_mms);

		surEmail = (Button)findViewById(R.id.sur_Email);

        Button back = (Button)findViewById(R.id.home_themePage);
        loginButton = (Button) findViewById(R.id.login_button);

        // The database is open only for this read; the Graph callbacks reopen it for their own
        // inserts.
        dabManagerExpediteur.open();
        expediteur = dabManagerExpediteur.getExpediteur();
        dabManagerExpediteur.close();

        Button backButton = findViewById(R.id.back);
        // Passing 0, 0 to overridePendingTransition after finish closes this screen without an
        // exit animation.
        backButton.setOnClickListener(view -> {
            setBack(true);
            finish();
            overridePendingTransition(0,0);
        });

        String message = getString(R.string.send_email);
        SpannableString ss1=  new SpannableString(message);
        // Enlarges the send_email text by 1.5 from character 10 to its end, so setSpan throws if
        // that string is shorter than 10 characters; the Facebook label below does the same from
        // character 11.
        ss1.setSpan(new RelativeSizeSpan(1.5f), 10, message.length(), 0);
        surEmail.setText(ss1);


        String msg = getString(R.string.send_facebook);
        SpannableString ss2=  new SpannableString(msg);
        ss2.setSpan(new RelativeSizeSpan(1.5f), 11, msg.length(), 0);
        loginButton.setText(ss2);


        // Initializes the SDK again and replaces the CallbackManager made above; the login
        // callback is registered on this second instance, which is the one the field holds for
        // onActivityResult.
        FacebookSdk.sdkInitialize(CardDetails.this);
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        isCanceled = false;

                        try {

                            // Throws if there is no current token, which the outer catch logs.
                            // Because the login asks only for public_profile, email appears here
                            // only if the token already carries it.
                            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();

                            for (String permission: permissions){
                                if (permission.equals("email")){
                                    isExist = true;
                                }
                            }

                            if (isExist){

                                // Runs asynchronously. If parsing or the insert fails, no sender
                                // is stored and the sender form opens instead of the email flow.
                                GraphRequest requestMe = GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        (object, response) -> {
                                            try {
                                                expediteur = new Expediteur();
                                                expediteur
                                                        .setEmail(object.getString("email"));
                                                Useremail = object.getString("email");
                                                expediteur.setNom(object.getString("last_name"));
                                                expediteur.setPrenom(object.getString("first_name"));
                                                expediteur.setCivilite(object.getString("gender"));
                                                expediteur.setPays("");
                                                expediteur.setPub(0);
                                                expediteur.setTelephone("");

                                                dabManagerExpediteur.open();
                                                dabManagerExpediteur
                                                        .insertExpediteur(expediteur);
                                                dabManagerExpediteur.close();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                goToNextPage(false);
                                                return;
                                            }
                                            goToNextPage(true);
                                        });
                                GraphRequestBatch batch = new GraphRequestBatch(requestMe);
                                batch.executeAsync();
                            }
                            else{
                                // Uses optString, so missing profile fields become empty strings
                                // instead of throwing, and goToNextPage(false) runs even when the
                                // insert fails.
                                GraphRequest requestMe = GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        (object, response) -> {
                                            try {
                                                expediteur = new Expediteur();
                                                // Without the email permission the stored sender
                                                // gets an empty email, and empty fields for what the
                                                // profile lacks; the sender form asks for them.
                                                Useremail = "";
                                                expediteur.setEmail("");
                                                expediteur.setNom(object.optString("last_name"));
                                                expediteur.setPrenom(object.optString("first_name"));
                                                expediteur.setCivilite(object.optString("gender"));
                                                expediteur.setPays("");
                                                expediteur.setPub(0);
                                                expediteur.setTelephone("");

                                                dabManagerExpediteur.open();
                                                dabManagerExpediteur
                                                        .insertExpediteur(expediteur);
                                                dabManagerExpediteur.close();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            goToNextPage(false);
                                        });
                                GraphRequestBatch batch = new GraphRequestBatch(requestMe);
                                batch.executeAsync();

                            }
                        }catch (Exception e){
                            // Any failure before a Graph request is sent ends here, and the user
                            // stays on this screen.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onCancel() {
                        isCanceled = true;

                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });


        loginButton.setOnClickListener(v -> {
            // Sets the premium flag to false, then asks only for public_profile; the result comes
            // back through onActivityResult to the callback registered above.
            SharedPreference.getInstance(CardDetails.this).setIsPremium(false);
                    LoginManager.getInstance().logInWithReadPermissions(
                            CardDetails.this,
                            Arrays.asList("public_profile"));

        });
			// Any positive price shows the fixed email or Facebook tariff; a price of zero or
			// below shows the free notice.
			if(Card.getPrice()>0){
				textPrice.setText("* Tarif de l'envoi par Email ou Facebook : 0,79 ");
			}else{
				textPrice.setText("* Envoi gratuit");
			}



        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                    FlurryAgent.onPageView();
                    Intent intent = new Intent(CardDetails.this,Main.class);
                    startActivity(intent);
                    finish();
			}
		});

		// Loads the preview from a path built from the card ID, so ID 42 gives 42/42_main.png. The
		// image is resized to the width_image and height_cellule dimensions and center-cropped.
		Glide.with(getApplicationContext())
                .load(Uri.parse("https://video.greetings.example/iphone/images/cartes/"+cardID+"/"+cardID+"_main.png"))
                .override((int)getResources().getDimension(R.dimen.width_image), (int)getResources().getDimension(R.dimen.height_cellule))
                .centerCrop()
                .into(image);

		
		cardName.setText(selectedTheme);
		videoName.setText(selectedCard);
		// Card weight gets a ko suffix, so a weight of 350 reads 350ko.
		videoSize.setText(size+"ko");
		videos = (VideoView)findViewById(R.id.cardVideo);
		
		// The video sits beside the preview under the same ID folder, so ID 42 gives 42/42.mp4; it
		// is only handed to Media when play is tapped.
		videoStr = "https://video.greetings.example/iphone/images/cartes/"+cardID+"/"+cardID+".mp4";

        envoi_mms.setOnClickListener(v -> {

			// Sets the premium flag to true before branching on card type.
			SharedPreference.getInstance(CardDetails.this).setIsPremium(true);




			// Type 2 cards go to the web view under the extra key cardDetails, the key this
			// activity reads. Other cards go to SendMmsMail under the key Card, after both
			// wall-posting flags are cleared.
			if (Card.type == 2){

				Intent newintent = new Intent(CardDetails.this, CardDetailsWebView.class);
				newintent.putExtra("cardDetails", Card);
				newintent.putExtra("theme", theme);
				startActivity(newintent);
			}else {
				Consts.posterSurMonMur = false;
				Consts.posterSurLeMurDAmis = false;
				FlurryAgent.onPageView();
				Intent newintent = new Intent(CardDetails.this, SendMmsMail.class);
				newintent.putExtra("Card", Card);
				newintent.putExtra("theme", theme);
				startActivity(newintent);
			}
        });


		play.setOnClickListener(v -> {
            FlurryAgent.onPageView();
            Intent intent = new Intent(CardDetails.this,Media.class);
            intent.putExtra("video",videoStr);
            Log.d("VIDEO LINK === ",videoStr);
            startActivity(intent);
        });


        surEmail.setOnClickListener(v -> {
            // The email path sets the premium flag to false and clears both wall-posting flags
            // before opening EnvoisMail1 with the card and theme.
            SharedPreference.getInstance(CardDetails.this).setIsPremium(false);
            Consts.posterSurMonMur=false;
            Consts.posterSurLeMurDAmis=false;
            FlurryAgent.onPageView();
            Intent newintent = new Intent(CardDetails.this,EnvoisMail1.class);
            newintent.putExtra("Card", Card);
            newintent.putExtra("theme", theme);
            startActivity(newintent);
        });

		// Runs last because it needs textPrice, surEmail, loginButton and envoi_mms already bound.
		setButtonsVisibilities();

	}

	/**
	 * Type 2 cards keep only the MMS button, with the whole send_mms_cvp label enlarged and
	 * centered. Other cards show the price note and the email and Facebook buttons, and enlarge
	 * only the first 18 characters of send_mms, so that string must be at least 18 characters
	 * long. The left-aligned label gets 12 pixels of padding, since setPadding takes pixels.
	 */
	private void setButtonsVisibilities() {

		if (Card.type == 2){
			textPrice.setVisibility(View.GONE);
			surEmail.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			String message = getString(R.string.send_mms_cvp);
			SpannableString ss1=  new SpannableString(message);
			ss1.setSpan(new RelativeSizeSpan(1.5f), 0, message.length(), 0);
			envoi_mms.setText(ss1);
			envoi_mms.setGravity(Gravity.CENTER);
		}else {
			textPrice.setVisibility(View.VISIBLE);
			surEmail.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
			String message = getString(R.string.send_mms);
			SpannableString ss1=  new SpannableString(message);
			ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 18, 0);
			envoi_mms.setText(ss1);
			envoi_mms.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			envoi_mms.setPadding(12,0,0,0);

		}
	}


	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Back returns to CardList, clearing the activities above it, and finishes this one; the
	      // call to super still runs afterwards for every key, back included.
	      if(keyCode == KeyEvent.KEYCODE_BACK) {
	         Intent backToCartesActivity = new Intent(CardDetails.this, CardList.class);
	         overridePendingTransition(0, 0);
	         backToCartesActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         startActivity(backToCartesActivity);
	         finish();
	         overridePendingTransition(0, 0);
	      }

	      return super.onKeyDown(keyCode, event);
	   }








    /**
     * The parameter shadows the field isExist. True means a sender with an email was stored: the
     * card name, the card ID and this activity go to Consts, and EnvoisMail7Facebook opens with
     * CLEAR_TOP while this activity stays. False sets mail to "false" and mode to "facebook", then
     * opens the sender form EnvoisMail3Facebook.
     */
    private void goToNextPage (boolean isExist ){


        if (!isCanceled){

            if (isExist){
                Consts.Card_Name = selectedCard;
                Consts.Card_ID = cardID;
                Consts.curCardDetail = CardDetails.this;
                Intent newintent = new Intent(CardDetails.this,
                        EnvoisMail7Facebook.class);
                newintent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newintent);
            }
            else
            {
                Consts.Card_Name = selectedCard;
                Consts.Card_ID = cardID;
                // This activity finishes below, so it is not kept.
                Consts.curCardDetail = null;
                Intent newintent = new Intent(CardDetails.this,
                        EnvoisMail3Facebook.class);
                SharedPreference.getInstance(CardDetails.this).setMail("false");
                SharedPreference.getInstance(CardDetails.this).setMode("facebook");

                startActivity(newintent);
                finish();
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginManager delivers its result through this call; unless it is forwarded here, the
        // registered FacebookCallback never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
