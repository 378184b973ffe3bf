/*
 * Collects the optional message and send date for the card currently held in MyPreferences, then
 * hands off to EnvoisMail2. onCreate shows the card title and a preview image; a card of type 2
 * builds its preview from its custom server and video ids, other cards from the card id. The date
 * button starts at today. mYear/mMonth/mDays are shared by onCreate, the date picker listener,
 * onCreateDialog and updateDisplay. Sending writes "Message" and "date" to default
 * SharedPreferences and Consts.Card_Date before starting EnvoisMail2; an empty message first asks
 * for confirmation.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pelvitia.torrolix.constantes.MyPreferences;
import pelvitia.torrolix.constantes.Utils;

public class EnvoisMail1 extends BaseActivity implements View.OnClickListener {
    /**
     * Id passed to showDialog; onCreateDialog turns this id into the date picker.
     */
    static final int DATE_DIALOG_ID = 0;
    String cardName;
    int cardID;
    int cardType;
    ImageView cardImage;
    TextView cardTitle;
    Button showDate;
    /**
     * Chosen date in Calendar form, so the month is zero-based. onCreate seeds it with today and
     * mDateSetListener changes it. onCreateDialog uses it to preset the picker, and updateDisplay
     * formats it.
     */
    private int mYear;
    private int mMonth;
    private int mDays;

    /**
     * Default SharedPreferences that carry the message and date to the next screen.
     */
    SharedPreferences details;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.mail_1);

        cardName = MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
        cardID = MyPreferences.getInstance(getApplicationContext()).getCarte().getID();
        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        cardType = MyPreferences.getInstance(getApplicationContext()).getCarte().getType();
        String customCardServerId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardServerId();
        String customCardVideoId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardVideoId();


        Button SendButton = (Button) findViewById(R.id.SendButton_1);
        final EditText get_message = (EditText) findViewById(R.id.messageBox);
        cardImage = (ImageView) findViewById(R.id.imageTheme);
        cardTitle = (TextView) findViewById(R.id.Title);
        showDate = (Button) findViewById(R.id.dateChooser);
        /* get the current date */
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateandTime = dateFormat.format(new Date());
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDays = c.get(Calendar.DAY_OF_MONTH);


        updateDisplay();
        Button  smallBackBtn=(Button) findViewById(R.id.back);

        // Leaves this screen with no transition animation.
        smallBackBtn.setOnClickListener(view -> {
            setBack(true);
            finish();
            overridePendingTransition(0, 0);
        });
        cardTitle.setText(cardName);
        showDate.setText(currentDateandTime);
        View header = findViewById(R.id.header);
        DisplayMetrics metrics = getResources()
                .getDisplayMetrics();
        // Screens 800 pixels tall or less hide the header.
        if(metrics.heightPixels<=800) {
            header.setVisibility(View.GONE);

        }else
            header.setVisibility(View.VISIBLE);
        /* building the alert dialog */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shown only when Send is pressed with an empty box. "Oui" stores an empty message and the
        // date, then continues. "Non" keeps the user here.
        builder.setMessage("Souhaitez-vous envoyer cette carte sans message ?")
                .setCancelable(false)
                .setNegativeButton("Non", (dialog, id) -> {
                    // if this button is clicked, just close
                    // the dialog box and do nothing
                })
                .setPositiveButton("Oui", (dialog, id) -> {
                    // send the card with an empty message
                    SharedPreferences.Editor edit = details.edit();
                    edit.putString("Message", "");
                    edit.commit();
                    Consts.Card_Date = showDate.getText().toString();
                    edit.putString("date", showDate.getText().toString());
                    edit.commit();
                    FlurryAgent.onPageView();
                    startActivity(new Intent(EnvoisMail1.this, EnvoisMail2.class));
                });
        // Built once here and reused by the Send handler on every empty send.
        final AlertDialog alert = builder.create();
        /* end Alert dialog */

        Glide.with(getApplicationContext())
                .load(Uri.parse(cardType == 2 ? "https://" + customCardServerId + ".postcards.example/preview/" + customCardVideoId + ".jpg" :
                        "https://video.postcards.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png"))
                .override((int) getResources().getDimension(R.dimen.width_image), (int) getResources().getDimension(R.dimen.height_cellule))
                .centerCrop()
                .into(cardImage);

        Button home = (Button) findViewById(R.id.home_themePage);
        // These taps reach onClick to hide the keyboard. The message box is registered too, but
        // onClick has no case for its id.
        findViewById(R.id.toolbar).setOnClickListener(EnvoisMail1.this);
        findViewById(R.id.header).setOnClickListener(EnvoisMail1.this);
        get_message.setOnClickListener(EnvoisMail1.this);
        findViewById(R.id.linear).setOnClickListener(EnvoisMail1.this);
        home.setOnClickListener(view -> {
            FlurryAgent.onPageView();
            startActivity(new Intent(EnvoisMail1.this, Main.class));
            finish();
        });

        SendButton.setOnClickListener(view -> {
            // Only an empty string counts as empty, so a message of spaces is sent as is.
            if (get_message.getText().toString().length() != 0) {

                String edittextVal = get_message.getText().toString();
                // Double quotes become single quotes, e.g. say "hi" is stored as say 'hi'.
                if (get_message.getText().toString().contains("\"")) {
                    edittextVal = get_message.getText().toString().replace("\"", "'");
                }
                System.out.println(edittextVal);
                SharedPreferences.Editor edit = details.edit();
                edit.putString("Message", edittextVal);
                // commit writes synchronously, so the values are saved before EnvoisMail2 is
                // started.
                edit.commit();
                Consts.Card_Date = showDate.getText().toString();
                edit.putString("date", showDate.getText().toString());
                edit.commit();
                FlurryAgent.onPageView();
                startActivity(new Intent(EnvoisMail1.this, EnvoisMail2.class));
            } else {
                alert.show();
            }
        });
        // The activity creates the dialog through onCreateDialog the first time; later clicks
        // reuse that dialog.
        showDate.setOnClickListener(view -> {
            // On button click show datepicker dialog
            showDialog(DATE_DIALOG_ID);
        });
    }

    // the call back received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // The fields take the picked date before it is checked, so a rejected date stays in them
        // until the error dialog's button resets them.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDays = day;
            final Calendar c = Calendar.getInstance();
            // set changes only the date, keeping the current time of day. The result is compared
            // with now minus 86,400,000 ms (24*60*60*1000). Today is accepted, and a date two or
            // more days back is always rejected.
            c.set(mYear, mMonth, mDays);
            c.getTimeInMillis();
            if (c.getTimeInMillis() < System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnvoisMail1.this);
                builder.setTitle("Erreur");
                builder.setIcon(R.drawable.calendar_icon);
                builder.setMessage("La date choisie est passée, veuillez choisir une autre date");

                // Resets the fields to today, but does not call updateDisplay, so the button keeps
                // its previous text.
                builder.setPositiveButton("Yes", (dialog, which) -> {
                    final Calendar c1 = Calendar.getInstance();
                    mYear = c1.get(Calendar.YEAR);
                    mMonth = c1.get(Calendar.MONTH);
                    mDays = c1.get(Calendar.DAY_OF_MONTH);
                });

                builder.show();

            } else {
                updateDisplay();
            }
        }
    };

    /**
     * Only DATE_DIALOG_ID yields a dialog, a DatePickerDialog preset to the stored fields; any
     * other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDays);
        }
        return null;
    }

    // updates the date we display in the TextView
    private void updateDisplay() {
        // Zero-pads month and day. For example, mMonth 2 and mDays 5 give "05/03/" followed by the
        // year and a trailing space.
        String month_string = String.valueOf(mMonth + 1);
        String day_string = String.valueOf(mDays);
        String month_string_to_check = month_string;
        String day_string_to_check = day_string;
        int test_month = Integer.parseInt(month_string_to_check);
        int test_day = Integer.parseInt(day_string_to_check);
        if (test_month < 10) {
            month_string = "0" + month_string_to_check;
        }
        if (test_day < 10) {
            day_string = "0" + day_string_to_check;
        }

        // Send stores this text, including the trailing space, as the date.
        showDate.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append(day_string).append("/").append(month_string).append("/").append(mYear).append(" "));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each handled id only hides the keyboard; other ids fall through.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.toolbar:
                Utils.hideKeyboard(this);
                break;
            case R.id.header:
                Utils.hideKeyboard(this);
                break;
            case R.id.linear:
                Utils.hideKeyboard(this);
                break;
        }

    }

}
