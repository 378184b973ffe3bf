/*
 * Drives the consent step at startup: requestUserConsent asks the User Messaging Platform for
 * fresh consent information, and loadForm runs only when a form is available. The loaded form is
 * stored in the static consentform field and shown only while consent is REQUIRED. An update
 * failure, a load failure, a dismissed form and no form needed all end by starting SplashScreen
 * with no transition and finishing this activity, so Back never returns here.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import pelvitia.torrolix.Utils.AppOpenManager;

/**
 * Shows the consent form when one is needed, then moves on to SplashScreen, also when the form
 * fails or is dismissed without consent.
 */
public class ConsentActivity extends BaseActivity {
    private AppOpenManager appOpenManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        // The consent request starts right away from onCreate, so each creation of this activity
        // asks again.
        requestUserConsent();

    }

    /**
     * Called once from onCreate; the two listeners it registers are the only places that decide
     * between loading the form and leaving.
     */
    protected void requestUserConsent() {
        // The under-age-of-consent tag is sent as false on every request.
        consentRequest = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();
        // consentInformation must be set before the callbacks run, since both the success listener
        // and loadForm read it.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation
                .requestConsentInfoUpdate(
                        this,
                        consentRequest,
                        new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                            @Override
                            public void onConsentInfoUpdateSuccess() {
                                // The consent information state was updated.
                                // You are now ready to check if a form is
                                // available.
                                if (consentInformation
                                        .isConsentFormAvailable()) {
                                    // loadForm is reached only from here, after a successful
                                    // update reports a form.
                                    loadForm();
                                }else {
                                    // With no form available there is nothing to show, so the app
                                    // goes straight on.
                                    Intent i = new Intent(ConsentActivity.this, SplashScreen.class);
                                    startActivity(i);
                                    // overridePendingTransition(0, 0) right after startActivity
                                    // suppresses the switch animation, as on each of the other
                                    // exit paths.
                                    overridePendingTransition(0, 0);
                                    ConsentActivity.this.finish();
                                }

                            }
                        },
                        new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                            @Override
                            public void onConsentInfoUpdateFailure(
                                    FormError formError) {
                                // Handle the error.
                                Log.d("UMP", formError.getMessage());

                                Intent i = new Intent(ConsentActivity.this, SplashScreen.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                ConsentActivity.this.finish();
                            }
                        });
    }

    protected void loadForm() {
        UserMessagingPlatform
                .loadConsentForm(
                        this,
                        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(
                                    ConsentForm consentform) {
                                // The form is kept in the static field even when it is not shown.
                                ConsentActivity.consentform = consentform;
                                // A status other than REQUIRED, such as already obtained or not
                                // required, skips the form.
                                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                    consentform
                                            .show(ConsentActivity.this,
                                                    new ConsentForm.OnConsentFormDismissedListener() {
                                                        @Override
                                                        public void onConsentFormDismissed(
                                                                FormError formError) {
                                                            // Moves on whatever the outcome: with consent
                                                            // OBTAINED and no error the app can start
                                                            // requesting ads, otherwise the status the form
                                                            // left applies.
                                                            Intent i = new Intent(ConsentActivity.this, SplashScreen.class);
                                                            startActivity(i);
                                                            overridePendingTransition(0, 0);
                                                            // Finishing after startActivity removes this
                                                            // activity, so Back from SplashScreen does not
                                                            // reopen the consent screen.
                                                            ConsentActivity.this.finish();
                                                        }
                                                    });
                                }else {

                                    Intent i = new Intent(ConsentActivity.this, SplashScreen.class);
                                    startActivity(i);
                                    overridePendingTransition(0, 0);
                                    ConsentActivity.this.finish();

                                }
                            }
                        },
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(
                                    FormError formError) {
                                // On a load failure a toast is shown and the app goes on to the
                                // splash screen.
                                Toast.makeText(ConsentActivity.this, "Error", Toast.LENGTH_LONG).show();
                                Intent i = new Intent(ConsentActivity.this, SplashScreen.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                ConsentActivity.this.finish();
                            }
                        }
                );
    }
}
