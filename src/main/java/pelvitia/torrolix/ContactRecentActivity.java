/*
 * Shows the recipients stored in the local database and returns the one tapped. onCreate reads all
 * rows through DABManagerDestinataire between open and close, and installs an adapter only when a
 * list comes back. The click listener sends name, mail, phone and pays extras back with RESULT_OK,
 * then finishes.
 */
package pelvitia.torrolix;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pelvitia.torrolix.database.DABManagerDestinataire;
import pelvitia.torrolix.object.Destinataire;

public class ContactRecentActivity extends ListActivity {

    private DABManagerDestinataire dabManagerDestinataire;
    private DestinataireAdapter m_adapter;
    private Destinataire destinataire;
    /**
     * Replaced by the database result in onCreate; the initial empty list only matters before
     * that.
     */
    ArrayList<Destinataire> destinataires = new ArrayList<>();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_recent);
        dabManagerDestinataire = new DABManagerDestinataire(this);
        // The database is opened just for this one read and closed right after, before any view
        // work.
        dabManagerDestinataire.open();

        destinataires = dabManagerDestinataire.getAllDestinataire();

        dabManagerDestinataire.close();

        ListView lv = getListView();
        // Text filtering lets typed characters narrow the adapter, which is why clicks and rows
        // look items up through the adapter.
        lv.setTextFilterEnabled(true);

        // With a null result no adapter is set, so the list stays empty while the click listener
        // is still registered.
        if (destinataires != null) {

            m_adapter = new DestinataireAdapter(this, R.layout.row,
                    destinataires);

            lv.setAdapter(m_adapter);
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The position indexes the adapter's items, which a text filter may have narrowed.
                destinataire = m_adapter.getItem(position);

                Intent result = new Intent();
                // getPrenom's value is what goes back under the name key.
                result.putExtra("name", destinataire.getPrenom());
                result.putExtra("mail", destinataire.getEmail());
                result.putExtra("phone", destinataire.getPhone());
                result.putExtra("pays", destinataire.getPays());

                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class DestinataireAdapter extends ArrayAdapter<Destinataire> {

        private ArrayList<Destinataire> items;

        public DestinataireAdapter(Context context, int textViewResourceId,
                                   ArrayList<Destinataire> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row, null);

            }
            // getItem reads the filtered view of the data, not the unfiltered items field, so rows
            // match what the filter shows.
            Destinataire o = getItem(position);
            if (o != null) {

                TextView tt = v.findViewById(R.id.toptext);

                TextView tt2 = v.findViewById(R.id.bottomtext);

                // Each text view is set only if the row layout has it.
                if (tt != null) {
                    tt.setText("Name: " + o.getPrenom());
                }
                if (tt2 != null) {
                    tt2.setText("Email: " + o.getEmail());
                }
            }
            return v;

        }

    }
}
