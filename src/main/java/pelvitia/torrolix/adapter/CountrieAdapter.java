/*
 * Shows a String array in a spinner. Both the selected item and each drop-down row inflate
 * spinner_row and put items[position] in its text view. getCustomView builds the same row but does
 * not override any adapter method.
 */
package pelvitia.torrolix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pelvitia.torrolix.R;

public class CountrieAdapter extends ArrayAdapter<String> {

	private Activity mContext;
	/**
	 * The same array passed to super, indexed directly by position.
	 */
	private String[] items;
	public CountrieAdapter(Activity context, int resource,String[] items) {
		super(context, resource,items);
		this.mContext = context;
		this.items = items;
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		// convertView is ignored, so a new row is inflated on every call.
		View rowView = inflater.inflate(R.layout.spinner_row, parent, false);

		TextView txtPays = (TextView) rowView.findViewById(R.id.textViewPays);
		txtPays.setText(items[position]);				

		return rowView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.spinner_row, parent, false);

		TextView txtPays = (TextView) rowView.findViewById(R.id.textViewPays);
		txtPays.setText(items[position]);

		return rowView;
	}
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.spinner_row, parent, false);

		TextView txtPays = (TextView) rowView
				.findViewById(R.id.textViewPays);		
		txtPays.setText(items[position]);
		return rowView;
	}
	
}
