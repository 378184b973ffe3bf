/*
 * Reads the device contacts on the calling thread in onCreateDialog and shows them in an
 * AlertDialog; an empty result shows a message with an OK button instead. getContactList queries
 * every contact and, for each one, runs one query for its emails. Only contacts with an email get
 * a second query for their phones, and each kept contact becomes a Person. A tap passes the chosen
 * Person's name, phone and email to the host through the callback, then dismisses.
 */
package pelvitia.torrolix.ui.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pelvitia.torrolix.Person;
import pelvitia.torrolix.R;

/**
 * Lists the address-book contacts that have an email and hands the tapped one to the host
 * activity, which must implement onSuccessSelect. The host asks for READ_CONTACTS first.
 */
public class SelectContactDialog extends DialogFragment {

    /**
     * Holds the same list the adapter shows, so the click handler's index maps to the Person that
     * was tapped.
     */
    private ArrayList<Person> contactList = new ArrayList<>();

    public interface onSuccessSelect {
        void onSuccessSelect(String name, String number, String mail);
    }

    public static SelectContactDialog getInstance() {
        return new SelectContactDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The queries run here on the main thread as the dialog is created: one for the contact
        // list, one per contact for emails, and one per emailed contact for phones.
        contactList = getContactList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Carnet d'adresses");
        if (contactList.size() == 0) {
            builder.setMessage("La liste des contacts est vide");
            builder.setPositiveButton("OK", null);
        } else {
            builder.setAdapter(new PersonAdapter(getActivity(), contactList),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Person p = contactList.get(which);
                            if (getActivity() instanceof onSuccessSelect) {
                                ((onSuccessSelect) getActivity()).onSuccessSelect(p.getName(), p.getPhone(), p.getEmail());
                            }
                            dismiss();
                        }
                    });
        }
        return builder.create();
    }

    /**
     * One Person per contact with at least one email. As in ContactManager, only home and mobile
     * numbers are kept, and for phone and email the last one read wins.
     */
    private ArrayList<Person> getContactList() {
        ArrayList<Person> list = new ArrayList<>();
        ContentResolver resolver = getActivity().getContentResolver();

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
        // A null cursor, which query can return, yields an empty list and so the empty-list
        // message.
        if (contacts == null) {
            return list;
        }
        while (contacts.moveToNext()) {
            // This contact id binds both the email query and the phone query below.
            String id = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));

            Person p = new Person();
            int column = contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            // getColumnIndex gives -1 for a column absent from the cursor; the name then stays
            // null and the adapter shows the email instead.
            if (column > -1) {
                p.setName(contacts.getString(column));
            }

            Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
            if (emails != null) {
                while (emails.moveToNext()) {
                    p.setEmail(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                }
                // Closed before the phone query opens, so at most two cursors are open at once.
                emails.close();
            }
            // Contacts with no email are dropped here, before the phone query, so they cost one
            // query instead of two.
            if (p.getEmail() == null) {
                continue;
            }

            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
            if (phones != null) {
                while (phones.moveToNext()) {
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Other types, such as work or fax, are skipped. A contact with only those
                    // types keeps a null phone, and the host receives null.
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                            || type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        p.setPhone(number);
                    }
                }
                phones.close();
            }

            list.add(p);
        }
        // The continue above skips straight to the next moveToNext; by that point the contact's
        // email cursor has already been closed.
        contacts.close();
        return list;
    }

    /**
     * One contact_entry row per contact, showing its name, or its email when it has no name.
     */
    private class PersonAdapter extends ArrayAdapter<Person> {

        public PersonAdapter(Context context, ArrayList<Person> items) {
            super(context, R.layout.contact_entry, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.contact_entry, parent, false);
            }
            Person o = getItem(position);
            TextView tt = v.findViewById(R.id.name);
            if (tt != null) {
                // Falls back to the email, which getContactList guarantees is set, so every row
                // shows some text.
                tt.setText(o.getName() != null ? o.getName() : o.getEmail());
            }
            return v;
        }
    }
}
