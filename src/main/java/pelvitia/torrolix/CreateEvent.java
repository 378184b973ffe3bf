/*
 * Lets the user enter an event type, name and date, checks the input, posts the event to a remote
 * endpoint, then records it in the local database and in the device calendar. Pressing validate
 * copies the form into the activity's event_* and repeatFlag fields. The background task,
 * saveToDatabase and the permission callback all read those fields back later, so a change to them
 * in between alters what gets stored. The task posts on a worker thread. Then, on the UI thread,
 * it stores rows under the id the server returned and either writes calendar entries or asks for
 * calendar permission, in which case onRequestPermissionsResult finishes the flow. A second
 * saveEventToServer overload posts a birthday for a given name and short date on its own thread
 * and stores one row itself.
 */
package pelvitia.torrolix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.flurry.android.FlurryAgent;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pelvitia.torrolix.constantes.Utils;
import pelvitia.torrolix.database.TorroLixDatabaseHelper;
import pelvitia.torrolix.object.AddedEvent;

public class CreateEvent extends BaseActivity {

    EditText typeTxt, nameTxt, dateTxt;
    Button validate, home;
    /**
     * Ids passed to showDialog and matched in onCreateDialog; EventTypeDialog also uses
     * LIST_DIALOG_ID to remove itself after a choice.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int LIST_DIALOG_ID = 1;

    /**
     * Snapshot of the form taken when validate is pressed. event_date keeps the displayed
     * dd/MM/yyyy text, which later code slices by fixed positions; date_anniversaire is used only
     * by the birthday overload.
     */
    String event_type, event_name, event_date, date_anniversaire;
    /**
     * 1 when the repeat box is ticked, otherwise 0. It is sent to the server and decides whether
     * five yearly rows and calendar entries are made instead of one.
     */
    int repeatFlag;

    /**
     * Currently picked date; mMonth is zero-based like Calendar.MONTH, so March is 2.
     */
    private int mYear;
    private int mMonth;
    private int mDays;

    private CheckBox mCheckBox;

    /**
     * Identifier sent as the fourth JSON element with every event: the stored uid when one exists,
     * otherwise the device's ANDROID_ID.
     */
    private String uuid2;

