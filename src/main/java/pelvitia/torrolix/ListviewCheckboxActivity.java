/*
 * Lists friend entries from the shared static list models through InteractiveArrayAdapter, with
 * buttons to select all, select none, and confirm. Confirming rebuilds models from new Model
 * copies of only the selected entries, which MailConfirmFacebook then reads to name the
 * recipients. If none is selected, a toast asks for a contact; otherwise the sender record is read
 * from the database.
 */
package pelvitia.torrolix;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pelvitia.torrolix.adapter.InteractiveArrayAdapter;
import pelvitia.torrolix.database.DABManagerExpediteur;
import pelvitia.torrolix.object.Expediteur;
import pelvitia.torrolix.object.Model;

public class ListviewCheckboxActivity extends ListActivity implements View.OnClickListener {
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Shared between screens: this screen lists it and replaces it on confirm, and
     * MailConfirmFacebook reads it and clears it.
     */
    public static ArrayList<Model> models = new ArrayList<>();
    /**
     * Static flag that records the last select-all or select-none choice for code outside this
     * class.
     */
    public static boolean checkall = false;
    ArrayAdapter<Model> adapter;
    String review = "";
    private Button btnValider, btnToutImporter, btnRienApporter;
    private DABManagerExpediteur dabManagerExpediteur;
    private Expediteur expediteur;
    private ProgressDialog mProgress;
    private Handler mRunOnUi = new Handler();

    int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendsfacebook);
        dabManagerExpediteur = new DABManagerExpediteur(this);
        mProgress = new ProgressDialog(this);
        // Reads the card id from Consts once, when the screen is created.
        id = Consts.Card_ID;
        btnValider = (Button) findViewById(R.id.btn_importer);
        btnValider.setOnClickListener(this);
        btnValider.setBackgroundResource(R.drawable.btn_send_2x);
        TextView inutile = (TextView) findViewById(R.id.aucun_interet);
        inutile.setVisibility(TextView.INVISIBLE);

        btnToutImporter = (Button) findViewById(R.id.btn_toutimporter);
        btnToutImporter.setOnClickListener(this);
        btnRienApporter = (Button) findViewById(R.id.btn_rienimporter);
        btnRienApporter.setOnClickListener(this);

        // The adapter is built on the list models refers to now; the later reassignment of models
        // on confirm does not change this reference.
        adapter = new InteractiveArrayAdapter(this, models);
        setListAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == btnToutImporter) {
            // Select-all and select-none flip the shared flag and set every friend to it, shown or
            // not; the refresh redraws rows so they pick it up.
            checkall = true;
            for (int i = 0; i < adapter.getCount(); i++) adapter.getItem(i).setSelected(checkall);
            adapter.notifyDataSetChanged();
        }
        if (v == btnRienApporter) {
            checkall = false;
            for (int i = 0; i < adapter.getCount(); i++) adapter.getItem(i).setSelected(checkall);
            adapter.notifyDataSetChanged();
        }
        // The selection is scanned through the adapter, and each selected entry is copied with its
        // name, id and birthday into a fresh list, so the selection flag itself is not carried
        // over.
        if (v == btnValider) {
            models = new ArrayList<>();
            int cntChoice = adapter.getCount();

            for (int i = 0; i < cntChoice; i++) {
                Model model = adapter.getItem(i);
                if (model.isSelected()) {
                    Model newModel = new Model(model.getName(), model.id, model.getBirthday());
                    models.add(newModel);
                }
            }
            // An empty result keeps the fresh empty list in models and stops here.
            if (models.size() < 1) {
                Toast.makeText(getApplicationContext(), "Sélectionnez un contact pour l'envoi", Toast.LENGTH_LONG).show();
            } else {
                // The database is opened only to read the sender record and closed right after.
                dabManagerExpediteur.open();
                expediteur = dabManagerExpediteur.getExpediteur();
                dabManagerExpediteur.close();
            }
        }
    }
}
