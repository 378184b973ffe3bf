/*
 * Shows the cards already sent, from the shared list Main.historiques, with a banner ad, but only
 * if a network connection exists when the screen is created; offline it shows a warning toast and
 * binds no list. For each unread row, the adapter starts a send task that posts the card's order
 * number to a status service. When the reply is exactly "[1]", the task shows that row's check
 * mark and writes the item back through dabManagerHistorique. The header buttons go back, go to
 * Main, or open HelpPage, and the last two first log a Flurry page view.
 */
package pelvitia.torrolix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pelvitia.torrolix.database.DABManagerHistorique;
import pelvitia.torrolix.object.Historique;

public class HistoriqueActivity extends BaseActivity {
    /**
     * Dialog id that onCreateDialog answers with the loading spinner; any other id gets no dialog.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private final int bannerHeight = 50;
    private ProgressDialog mProgressDialog;
    /**
     * Network state read once in onCreate; it is not refreshed if connectivity changes while the
     * screen is open.
     */
    private NetworkInfo netInfo;
    private RelativeLayout adContainer;
    private int screenWidth = 0;
    private ImageView image_carte;
    /**
     * Opened and closed around each single write in send.onPostExecute, so no connection is held
     * between rows.
     */
    private DABManagerHistorique dabManagerHistorique;
    private HistoriqueAdapter m_adapter;
    private AdView bannerAdView;
    /**
     * Set by getView to the item of the row being bound and overwritten on every bind, so it only
     * names the last row drawn, not any row on screen.
     */
    private Historique historique;
    private final int mTestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The history manager is created before the list is bound, because send tasks started by
        // the first getView calls write through it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historique);

        dabManagerHistorique = new DABManagerHistorique(this);
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; the test below treats null
        // the same as disconnected.
        netInfo = connMgr.getActiveNetworkInfo();

        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition(0, 0) called right after finish removes the exit
                // animation; the home and help buttons keep the default one.
                setBack(true);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        adContainer = (RelativeLayout) findViewById(R.id.bannerContainer);

