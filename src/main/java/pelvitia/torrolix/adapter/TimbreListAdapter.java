/*
 * Shows Timbre entries as tiles of name and image. setItems swaps the list and notifies the view,
 * and getView reuses or inflates a LinearLayout around timbre_item. It sets the name and has Glide
 * load the image for the timbre ID into the tile. Until setItems is called the list is empty and
 * no tiles show.
 */
package pelvitia.torrolix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import pelvitia.torrolix.R;
import pelvitia.torrolix.object.Timbre;

public class TimbreListAdapter extends BaseAdapter {
	private List<Timbre> timbreList = Collections.emptyList();
	private Context context;
	Bitmap scaledImage;

	public TimbreListAdapter(Context context){
		this.context =context;
	}
	
	@Override
	public int getCount() {
		return timbreList.size();
	}

	@Override
	public Object getItem(int position) {
		return timbreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the timbre's hashCode, so two timbres may share one.
		return timbreList.get(position).hashCode();
	}
	public void setItems(List<Timbre> timbreList){
		this.timbreList =timbreList;
		notifyDataSetChanged();
	}

	// create a new view for each item referenced by the Adapter
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		LinearLayout linearLayout;
		if (convertView == null){
			// The layout is inflated into this new wrapper, so a recycled convertView is cast back
			// to LinearLayout.
			linearLayout = new LinearLayout(context);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.timbre_item, linearLayout, true);
		}
		else
			linearLayout = (LinearLayout)convertView;
		
		RelativeLayout bg = (RelativeLayout)linearLayout.findViewById(R.id.background);
		
		TextView textView = (TextView)linearLayout.findViewById(R.id.Title);
		textView.setText(timbreList.get(i).name);

		ImageView image= (ImageView)linearLayout.findViewById(R.id.imageTheme);
		// The image path uses the timbres folder and the ID followed by ".png".
		String mainimg = "https://media.greetings.example/iphone/images/timbres/"+timbreList.get(i).ID+".png";
		Glide.with(context).load(Uri.parse(mainimg))
			.override((int)context.getResources().getDimension(R.dimen.width_timbre), (int)context.getResources().getDimension(R.dimen.height_timbre))
			.centerCrop()
			.into(image);

		return linearLayout;
	}

}
