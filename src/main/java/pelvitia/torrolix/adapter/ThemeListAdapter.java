/*
 * Shows Theme entries as rows of title, description and image. setItems replaces the list and
 * notifies the view, and getView reuses or inflates a LinearLayout row and binds the item at that
 * position. Glide loads the image from a URL built from the theme ID, resized to the width_image
 * and height_cellule dimensions and center-cropped.
 */
package pelvitia.torrolix.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import pelvitia.torrolix.R;
import pelvitia.torrolix.object.Theme;

public class ThemeListAdapter extends BaseAdapter {

	private List<Theme> themeList = Collections.emptyList();
	private Context context;

	public ThemeListAdapter(Context context){
		this.context =context;
	}
	
	@Override
	public int getCount() {
		return themeList.size();
	}

	@Override
	public Object getItem(int position) {
		return themeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the theme's hashCode, so ids are not guaranteed to be unique.
		return themeList.get(position).hashCode();
	}
	public void setItems(List<Theme> themeList){
		this.themeList =themeList;
		notifyDataSetChanged();
	}

	// create a new view for each item referenced by the Adapter
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		LinearLayout linearLayout;
		if (convertView == null){
			// The row layout is inflated into a new LinearLayout wrapper, which is why a recycled
			// convertView is cast to LinearLayout.
			linearLayout = new LinearLayout(context);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.theme_list_item, linearLayout, true);
		}
		else
			linearLayout = (LinearLayout)convertView;
		
		TextView textView = (TextView)linearLayout.findViewById(R.id.Title);
		textView.setText(themeList.get(i).name);

		// The same variable is reused for the description view.
		textView = (TextView)linearLayout.findViewById(R.id.Description);
		textView.setText(themeList.get(i).description);		

		ImageView image = (ImageView)linearLayout.findViewById(R.id.imageTheme);
		// The image path uses the themes folder and the ID followed by "_big.png".
		String mainimg = "https://media.greetings.example/iphone/images/themes/"+themeList.get(i).ID+"_big.png";
		Glide.with(context).load(Uri.parse(mainimg))
			.override((int)context.getResources().getDimension(R.dimen.width_image), (int)context.getResources().getDimension(R.dimen.height_cellule))
			.centerCrop()
			.into(image);

		return linearLayout;
	}

}
