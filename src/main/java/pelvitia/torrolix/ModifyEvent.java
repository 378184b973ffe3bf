/*
 * Edits or deletes one stored event: the extras supply its type, name, yyyy-MM-dd date, local row
 * id, server id and repeat flag, and the form is filled from them. The date field and the type
 * field open dialogs through onCreateDialog, which write back into the same EditTexts. Validate
 * saves only when something changed and, for a non-repeating event, only when the date is not
 * before today; it then starts a background post to the server, updates the local row through
 * TorroLixDatabaseHelper and opens EventCalendar. Delete removes the local row, posts the server
 * id on a background thread and also opens EventCalendar, while cancel returns to EventDetail with
 * the untouched extras.
 */
package pelvitia.torrolix;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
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

import com.flurry.android.FlurryAgent;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pelvitia.torrolix.database.TorroLixDatabaseHelper;
import pelvitia.torrolix.object.AddedEvent;

public class ModifyEvent extends BaseActivity {
    private Button home;
    private CheckBox mCheckBox;
    Handler progressHandler;
    /**
     * Values as received in the extras; the validate handler compares the form against them, and
     * cancel sends them back unchanged.
     */
    String event_name, event_type, event_date,colID,facebook,servId;
    /**
     * Values read from the form when validate is pressed; updateToServer's thread reads them
     * later, so they must be assigned before it starts.
     */
    String name_of_event, type_of_event, date_of_event, uuid;
    EditText typeTxt;
    EditText nameTxt;
    EditText dateTxt;
    /**
     * Picker state, with the month counting from 0 as Calendar does; updateDisplay renders it and
     * the date dialog opens on it.
     */
    private int mYear;
    private int mMonth;
    private int mDays;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int LIST_DIALOG_ID = 1;
    Button validate, cancelButton,deleteBtn;
    /**
     * Shared by deleteFromServer and updateToServer; each call replaces the previous instance.
     */
    ProgressDialog waitProgress;
    TorroLixDatabaseHelper dbHelper;
    /**
     * 1 when the repeat box is checked at validation, otherwise 0; it goes both to the server body
     * and to the local row.
     */
    int repeatFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_modify);
        dbHelper = new TorroLixDatabaseHelper(this);
        // getExtras() must not be null and all these keys are expected, since later code calls
        // equals and substring on them.
        event_type = getIntent().getExtras().getString("Event Type");
        event_name = getIntent().getExtras().getString("Event Name");
        event_date = getIntent().getExtras().getString("Event Date");
        colID = getIntent().getExtras().getString("Event ID");
        facebook = getIntent().getExtras().getString("Facebook");
        servId = getIntent().getExtras().getString("ServeurId");
        typeTxt = (EditText) findViewById(R.id.TypeEditText_modify);
        nameTxt = (EditText) findViewById(R.id.NomEditText_modify);
        dateTxt = (EditText) findViewById(R.id.DateEditText_modify);

        dateTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        typeTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDialog(LIST_DIALOG_ID);
            }

        });

        // Seeds the picker with today so the date dialog has a starting value.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDays = c.get(Calendar.DAY_OF_MONTH);



        // Shows today at first, but the event's own date replaces it in the field further down,
        // while the picker fields keep today.
        updateDisplay();

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBack(true);
                finish();
                // Passing 0 for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);

            }
        });
        mCheckBox = (CheckBox) this.findViewById(R.id.checkbox);
        mCheckBox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Nothing to do here; the state is read on validation

                    }
                });

        home=(Button)findViewById(R.id.home_themePage);
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs a page view with FlurryAgent, then opens the main screen and finishes this
                // one.
                FlurryAgent.onPageView();
                Intent intent = new Intent(ModifyEvent.this, Main.class);
                startActivity(intent);
                ModifyEvent.this.finish();
            }
        });


        // The repeat extra must be present: "1" checks the box and any other value leaves it
        // unchecked.
        String repeatOriginal=getIntent().getExtras().getString("Repeat");
        if (repeatOriginal.equals("1")) {
            mCheckBox.setChecked(true);
        }
        else {
            mCheckBox.setChecked(false);
        }

        validate = (Button) findViewById(R.id.modifyValidateButton);
        deleteBtn = (Button) findViewById(R.id.deleteEventButton);
        cancelButton = (Button) findViewById(R.id.modifyCancelButton);
        // Prefers the stored uid and falls back to the device's Android ID.
        if(SharedPreference.getInstance(this).getUid() != null){
            uuid = SharedPreference.getInstance(this).getUid();
        }
        else{
            uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        typeTxt.setText(event_type);
        nameTxt.setText(event_name);
        // Kept in dd/MM/yyyy form so it can be compared with the field's text, which the date
        // picker also writes in that form.
        String CalendarDate=convertDate(event_date);
        dateTxt.setText(CalendarDate);

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                type_of_event = typeTxt.getText().toString();
                name_of_event = nameTxt.getText().toString();
                date_of_event = dateTxt.getText().toString();
                // Reset on every click so a flag from an earlier attempt does not carry over.
                repeatFlag = 0;
                // Nothing is saved or sent unless at least one field differs from the values
                // passed in the extras; the date is compared in the field's dd/MM/yyyy form.
                if (!event_type.equals(type_of_event)
                        || !event_name.equals(name_of_event)
                        || !CalendarDate.equals(date_of_event)
                        || mCheckBox.isChecked() != repeatOriginal.equals("1")) {
                    // Repeating events skip the past-date check and may keep any date.
                    if (mCheckBox.isChecked()) {
                        repeatFlag = 1;
                    }
                    else{
                        // Today is formatted and parsed back to drop its time of day, so a date
                        // equal to today parses to the same midnight and is not before it.
                        Calendar formatDate = Calendar.getInstance();
                        SimpleDateFormat sdf_today = new SimpleDateFormat("dd/MM/yyyy");
                        String saveDateForTest = sdf_today.format(formatDate.getTime());
                        try{
                            Date d1=sdf_today.parse(saveDateForTest);
                            Date d2=sdf_today.parse(dateTxt.getText().toString());

                            // Only a strictly earlier date stops the save, with a long toast and
                            // no server or database call.
                            if (d2.before(d1)){
                                Toast.makeText(ModifyEvent.this,"Impossible de modifier un \u00e9v\u00e9nement pour le rendre ant\u00e9rieur \u00e0 aujourd'hui",Toast.LENGTH_LONG).show();
                                return;
                            }

                        }catch (ParseException e){
                            // An unparseable date only prints the trace; the save still goes
                            // ahead.
                            e.printStackTrace();
                        }
                    }

                    // Runs on its own thread, so the local update below does not wait for the
                    // server and does not depend on its result.
                    updateToServer();

                    // Built from the original values and then overwritten with the edited ones;
                    // the stored date loses its slashes, so 11/02/2010 becomes 11022010.
                    AddedEvent ae = new AddedEvent(event_type, event_name, event_date);
                    ae.setEventType(type_of_event);
                    ae.setEventName(name_of_event);
                    ae.setEventDate(date_of_event.replace("/", ""));
                    ae.setRepeatedFlag(repeatFlag);
                    // colID must be a decimal integer, or parseInt throws before the database is
                    // touched.
                    ae.setID(Integer.parseInt(colID));
                    dbHelper.open();
                    dbHelper.UpdateEvent(ae);
                    dbHelper.close();

                    Toast.makeText(ModifyEvent.this, "Ev\u00e9nement modifi\u00e9", Toast.LENGTH_SHORT).show();
                    FlurryAgent.onPageView();
                    Intent intent = new Intent(ModifyEvent.this, EventCalendar.class);

                    final Calendar c = Calendar.getInstance();

                    // The month part comes straight from Calendar.MONTH, so it counts from 0 and
                    // is not padded: the 11th of February 2010 gives 2010-1-11.
                    String selectedDate=""+c.get(Calendar.YEAR)+"-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DAY_OF_MONTH);
                    intent.putExtra("date", selectedDate);
                    startActivity(intent);
                }
            }

        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The local row is matched by colID alone, while the server delete uses the servId
                // field from the extras.
                AddedEvent ae = new AddedEvent(event_type, event_name, event_date);
                ae.setID(Integer.parseInt(colID));
                dbHelper.open();
                dbHelper.DeleteEvent(ae);
                dbHelper.close();

                System.out.println("ae.getId_of_Servevent() "+ae.getId_of_Servevent());
                // Starts the background post and returns at once, so the toast and the move to the
                // calendar do not wait for the server.
                deleteFromServer();

                Toast.makeText(ModifyEvent.this, "Ev\u00e9nement supprim\u00e9", Toast.LENGTH_SHORT).show();
                FlurryAgent.onPageView();
                Intent intent = new Intent(ModifyEvent.this, EventCalendar.class);
                final Calendar c = Calendar.getInstance();

                String selectedDate=""+c.get(Calendar.YEAR)+"-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DAY_OF_MONTH);
                intent.putExtra("date", selectedDate);

                ModifyEvent.this.startActivity(intent);
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();
                // Sends back the values as received, not the edited ones, under key names that
                // differ slightly from the ones this screen reads.
                Intent intent = new Intent(ModifyEvent.this, EventDetail.class);
                intent.putExtra("Event ID", colID);
                intent.putExtra("Event Type", event_type);
                intent.putExtra("Event Name", event_name);
                intent.putExtra("Event Date", event_date);
                intent.putExtra("Event Repeat", repeatOriginal);
                intent.putExtra("Event Facebook", facebook);
                ModifyEvent.this.startActivity(intent);
            }

        });
    }

    // updates the date in the TextView
    private void updateDisplay() {
        // Month is 0 based so add 1
        String it_months = String.valueOf(mMonth+1);
        String it_days = String.valueOf(mDays);

        // Pads one-digit values, so a day of 3 shows as 03 and the text always has the fixed
        // dd/MM/yyyy positions that convertDateFormat relies on.
        if (Integer.parseInt(it_months) < 10) {
            it_months = "0" + it_months;
        }

        if (Integer.parseInt(it_days) < 10) {
            it_days = "0" + it_days;
        }
        dateTxt.setText(new StringBuilder()
                .append(it_days).append("/").append(it_months).append("/")
                .append(mYear));
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the chosen date and re-renders it, so the field keeps the same format that
            // the change check and convertDateFormat expect.
            mYear = year;
            mMonth = monthOfYear;
            mDays = dayOfMonth;
            updateDisplay();
        }
    };

    /**
     * Offers three fixed event types in a list; tapping one writes it into the type field and
     * closes the dialog.
     */
    private class EventTypeDialog extends Dialog {

        Context context;
        String items[] = new String[] { "Anniversaire", "F\u00eate", "Divers" };

        public EventTypeDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.list_type);
            ListView lv = (ListView) findViewById(R.id.myListEvenement);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, items);
            lv.setAdapter(adapter);
            setTitle("Types:");
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    typeTxt.setText(items[position]);
                    // Removing the managed dialog, rather than dismissing it, makes the next
                    // showDialog build a fresh one through onCreateDialog.
                    removeDialog(LIST_DIALOG_ID);

                }
            });

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The date dialog starts from the picker fields, which still hold today unless a date was
        // chosen earlier; any other id gives null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
                        mDays);
            case LIST_DIALOG_ID:
                return new EventTypeDialog(this);

        }
        return null;
    }

    /**
     * Shows a cancelable spinner, then on a new thread posts a form body of the form ID=<servId>
     * and reads the answer as a string.
     */
    public void deleteFromServer() {
        waitProgress = new ProgressDialog(ModifyEvent.this);
        waitProgress.setCancelable(true);
        waitProgress.setMessage("Attendez SVP...");
        waitProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitProgress.show();

        Thread deleteThread = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpClient = HttpClientBuilder.create().build();
                    final HttpPost request = new HttpPost(
                            "https://api.greetings.example/hz/mobile/deleteMobileEvent.php");

                    String postParameters = "ID=" + servId;
                    System.out.println("deleted event id "+postParameters);

                    StringEntity entity = new StringEntity(postParameters, "UTF-8");
                    entity.setContentEncoding("UTF-8");


                    request.setEntity(entity);

                    request.setHeader("Content-Type",
                            "application/x-www-form-urlencoded charset=utf-8");
                    final HttpResponse response = httpClient.execute(request);
                    final String result = EntityUtils.toString(response.getEntity());
                    Log.i("", result);
                    System.out.println("result delete "+result);

                    // Both answers close the spinner the same way, and the body is only logged; if
                    // the request throws, the trace is printed and the spinner stays until the
                    // user cancels it.
                    if (result.equals("0")) {
                        waitProgress.cancel();
                    } else {
                        waitProgress.cancel();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        });
        deleteThread.start();
    }

    /**
     * Builds a spinner dialog and then, on a new thread, posts the edited event, reading the
     * fields set by the validate handler.
     */
    public void updateToServer(){
        waitProgress = new ProgressDialog(ModifyEvent.this);
        waitProgress.setCancelable(true);
        waitProgress.setMessage("Attendez SVP...");
        waitProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Thread updateThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Needs date_of_event in dd/MM/yyyy form, because the conversion reads fixed
                    // character positions.
                    String convertedDate = convertDateFormat(date_of_event);

                    HttpClient httpClient = HttpClientBuilder.create().build();
                    HttpPost request = new HttpPost(
                            "https://api.greetings.example/hz/mobile/updateMobileEvent.php");

                    // The body is evenement=[id,"type","name","yyyyMMdd",flag], e.g.
                    // evenement=[42,"Divers","Repas","20100211",0], its value URL-encoded from UTF-8.
                    String postParameters = "evenement=" + URLEncoder.encode("[" + servId + ",\""+  CreateEvent.jsonEscape(type_of_event) +"\",\"" + CreateEvent.jsonEscape(name_of_event) + "\",\"" + convertedDate + "\","+ repeatFlag +"]", "UTF-8");
                    // The body is already URL-encoded, so the entity only wraps that ASCII text.
                    StringEntity entity = new StringEntity(postParameters, "UTF-8");
                    entity.setContentEncoding("UTF-8");


                    request.setEntity(entity);

                    request.setHeader("Content-Type",
                            "application/x-www-form-urlencoded charset=utf-8");
                    // The reply is only logged; it changes neither the screen nor the local
                    // database, and any failure is printed and ignored.
                    HttpResponse response = httpClient.execute(request);
                    String result = EntityUtils.toString(response.getEntity());
                    Log.i("", result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        updateThread.start();
    }

    /**
     * Cuts the text at fixed offsets, 0–2 for the day, 3–5 for the month and 6–10 for the year,
     * with no checks; input shorter than 10 characters throws StringIndexOutOfBoundsException.
     */
    public String convertDateFormat(String initialDate){
        //from 11/02/2010 to 20100211
        String day = "" ;
        String month ="";
        String year = "";
        String convertedDate = "";

        day=initialDate.substring(0, 2);
        month=initialDate.substring(3, 5);
        year=initialDate.substring(6, 10);
        System.out.println("convertDateFormat "+year+month+day);

        convertedDate=year+month+day;
        return convertedDate;
    }

    /**
     * Reads the year from offsets 0–4, the month from 5–7 and the day from 8–10, so the input must
     * have at least 10 characters in yyyy-MM-dd layout, or substring throws.
     */
    public String convertDate(String initdate){
        //from 2010-02-11 to 11/02/2010
        String day = "" ;
        String month ="";
        String year = "";
        String convertedDate = "";

        day=initdate.substring(8, 10);
        month=initdate.substring(5, 7);
        year=initdate.substring(0, 4);

        convertedDate=day+"/"+month+"/"+year;
        return convertedDate;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
