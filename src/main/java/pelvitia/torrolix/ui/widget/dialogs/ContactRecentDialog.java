/*
 * Builds an AlertDialog listing the stored recipients. onCreateDialog reads every row through
 * DABManagerDestinataire, opening it just before the read and closing it just after. It then
 * either shows a message with an OK button or attaches DestinataireAdapter. A tap looks the
 * recipient up in the same list by position, passes first name, phone, email and country to the
 * host through the callback, and dismisses.
 */
package pelvitia.torrolix.ui.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pelvitia.torrolix.R;
import pelvitia.torrolix.database.DABManagerDestinataire;
import pelvitia.torrolix.object.Destinataire;

/**
 * Lists the recipients stored in the "destinataire" table and hands the tapped one to the host
 * activity, which must implement onSuccessSelectRecent.
 */
public class ContactRecentDialog extends DialogFragment {

    /**
     * Replaced in onCreateDialog. The click listener indexes into this same list that the adapter
     * was given, so a tapped position maps to the row that was shown.
     */
    private ArrayList<Destinataire> destinataires = new ArrayList<>();

    public interface onSuccessSelectRecent {
        void onSuccessSelectRecent(String name, String number, String mail, String pays);
    }

    public static ContactRecentDialog getInstance() {
        return new ContactRecentDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DABManagerDestinataire dabManagerDestinataire = new DABManagerDestinataire(getActivity());
        // open must come before getAllDestinataire, and the manager is closed right after the
        // read, before the dialog is built.
        dabManagerDestinataire.open();
        destinataires = dabManagerDestinataire.getAllDestinataire();
        dabManagerDestinataire.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Contacts récents");
        // getAllDestinataire gives null, not an empty list, when no row is stored.
        if (destinataires == null) {
            builder.setMessage("Désolé, pas de contact récent");
            builder.setPositiveButton("OK", null);
        } else {
            builder.setAdapter(new DestinataireAdapter(getActivity(), destinataires),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Destinataire d = destinataires.get(which);
                            // A host that does not implement the interface gets no callback, but
                            // the dialog still dismisses.
                            if (getActivity() instanceof onSuccessSelectRecent) {
                                ((onSuccessSelectRecent) getActivity()).onSuccessSelectRecent(d.getPrenom(), d.getPhone(), d.getEmail(), d.getPays());
                            }
                            dismiss();
                        }
                    });
        }
        return builder.create();
    }

    /**
     * One row per recipient: name on top, email below.
     */
    private class DestinataireAdapter extends ArrayAdapter<Destinataire> {

        public DestinataireAdapter(Context context, ArrayList<Destinataire> items) {
            super(context, R.layout.row, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates R.layout.row only otherwise.
            // The null checks on the two text views let a layout without them still render.
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
            }
            Destinataire o = getItem(position);
            TextView tt = v.findViewById(R.id.toptext);
            TextView tt2 = v.findViewById(R.id.bottomtext);
            if (tt != null) {
                tt.setText(o.getPrenom());
            }
            if (tt2 != null) {
                tt2.setText(o.getEmail());
            }
            return v;
        }
    }
}