    /**
     * Message text of the validation alert; each press with an empty name appends the same text
     * again.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    ProgressDialog waitProgress;

    private Date date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_create);

        typeTxt = (EditText) findViewById(R.id.TypeEditText);
        nameTxt = (EditText) findViewById(R.id.NomEditText);
        dateTxt = (EditText) findViewById(R.id.DateEditText);
        // Default type until the user picks another one from EventTypeDialog.
        typeTxt.setText("Anniversaire");
        // capture our View elements
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(true);
                finish();
                // Passing 0, 0 turns off the transition animation when leaving.
                overridePendingTransition(0, 0);
            }
        });
        // add a click listener to the date field
        dateTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showDialog builds the dialog through onCreateDialog on first use and reuses it
                // on later calls.
                showDialog(DATE_DIALOG_ID);
            }
        });

        typeTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(LIST_DIALOG_ID);
            }
        });
        // get the current date
        final Calendar c = Calendar.getInstance();
        // The form starts on today's date.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDays = c.get(Calendar.DAY_OF_MONTH);

        // display the current date (this method is below)
        updateDisplay();

        // get a reference to the CheckBox
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // The listener does nothing; the box's state is read only when validate is pressed.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });
        validate = (Button) findViewById(R.id.ValidateButton);

        home = (Button) findViewById(R.id.home_themePage);


        if (SharedPreference.getInstance(this).getUid() != null) {
            uuid2 = SharedPreference.getInstance(this).getUid();
        } else {
            uuid2 = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }


        // Built once, with the shared StringBuilder as its message, and shown only when the name
        // is empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(stringBuilder)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Creating dialog box
        AlertDialog alert = builder.create();

        validate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty name is the only input that blocks here, since type and date start out
                // filled.
                if (nameTxt.getText().toString().length() != 0) {

                    event_type = typeTxt.getText().toString();
                    event_name = nameTxt.getText().toString();
                    event_date = dateTxt.getText().toString();

                    repeatFlag = 0;
                    if (mCheckBox.isChecked()) {
                        repeatFlag = 1;
                    } else {
                        // The picked day at midnight is compared with the current instant, so
                        // today itself compares as earlier, and the day/month/year test below lets
                        // today through. Picking yesterday shows the toast and stops; picking
                        // today goes on to the post.
                        GregorianCalendar pickedDate = new GregorianCalendar(mYear, mMonth, mDays);
                        GregorianCalendar currentDate = new GregorianCalendar();

                        Calendar calendar = Calendar.getInstance();

                        int current_yr = calendar.get(Calendar.YEAR);
                        int current_month = calendar.get(Calendar.MONTH);
                        int current_day = calendar.get(Calendar.DAY_OF_MONTH);

                        // compareTo yields only -1, 0 or 1, so -1 means the picked midnight is
                        // before now. A repeating event skips this check entirely.
                        if (-1 == pickedDate.compareTo(currentDate) && (mYear != current_yr
                                || mMonth != current_month || mDays != current_day)) {
                            Toast.makeText(CreateEvent.this, "Impossible de créer un événement antérieur à aujourd'hui", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The post runs in the task's doInBackground, and the rest of the flow
                    // continues in onPostExecute.
                    new sendToServer().execute();
                } else if (nameTxt.getText().toString().length() == 0) {
                    stringBuilder.append("Valeur invalide dans :" + "\n" + "Nom de l'événement " + "\n");

                    alert.show();
                }
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.onPageView();

                // Returns to Main and closes this screen.
                Intent intent = new Intent(CreateEvent.this, Main.class);
                startActivity(intent);
                finish();

            }
        });

    }

    // updates the date we display in the TextView
    private void updateDisplay() {
        // Calendar months are zero-based, hence the +1. Values below 10 get a leading zero, so day
        // 5 of month index 2 shows as "05/03/" plus the year. The fixed dd/MM/yyyy width this
        // gives is what the substring calls elsewhere rely on.
        String months = String.valueOf(mMonth + 1);
        String days = String.valueOf(mDays);
        if (Integer.parseInt(months) < 10) {
            months = "0" + months;
        }

        if (Integer.parseInt(days) < 10) {
            days = "0" + days;
        }

        dateTxt.setText(
                new StringBuilder()
                        .append(days).append("/")
                        .append(months).append("/")
                        .append(mYear));

    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based as well, so they are stored unchanged.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDays = dayOfMonth;

                    updateDisplay();
                }
            };


    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case LIST_DIALOG_ID:
                return new EventTypeDialog(this);
            case DATE_DIALOG_ID:
                // Opens on the currently stored date and reports the choice through
                // mDateSetListener.
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDays);

        }
        return null;
    }


    /**
     * Runs saveEventToServer off the UI thread and gets back the server's id, or "0" after any
     * failure, in onPostExecute.
     */
    public class sendToServer extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitProgress = new ProgressDialog(CreateEvent.this);

            waitProgress.setCancelable(true);
            waitProgress.setMessage("Attendez SVP...");

            waitProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }

        @Override
        protected String doInBackground(String... strings) {
            return saveEventToServer();
        }

        @Override
        protected void onPostExecute(String idserv) {
            super.onPostExecute(idserv);
            System.out.println("idserv2 " + idserv);
            // Local rows are written before the permission check, so they exist even if calendar
            // access is refused; the id may be "0" when the post failed.
            saveToDatabase(idserv);


            // Without WRITE_CALENDAR, request code 10 hands control to onRequestPermissionsResult,
            // which adds the entries and leaves the screen; this branch does nothing more.
            if (ActivityCompat.checkSelfPermission(CreateEvent.this.getApplicationContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(CreateEvent.this, new String[]{Manifest.permission.WRITE_CALENDAR},
                        10);
            }
            else {


                if (repeatFlag == 1) {
                    // add the event for this year and the four following ones
                    for (int i = 0; i < 5; i++) {

                        String dd, mm, aaaa;
                        // Positions 0-1, 3-4 and 6-9 hold the day, month and year of the
                        // dd/MM/yyyy text. Only the year advances, so for "07/03/" plus year Y the
                        // entries run from Y to Y+4.
                        aaaa = event_date.substring(6, 10);
                        dd = event_date.substring(0, 2);

                        mm = event_date.substring(3, 5);

                        System.out.println("dd ==" + dd + "==");
                        System.out.println("mm ==" + mm + "==");
                        System.out.println("aaaa ==" + aaaa + "==");

                        String event_datee = dd + "/" + mm + "/" + (Integer.valueOf(aaaa) + i);

                        Utils.addDateToCalendar(CreateEvent.this, event_datee, event_name, event_type);
                    }

                } else {
                    Utils.addDateToCalendar(CreateEvent.this, event_date, event_name, event_type);
                }


                // Success path: open MenuAgenda and close this screen.
                Toast.makeText(CreateEvent.this, "Evénement ajouté", Toast.LENGTH_SHORT).show();
                FlurryAgent.onPageView();

                Intent newintent = new Intent(CreateEvent.this, MenuAgenda.class);
                startActivity(newintent);

                finish();
            }

        }
    }

    // escapes backslashes and double quotes for use inside a JSON string
    public static String jsonEscape(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again; a"b becomes a\"b.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public String saveEventToServer() {
        // Returned unchanged if any step throws, and callers then treat it as the server id.
        String ss = "0";

        try {
            // The server receives yyyyMMdd, while local rows use ddMMyyyy.
            String converted = convertDate(event_date);
            HttpClient httpclient2 = HttpClientBuilder.create().build();
            HttpPost httppost2 = new HttpPost("https://api.greetings.example/hz/mobile/createMobileEvent.php");

            // The form field evenement holds a one-row JSON array: type, name, date, uuid2 and the
            // repeat flag as a bare number. Only type and name go through jsonEscape.
            String json = "evenement=" + URLEncoder.encode("[[" + "\"" + jsonEscape(event_type) + "\"," +
                    "\"" + jsonEscape(event_name) + "\"," + "\"" + converted + "\"," + "\"" + uuid2 + "\"," + repeatFlag + "]]", "UTF-8");

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("Content-Type",
                    "application/x-www-form-urlencoded charset=utf-8"));

            // The value is URL-encoded from UTF-8, so accented names and types such as "Fête" and
            // form characters such as + or & reach the server whole.
            StringEntity se = new StringEntity(json, "UTF-8");


            se.setContentEncoding("UTF-8");
            httppost2.setEntity(se);

            httppost2.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");

            // Blocking network call; within this class only doInBackground calls this overload,
            // which keeps it off the UI thread.
            HttpResponse response2 = httpclient2.execute(httppost2);

            HttpEntity ent2 = response2.getEntity();

            // The id is taken by dropping two characters from each end. A body shorter than four
            // characters throws there and leaves "0", and a body of exactly four gives an empty
            // id.
            String responseString2 = EntityUtils.toString(ent2);
            // strip the two enclosing characters on each side of the returned id
            ss = responseString2.substring(2, responseString2.length() - 2);
            System.out.println("ss == " + ss);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ss;
    }

    /**
     * Posts a birthday for nom on a new thread and stores one local row; the date is reordered on
     * the caller's thread before that thread starts.
     */
    public void saveEventToServer(String nom, String date_ann, final Context context) {

        date_anniversaire = date_ann;

        // reorder the date parts and use the current year
        if (date_anniversaire.length() > 5) {
            // Together the two checks cover every length: a longer input is rewritten to ten
            // characters, so the second test fails, and a shorter one is handled by the second.
            // Input under five characters throws here on the caller's thread, and anything after
            // position 4, including a year, is dropped.
            date_anniversaire = date_anniversaire.substring(3, 5) + "/" + date_anniversaire.substring(0, 2) + "/" + Calendar.getInstance().get(Calendar.YEAR);
        }
        if (date_anniversaire.length() < 6) {
            date_anniversaire = date_anniversaire.substring(3, 5) + "/" + date_anniversaire.substring(0, 2) + "/" + Calendar.getInstance().get(Calendar.YEAR);

        }

        final String finalNom = nom;

        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setCancelable(true);
        dialog.setMessage("Attendez SVP...");

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Everything below runs off the caller's thread, including the writes to the activity's
        // event fields and to the database.
        new Thread(new Runnable() {

            @Override
            public void run() {

                String ss;

                try {
                    // With input "04/09", date_anniversaire is "09/04/" plus the year, and this
                    // yields the year followed by "0409".
                    String converted = convertFacebookDate(date_anniversaire);
                    HttpClient httpclient2 = HttpClientBuilder.create().build();
                    HttpURLConnection urlConnection;
                    URL url = new URL("https://api.greetings.example/hz/mobile/createMobileEvent.php");

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.connect();

                    HttpPost httppost2 = new HttpPost("https://api.greetings.example/hz/mobile/createMobileEvent.php");

                    // The type is always "Anniversaire". The repeat flag sent is the field's value
                    // at this moment, because it is set to 1 only further down.
                    String json = "evenement=" + URLEncoder.encode("[[" + "\"Anniversaire\"," +
                            "\"" + jsonEscape(finalNom) + "\"," + "\"" + converted + "\"," + "\"" + uuid2 + "\"," + repeatFlag + "]]", "UTF-8");

                    StringEntity se = new StringEntity(json, "UTF-8");
                    se.setContentEncoding("UTF-8");
                    httppost2.setEntity(se);

                    httppost2.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");

                    HttpResponse response2 = httpclient2.execute(httppost2);

                    HttpEntity ent2 = response2.getEntity();

                    String responseString2 = EntityUtils.toString(ent2);

                    // These assignments overwrite the form snapshot shared with the create flow.
                    event_date = date_anniversaire;
                    event_name = finalNom;
                    event_type = "Anniversaire";
                    repeatFlag = 1;

                    // Slashes are removed, so "09/04/" plus year Y becomes "0904Y" for the local
                    // row.
                    event_date = event_date.replaceAll("/", "");

                    // Same two-character trimming as the other overload; an exception anywhere
                    // above skips the local row.
                    ss = responseString2.substring(2, responseString2.length() - 2);
                    AddedEvent addedEvent = new AddedEvent(event_type, event_name, event_date, repeatFlag, true, ss, "0");

                    TorroLixDatabaseHelper db = new TorroLixDatabaseHelper(context);
                    db.open();
                    db.AddEvent(addedEvent);
                    db.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Writes rows keyed by the server id, with dates stored as ddMMyyyy. The fifth AddedEvent
     * argument is false here and true in the birthday overload.
     */
    public void saveToDatabase(String idserv) {


        try {
            TorroLixDatabaseHelper db = new TorroLixDatabaseHelper(CreateEvent.this);
            db.open();
            System.out.println("event_date" + event_date);
            System.out.println("date31  " + event_date + "Fin");
            if (repeatFlag == 1) {
                // store the event for this year and the four following ones
                for (int i = 0; i < 5; i++) {

                    String dd, mm, aaaa;
                    dd = event_date.substring(0, 2);

                    mm = event_date.substring(3, 5);


                    aaaa = event_date.substring(6, 10);


                    System.out.println("dd ==" + dd + "==");
                    System.out.println("mm ==" + mm + "==");
                    System.out.println("aaaa ==" + aaaa + "==");

                    // For "07/03/" plus year Y this yields "0703Y" up to "0703" plus Y+4: five
                    // rows sharing one server id.
                    String event_datee = dd + mm + (Integer.valueOf(aaaa) + i);
                    System.out.println("date32  " + event_datee + "Fin");


                    db.AddEvent(new AddedEvent(event_type, event_name,
                            event_datee, repeatFlag, false, idserv, "0"));


                }
            } else {

                String dd, mm, aaaa;
                dd = event_date.substring(0, 2);

                mm = event_date.substring(3, 5);


                aaaa = event_date.substring(6, 10);

                // Single row, for example "0703" followed by the year.
                String event_datee = dd + mm + aaaa;
                db.AddEvent(new AddedEvent(event_type, event_name,
                        event_datee, repeatFlag, false, idserv, "0"));

            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    // converts "dd/MM/yyyy" to "yyyyMMdd"
    public String convertDate(String date) {

        // Positions are fixed, so the input must be at least ten characters in dd/MM/yyyy form;
        // for "07/03/" plus year Y the result is Y followed by "0307".
        String day, month, year, converted;

        day = date.substring(0, 2);

        month = date.substring(3, 5);

        year = date.substring(6, 10);

        converted = year + month + day;

        System.out.println("converted date " + converted);

        return converted;

    }


    /**
     * Reads the same positions as convertDate and emits the year, then characters 3-4, then 0-1.
     * For "09/04/" plus a year, the result is the year followed by "0409".
     */
    public String convertFacebookDate(String date) {

        String day, month, year, converted;


        // Input shorter than ten characters throws here; the caller's catch absorbs it, skipping
        // both the post and the local row.
        day = date.substring(0, 2);

        month = date.substring(3, 5);

        year = date.substring(6, 10);

        converted = year + month + day;

        return converted;

    }

    /**
     * Lists three fixed event types. Tapping one writes it into the type field and removes the
     * managed dialog, so the next tap on the field builds a fresh one.
     */
    private class EventTypeDialog extends Dialog {

        Context context;

        String items[] = {"Anniversaire", "Fête", "Divers"};


        public EventTypeDialog(Context context) {


            super(context);


            this.context = context;


        }


        @Override


        protected void onCreate(Bundle savedInstanceState) {


            super.onCreate(savedInstanceState);


            setContentView(R.layout.list_type);


            ListView listView = (ListView) findViewById(R.id.myListEvenement);


            ArrayAdapter<String> itemList = new ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_1, items);


            listView.setAdapter(itemList);


            setTitle("Types:");


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override


                public void onItemClick(AdapterView<?> parent, View view,


                                        int position, long id) {


                    // position indexes items directly because the adapter is built on the same
                    // array.
                    typeTxt.setText(items[position]);


                    removeDialog(LIST_DIALOG_ID);

                }


            });


        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 matches the request made in onPostExecute.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10)
        {
            if (ActivityCompat.checkSelfPermission(CreateEvent.this.getApplicationContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
            {
                // A repeating event gets the same five yearly entries as in onPostExecute.
                for (int i = 0; i < (repeatFlag == 1 ? 5 : 1); i++) {
                    // substring(0, 6) keeps "dd/MM/" and only the year advances, giving the same
                    // strings as the loop in onPostExecute.
                    Utils.addDateToCalendar(CreateEvent.this, event_date.substring(0, 6) + (Integer.valueOf(event_date.substring(6, 10)) + i), event_name, event_type);
                }

                Toast.makeText(CreateEvent.this, "Evénement ajouté", Toast.LENGTH_SHORT).show();
                FlurryAgent.onPageView();

                Intent newintent = new Intent(CreateEvent.this, MenuAgenda.class);
                startActivity(newintent);
                finish();

            }
            else
            {
                // Denied: the rows were already saved, so the screen still reports success and
                // moves on, just without calendar entries.
                Toast.makeText(CreateEvent.this, "Evénement ajouté", Toast.LENGTH_SHORT).show();
                FlurryAgent.onPageView();

                Intent newintent = new Intent(CreateEvent.this, MenuAgenda.class);
                startActivity(newintent);
                finish();
            }

        }
    }
}
