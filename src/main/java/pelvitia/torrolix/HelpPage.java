/*
 * Help screen with a back button, a link that reopens the consent flow, and a link that opens the
 * privacy policy page in a browser. Reopening consent resets the stored consent information,
 * requests an update through the User Messaging Platform, loads the form when one is available,
 * and shows it only when status is REQUIRED. When the form closes with consent OBTAINED and no
 * error, Main starts and this screen finishes.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import pelvitia.torrolix.constantes.MyPreferences;

public class HelpPage extends BaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.help);

		Button backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				setBack(true);
				// Stores true through sethelppage; FlurryListActivity.onStop checks gethelppage
				// and then resets it to false.
				new MyPreferences(getApplicationContext()).sethelppage(true);
				FlurryAgent.onPageView();
				finish();
			}
		});

		TextView changeConsent = findViewById(R.id.changeConsent);
		changeConsent.setPaintFlags(changeConsent.getPaintFlags() |
				Paint.UNDERLINE_TEXT_FLAG);
				changeConsent.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// reset clears the stored consent state, so the following update treats
						// the user as not yet asked and the form can appear again.
						UserMessagingPlatform.getConsentInformation(HelpPage.this).reset();
						requestUserConsent();
					}
				});

		TextView confidentialityText = findViewById(R.id.confidentialityText);
		confidentialityText.setPaintFlags(confidentialityText.getPaintFlags() |
				Paint.UNDERLINE_TEXT_FLAG);
				confidentialityText.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cards-app.example/info/politiqueconfidentialite"));
						startActivity(intent);
					}
				});
	}
	
	protected void requestUserConsent()
	{
		// Not tagged as under the age of consent; the parameters and consent information are kept
		// in fields that the callbacks and loadForm read later.
		consentRequest = new ConsentRequestParameters.Builder()
		.setTagForUnderAgeOfConsent(false)
		.build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				consentRequest,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						// The consent information state was updated.
						// You are now ready to check if a form is available.
						if (consentInformation.isConsentFormAvailable()) {
							// A form is loaded only when UMP reports one available; otherwise the
							// update ends with nothing shown.
							loadForm();
						}
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
						// Any update failure shows only a generic Error toast; formError's details
						// are not displayed.
						Toast toast = Toast.makeText(HelpPage.this, "Error", Toast.LENGTH_LONG);
						toast.show();
					}
				});
                
	}
	
	
	protected void loadForm()
	{
		// Loads a consent form.
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						// A status other than REQUIRED leaves the loaded form unshown.
						if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
							consentForm.show(
									HelpPage.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
											// Dismissal with an error or with a status other than
											// OBTAINED leaves the user on this screen.
											if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && formError==null){
												Intent intent = new Intent(HelpPage.this, Main.class);
												startActivity(intent);
												finish();
											}
										}
									});
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
						// Handle the error.
						Toast toast = Toast.makeText(HelpPage.this, "Error", Toast.LENGTH_LONG);
						toast.show();
					}
				});
	}
    
}
