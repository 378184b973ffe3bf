/*
 * Lists the device contacts that have a phone number and returns the one the user taps to the
 * calling activity. getContactList queries the contacts provider, then for each contact runs
 * separate queries for its phone numbers and email addresses and opens its photo, building one
 * Person per row. That list feeds DestinataireAdapter, which shows only names. onItemClick hands
 * back name, mail and phone extras with RESULT_OK, but only for a contact that has an email. When
 * no contact matches, a dialog sends the user to EnvoisMail2 instead.
 */
package pelvitia.torrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class qui permet d'affichier le carnet d'adresse du telephone, rcuperer un
 * contact et l'envoyer vers le resultat voulu.
 *
 */
public final class ContactManager extends BaseActivity implements
        AdapterView.OnItemClickListener {
    public static final String TAG = "ContactManager";
    boolean mShowInvisible;
    /**
     * Reused for every contact; each Person gets the bitmap decoded in its own iteration.
     */
    Bitmap photoBitmap;
    /**
     * Filled in provider order and indexed by list position in onItemClick, so it must stay
     * aligned with the adapter.
     */
    ArrayList<Person> contactList;
    ArrayList<HashMap<String, Object>> listItem;
    ImageView imageView;
    DestinataireAdapter m_adapter;
    private ListView mContactList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylist);
        mContactList = findViewById(R.id.myListEvenement);
        mShowInvisible = false;
        getContactList();
    }

    /**
     * Runs on the calling thread with two queries plus a photo read per contact, so a large
     * address book lengthens onCreate accordingly.
     */
    public void getContactList() {

        contactList = new ArrayList<>();

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,

                ContactsContract.Contacts.HAS_PHONE_NUMBER};

        // Only contacts flagged as having a phone number are returned.
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'";

        String[] selectionArgs = null;

        Cursor cursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, projection, selection,
                selectionArgs, null);

        // An empty result takes the else branch, which shows the dialog and still installs an
        // adapter over the empty list below.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Person p = new Person();

                String id = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                // DISPLAY_NAME is read only when the column exists, so the name can stay unset.
                int column = cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                if (column > -1) {
                    p.setName(cursor.getString(column));
                }

                Cursor phones = getContentResolver()
                        .query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + "=?",
                                new String[]{String.valueOf(id)}, null);

                // Boucle pour recuperer tous les phones du contact
                if (phones != null) {

                    while (phones.moveToNext()) { // Lecture des numeros
                        // renseignes

                        int type = phones
                                .getInt(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String number = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Only home and mobile numbers are kept, and each one overwrites the
                        // previous, so the last such row wins: a mobile row followed by a home row
                        // leaves the home number. Other types are ignored, so the phone can stay
                        // unset.
                        switch (type) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: {
                                p.setPhone(number);
                            }
                            break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: {
                                p.setPhone(number);
                            }

                            break;

                        }
                    }
                }

                phones.close();

                // Recuperer l'email du contact

                String emailWhere = ContactsContract.CommonDataKinds.Email.CONTACT_ID
                        + " = ?";
                // The contact id is passed as a selection argument rather than concatenated into
                // the where clause.
                String[] emailWhereParams = new String[]{String.valueOf(id)};
                String emailSearch = ContactsContract.CommonDataKinds.Email.CONTENT_URI
                        .toString();
                Cursor emailinfo = getContentResolver().query(Uri.parse(emailSearch), null,
                        emailWhere, emailWhereParams, null);

                // Each email row overwrites the last, so only the final address returned is kept.
                while (emailinfo.moveToNext()) {

                    String emailInfo = emailinfo
                            .getString(emailinfo
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    p.setEmail(emailInfo);

                }

                emailinfo.close();
                // Get the Photo
                Uri person = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
                InputStream contactPhotoStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), person);

                // Contacts without a photo get the app icon, so every Person carries a bitmap.
                if (contactPhotoStream == null) {
                    photoBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon);
                } else {
                    photoBitmap = BitmapFactory.decodeStream(contactPhotoStream);
                    // A failure to close the stream is ignored; the bitmap is already decoded.
                    try { contactPhotoStream.close(); } catch (IOException e) { }

                }
                p.setImage(photoBitmap);

                contactList.add(p);

            }
            cursor.close();
        } else {
            cursor.close();

            // The dialog cannot be cancelled, so the only way out is OK, which opens EnvoisMail2
            // and finishes this screen.
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("La liste des contacts est vide")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            FlurryAgent.onPageView();

                            Intent intent = new Intent(
                                    ContactManager.this,
                                    EnvoisMail2.class);

                            startActivity(intent);
                            finish();
                        }

                    });

            final AlertDialog alertDialog = alert.create();
            alertDialog.show();

        }

        m_adapter = new DestinataireAdapter(this, R.layout.contact_entry,
                contactList);

        mContactList.setAdapter(m_adapter);
        mContactList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        Person contactResult = contactList.get(position);

        String name = contactResult.getName();
        String email = contactResult.getEmail();
        String phone = contactResult.getPhone();

        // A contact without an email is not returned; the toast asks for another choice and the
        // screen stays open. The phone extra may be null.
        if (email != null) {
            Intent result = new Intent();
            result.putExtra("name", name);
            result.putExtra("mail", email);
            result.putExtra("phone", phone);

            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            Toast.makeText(
                    this,
                    "Pas d'adresse mail, veuillez choisir un autre destinataire",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Renders each Person as its name with a "Name: " prefix.
     */
    private class DestinataireAdapter extends ArrayAdapter<Person> {

        private ArrayList<Person> items;

        public DestinataireAdapter(Context context, int textViewResourceId,
                                   ArrayList<Person> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as is; a new one is inflated only when the list has none to
            // offer.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.contact_entry, null);

            }
            Person o = items.get(position);
            // A null entry leaves the row as inflated or recycled, so it may still show an earlier
            // name.
            if (o != null) {

                TextView tt = v.findViewById(R.id.name);
                Bitmap image = o.getImage();
                BitmapDrawable bit = new BitmapDrawable(image);

                if (tt != null) {
                    tt.setText("Name: " + o.getName());
                }

            }
            return v;

        }

    }

}