        // isConnectedOrConnecting also accepts a link that is still being set up, so the list and
        // ad can start loading before the connection is fully up.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            displayBanner();
            // The adapter keeps Main.historiques itself rather than a copy, so the screen shows
            // that shared list as it is when rows are drawn.
            m_adapter = new HistoriqueAdapter(Main.historiques);
            ListView listView = findViewById(R.id.list);
            listView.setTextFilterEnabled(true);
            listView.setAdapter(m_adapter);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_text, (ViewGroup) findViewById(R.id.toast_layout_root));
            ImageView image = (ImageView) layout.findViewById(R.id.image);
            image.setImageResource(R.drawable.warning);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText("Aucune connexion Internet détectée.");

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }


        //-----------------------------------------------TYPE BOUTONS
        final Button accueil = (Button) findViewById(R.id.home_themePage);
        final Button info = (Button) findViewById(R.id.info_7);

        accueil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();

                // Home starts Main and finishes this screen, while help below starts HelpPage
                // without finishing, so back from help returns here.
                Intent interfaceCarte = new Intent(HistoriqueActivity.this, Main.class);
                startActivity(interfaceCarte);
                finish();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onPageView();

                Intent interfaceCarte = new Intent(HistoriqueActivity.this, HelpPage.class);
                startActivity(interfaceCarte);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Chargement en cours...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }


    /**
     * Loads a default ad request into the layout's AdView; it is called only on the connected path
     * of onCreate.
     */
    private void displayBanner() {
        bannerAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAdView.loadAd(adRequest);
    }

    /**
     * One status lookup for one history item. The row's check view is held weakly, so a slow
     * request does not keep a discarded row view in memory.
     */
    public class send extends AsyncTask<Historique, Void, String> {
        Historique historiqueItem;
        private final WeakReference<ImageView> imageViewReference;

        public send(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected String doInBackground(Historique... params) {
            historiqueItem = params[0];
            HttpClient httpclient = HttpClientBuilder.create().build();
            HttpPost httppost = new HttpPost("https://retrait1.cards.example/hz/mobile/sendingStatus.php");

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded charset=utf-8"));
            StringEntity numeroCommande = null;
            try {
                numeroCommande = new StringEntity("num_cmd=[\"" + historiqueItem.getCartenumerocommande() + "\"]");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            numeroCommande.setContentEncoding("UTF-8");
            httppost.setEntity(numeroCommande);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded charset=utf-8");
            HttpResponse response = null;
            try {
                response = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result still reaches onPostExecute, where it fails the "[1]" test and hides
            // the check.
            if (response == null) {
                return null;
            }
            HttpEntity respEntity = response.getEntity();
            String service_response = null;
            try {
                service_response = EntityUtils.toString(respEntity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("history   " + service_response);
            return service_response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // If the row view has already been collected, or bound since to another card, the
            // result is dropped: lecture stays 0 and nothing is written to the database.
            ImageView imageView = imageViewReference.get();
            if (imageView != null && imageView.getTag() == historiqueItem) {
                if ("[1]".equals(result)) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.check_on);
                    historiqueItem.setLecture(1);
                    // The manager must be open before updateHistorique and is closed straight
                    // after, so each write is self-contained.
                    dabManagerHistorique.open();
                    dabManagerHistorique.updateHistorique(historiqueItem.getId(), historiqueItem);
                    dabManagerHistorique.close();
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Serves the list it was given directly. getCount reads the list size on every call, so rows
     * added to it appear at the next redraw.
     */
    private class HistoriqueAdapter extends BaseAdapter {
        private final ArrayList<Historique> items;

        public HistoriqueAdapter(ArrayList<Historique> items) {

            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the layout params of the row's root element.
                convertView = vi.inflate(R.layout.historique_row, null);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);

            } else
                holder = (MyViewHolder) convertView.getTag();

            historique = items.get(position);
            if (historique != null) {
                // The thumbnail path repeats the card id as both folder and file prefix. The
                // target size comes from dimension resources in pixels, truncated to int, and
                // centerCrop fills that box.
                Glide.with(getApplicationContext())
                        .load(Uri.parse("https://video.cards.example/iphone/images/cartes/" + historique.getCarteid() + "/" + historique.getCarteid() + "_main.png"))
                        .override((int) getApplicationContext().getResources().getDimension(R.dimen.width_image), (int) getApplicationContext().getResources().getDimension(R.dimen.height_cellule))
                        .centerCrop()
                        .into(holder.imageView);

                holder.txt_title.setText(historique.getCartetitre());
                holder.txt_expediteur.setText(historique.getCarteexpediteur());
                holder.txt_destinataire.setText(historique.getCartedestinataire());
                holder.txt_date.setText(historique.getDate());

                // A recipient containing "@" is labelled Email and any other recipient Facebook.
                if (historique.getCartedestinataire().contains("@"))
                    holder.txt_via.setText("Email");
                else holder.txt_via.setText("Facebook");
                // lecture 0 means unread. The check is hidden first so a recycled view does not
                // show the previous row's mark, and it is tagged with this row's card so an earlier
                // card's request no longer sets it. Every bind of an unread row starts a new
                // request, and the serial executor runs these requests one at a time.
                holder.image_carte.setTag(historique);
                if (historique.getLecture() == 0) {

                    holder.image_carte.setVisibility(View.GONE);
                    new send(holder.image_carte).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, historique);
                } else {
                    holder.image_carte.setVisibility(View.VISIBLE);
                    holder.image_carte.setImageResource(R.drawable.check_on);
                }
            }
            return convertView;
        }

        /**
         * Looks up the row's child views once per inflation, so rebinding a recycled row needs no
         * further findViewById calls.
         */
        private class MyViewHolder {
            TextView txt_title, txt_expediteur, txt_destinataire, txt_date, txt_via;
            ImageView imageView, image_carte;

            public MyViewHolder(View item) {
                txt_title = (TextView) item.findViewById(R.id.txt_historique_title);
                imageView = (ImageView) item.findViewById(R.id.img_historique);
                image_carte = (ImageView) item.findViewById(R.id.img_carte_lue);
                txt_expediteur = (TextView) item.findViewById(R.id.txt_historique_expediteur);
                txt_destinataire = (TextView) item.findViewById(R.id.txt_historique_destinataire);
                txt_date = (TextView) item.findViewById(R.id.txt_historique_date);
                txt_via = (TextView) item.findViewById(R.id.txt_historique_via);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
