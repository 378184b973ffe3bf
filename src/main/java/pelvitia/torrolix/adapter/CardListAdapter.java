/*
 * Shows Carte entries as list rows. setItems swaps in a new list and notifies the view, and
 * getView inflates or reuses a RelativeLayout row. It then fills the row's title, type label,
 * "new" badge and price tag, and has Glide load an image from a URL built from the card ID. The
 * list starts empty, so the count is zero until setItems is called.
 */
package pelvitia.torrolix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import pelvitia.torrolix.R;
import pelvitia.torrolix.object.Carte;

public class CardListAdapter extends BaseAdapter {
  private List<Carte> cardList = Collections.emptyList();
  private Context context;

  public CardListAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getCount() {
    return cardList.size();
  }

  @Override
  public Object getItem(int position) {
    return cardList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The item id is the card's hashCode, so two cards may share one.
    return cardList.get(position).hashCode();
  }

  public void setItems(List<Carte> carteList) {
    this.cardList = carteList;
    notifyDataSetChanged();
  }

  // create a new view for each item referenced by the Adapter
  public View getView(int i, View convertView, ViewGroup parent) {
    RelativeLayout cardLayout;
    // The layout is inflated into a new RelativeLayout with attach set to true, which makes that
    // wrapper the row; this is why a recycled convertView is cast back to RelativeLayout.
    if (convertView == null) {
      cardLayout = new RelativeLayout(context);
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      layoutInflater.inflate(R.layout.card_list_item, cardLayout, true);
    } else {
      cardLayout = (RelativeLayout) convertView;
    }

    TextView CardTitle = (TextView) cardLayout.findViewById(R.id.TitleCard);
    CardTitle.setText(cardList.get(i).name);

    TextView CvpTitle = (TextView) cardLayout.findViewById(R.id.CardCvpTitle);
    // Only type 2 shows the label. Every visibility is set in both branches because a recycled row
    // keeps the previous item's state.
    if (cardList.get(i).type == 2) {
      CvpTitle.setVisibility(View.VISIBLE);
    } else {
      CvpTitle.setVisibility(View.GONE);
    }

    TextView priceview = (TextView) cardLayout.findViewById(R.id.PriceAmountCard);
    TextView desc = (TextView) cardLayout.findViewById(R.id.DescriptionCard);
    ImageView newOverlay = (ImageView) cardLayout.findViewById(R.id.newImageOverlay);
    // The constant is added to dateAdd in milliseconds, and the badge shows while the current time
    // is before that sum.
    long newUntil = cardList.get(i).dateAdd.getTime() + 1702967296;
    if (newUntil > System.currentTimeMillis()) {
      newOverlay.setVisibility(View.VISIBLE);
    } else {
      newOverlay.setVisibility(View.GONE);
    }
    // A price above 1 gets the priced background and a fixed price text; the amount shown does not
    // come from price.
    if (cardList.get(i).price > 1) {
      desc.setBackgroundResource(R.drawable.carte_p);
      priceview.setVisibility(View.VISIBLE);
      priceview.setText("0.79 €");
      priceview.setTypeface(null, Typeface.BOLD);
      priceview.setTextColor(Color.BLUE);
    } else {
      desc.setBackgroundResource(R.drawable.carte_g2);
      priceview.setVisibility(View.INVISIBLE);
    }
    desc.setTextColor(Color.BLUE);

    ImageView image = (ImageView) cardLayout.findViewById(R.id.imageThemeCard);
    // The image path uses the cartes folder, then the card ID as a subfolder, then the ID followed
    // by "_main.png".
    String mainimg = "https://media.greetings.example/iphone/images/cartes/"+cardList.get(i).ID+"/"+cardList.get(i).ID+"_main.png";
    Glide.with(context).load(Uri.parse(mainimg))
      .override((int) context.getResources().getDimension(R.dimen.width_image), (int) context.getResources().getDimension(R.dimen.height_cellule))
      .centerCrop()
      .into(image);
    return cardLayout;
  }

}
