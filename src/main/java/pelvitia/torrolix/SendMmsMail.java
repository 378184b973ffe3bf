/*
 * Screen where the user writes the message for the chosen card and picks its send date before
 * moving on to recipients. onCreate reads the card from MyPreferences, loads its preview image and
 * wires every button. The date button opens a picker whose listener rejects past days and
 * otherwise refreshes the button text through updateDisplay. Sending saves the message and the
 * date text to the default shared preferences, copies the date into Consts.Card_Date and starts
 * DestinataireActivity. mYear, mMonth and mDays are shared by the picker, its listener and
 * updateDisplay.
 */
package pelvitia.torrolix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class SendMmsMail extends BaseActivity implements View.OnClickListener {

    /**
     * Type code of the current card; 2 selects the custom-card preview image, and any other value
     * selects the stock image built from cardID.
     */
    int cardType;
    String cardName;
    ImageView cardImage;
    TextView cardTitle;
    int cardID;
    /**
     * Default shared preferences of the app, where the Message and date entries are written before
     * moving on.
     */
    SharedPreferences details;
    Button showDate;

    /**
     * Date held for the picker: the year, the month index starting at 0 as Calendar uses, and the
     * day of month. onCreate sets them to today and the picker listener changes them.
     */
    private int mYear;
    private int mMonth;
    private int mDays;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_DIALOG_ID = 0;

    /**
     * Runs when the user confirms a date in the picker; it stores the date in the fields and then
     * either warns or refreshes the button text.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int YEAR, int monthOfYear, int dayOfMonth) {
                    mYear = YEAR;
                    mMonth = monthOfYear;
                    mDays = dayOfMonth;

                    Calendar calender = Calendar.getInstance();
                    // Only year, month and day are replaced, so the time of day stays that of this
                    // Calendar instance, which is created just before the currentTimeMillis call
                    // below.
                    calender.set(mYear, mMonth, mDays);
                    long DaysTorrolix = calender.getTimeInMillis();
                    long CurrentDays = System.currentTimeMillis();

                    // A date counts as past when it is earlier than now minus one day. Picking
                    // today passes. Picking yesterday gives a time just under now minus 24 hours
                    // and is rejected, as is any earlier day.
                    if (DaysTorrolix < (CurrentDays - (24 * 60 * 60 * 1000))) {


                        AlertDialog.Builder alert = new AlertDialog.Builder(SendMmsMail.this);
                        alert.setTitle("Erreur");
                        alert.setIcon(R.drawable.calendar_icon);
                        alert.setMessage("La date choisie est passée, veuillez choisir une autre date");

                        // Confirming the warning resets the fields to today but does not call
                        // updateDisplay, so the button keeps its last accepted text until another
                        // date is picked.
                        alert.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        Calendar calender = Calendar.getInstance();
                                        int year = calender.get(Calendar.YEAR);
                                        int month = calender.get(Calendar.MONTH);
                                        int days = calender.get(Calendar.DAY_OF_MONTH);
                                        mYear = year;
                                        mMonth = month;
                                        mDays = days;

                                    }
                                });
                        alert.show();


                    } else {

                        // An accepted date, today or later, is written to the button as dd/MM/yyyy
                        // with a trailing space.
                        updateDisplay();
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_1);
        // Card details come from the card stored in MyPreferences, which is queried anew for each
        // field.
        cardName = MyPreferences.getInstance(getApplicationContext()).getCarte().getName();
        cardID = MyPreferences.getInstance(getApplicationContext()).getCarte().getID();

        details = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        cardType = MyPreferences.getInstance(getApplicationContext()).getCarte().getType();
        // Server id and video id are used only to build the preview of a type 2 card.
        String customCardServerId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardServerId();
        String customCardVideoId = MyPreferences.getInstance(getApplicationContext()).getCarte().getCustomCardVideoId();

        Button SendButton_1 = (Button) findViewById(R.id.SendButton_1);
        final EditText TextBox1 = (EditText) findViewById(R.id.messageBox);
        cardImage = (ImageView) findViewById(R.id.imageTheme);
        cardTitle = (TextView) findViewById(R.id.Title);
        showDate = (Button) findViewById(R.id.dateChooser);

        String s;
        // GET todays date
        SimpleDateFormat iCalendar = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        s = iCalendar.format(today);

        // Seeds the picker fields with today so that the first dialog opens on the current date.
        final Calendar calender = Calendar.getInstance();
        mYear = calender.get(Calendar.YEAR);
        mMonth = calender.get(Calendar.MONTH);
        mDays = calender.get(Calendar.DAY_OF_MONTH);

        // keyboard hide

        View headerView = findViewById(R.id.header);
        View toolbar = findViewById(R.id.toolbar);

        View parentLayout = findViewById(R.id.linear);

        // Taps on these views go to onClick below, which hides the keyboard for the header,
        // toolbar and parent layout; the message box is registered too but has no matching case.
        toolbar.setOnClickListener(this);
        headerView.setOnClickListener(this);
        TextBox1.setOnClickListener(this);
        parentLayout.setOnClickListener(this);

        // On screens at most 800 pixels tall the header is hidden; taller screens show it.
        if (getResources().getDisplayMetrics().heightPixels <= 800) {

            headerView.setVisibility(View.GONE);
        } else {

            headerView.setVisibility(View.VISIBLE);
        }


        //displays to date
        updateDisplay();

        //back button onclick
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setBack(true) is inherited from BaseActivity and is called before finishing; the
                // zero transitions close the screen with no animation.
                setBack(true);
                SendMmsMail.this.finish();
                overridePendingTransition(0, 0);
            }

        });

        cardTitle.setText(cardName);
        // Replaces the text that updateDisplay set just above, so the initial date is shown as
        // dd/MM/yyyy without the trailing space that picked dates get. The stored date string
        // therefore differs by that space depending on whether a date was picked.
        showDate.setText(s);
        // Confirmation shown when Send is pressed with an empty box; tapping outside cannot
        // dismiss it. Non does nothing, and Oui continues with an empty message.
        final AlertDialog.Builder alert = new AlertDialog.Builder(
                SendMmsMail.this);
        alert.setMessage("Souhaitez-vous envoyer cette carte sans message ?")
                .setCancelable(false)
                .setNegativeButton("Non",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton("Oui",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // An empty Message is stored so that no earlier message stays
                                // under that key.
                                SharedPreferences.Editor editor = details.edit();
                                editor.putString("Message", "");
                                editor.commit();
                                // The date is kept both in Consts.Card_Date and under the date
                                // key, taken from the button text exactly as shown.
                                Consts.Card_Date = showDate.getText().toString();
                                editor.putString("date", showDate.getText().toString());
                                editor.commit();
                                FlurryAgent.onPageView();

                                startActivity(new Intent(
                                        SendMmsMail.this,
                                        DestinataireActivity.class));
                            }

                        });


        // Built once here and reused each time the Send button is tapped with an empty box.
        AlertDialog alert11 = alert.create();

        // Type 2 cards load a preview image addressed by customCardServerId and customCardVideoId.
        // Other cards load an image whose path uses cardID twice, so cardID 42 gives a path ending
        // in 42/42_main.png. Glide loads it asynchronously into cardImage.
        Glide.with(getApplicationContext()).load(Uri.parse
                (cardType == 2 ? "https://" + customCardServerId + ".greetings.example/preview/" + customCardVideoId + ".jpg" :
                        "https://media.greetings.example/iphone/images/cartes/" + cardID + "/" + cardID + "_main.png")).into(cardImage);


        Button HOME = (Button) findViewById(R.id.home_themePage);
        Button moreinfo = (Button) findViewById(R.id.info_1);
        // Home starts Main and finishes this screen, so back does not return here.
        HOME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                startActivity(new Intent(SendMmsMail.this, Main.class));
                finish();
            }
        });

        // Help opens on top of this screen without finishing it.
        moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                startActivity(new Intent(SendMmsMail.this, HelpPage.class));
            }
        });


        SendButton_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length text counts as empty; a message made only of spaces goes on
                // as is.
                if (TextBox1.getText().toString().length() == 0) {
                    alert11.show();

                } else {

                    String strMessage = TextBox1.getText().toString();
                    // Double quotes become single quotes before saving, so say "hi" is stored as
                    // say 'hi'.
                    if (TextBox1.getText().toString().contains("\"")) {
                        strMessage = strMessage.replace("\"", "'");

                    }

                    System.out.println(strMessage);
                    // Message and date are committed before DestinataireActivity starts, so they
                    // are already in the preferences when it opens.
                    SharedPreferences.Editor editor = details.edit();
                    editor.putString("Message", strMessage);
                    editor.commit();
                    Consts.Card_Date = showDate.getText().toString();
                    editor.putString("date", showDate.getText().toString());
                    editor.commit();
                    FlurryAgent.onPageView();

                    startActivity(new Intent(SendMmsMail.this, DestinataireActivity.class));
                }
            }
        });


        // Opens the managed date dialog; onCreateDialog builds it the first time from the current
        // field values.
        showDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });


    }


    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id leaves dialog null, and null is returned.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // Month is passed as the 0-based index kept in mMonth.
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDays);
                break;
        }
        return dialog;
    }

    /**
     * Writes mYear, mMonth and mDays to the date button as zero-padded dd/MM/yyyy followed by a
     * space.
     */
    private void updateDisplay() {

        // mMonth is 0-based, so 1 is added. Day 5 of month index 2 becomes 05/03, followed by the
        // year and a trailing space.
        int month = mMonth + 1;
        int days = mDays;
        String mzMonth = String.valueOf(month);
        String mzDays = String.valueOf(days);
        // Values below 10 get one leading zero to keep two digits.
        if (Integer.parseInt(mzMonth) < 10) {
            mzMonth = "0" + mzMonth;
        }
        if (Integer.parseInt(mzDays) < 10) {
            mzDays = "0" + mzDays;
        }
        showDate.setText(new StringBuilder()
                .append(mzDays).append("/")
                .append(mzMonth).append("/")
                .append(mYear).append(" "));

    }

    @Override
    public void onDestroy() {

        super.onDestroy();


    }

    /**
     * Hides the keyboard when the header, parent layout or toolbar is tapped; other views
     * registered with this listener, such as the message box, fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header:
                Utils.hideKeyboard(SendMmsMail.this);
                break;
            case R.id.linear:
                Utils.hideKeyboard(SendMmsMail.this);
                break;
            case R.id.toolbar:
                Utils.hideKeyboard(SendMmsMail.this);
                break;

        }
    }
}
