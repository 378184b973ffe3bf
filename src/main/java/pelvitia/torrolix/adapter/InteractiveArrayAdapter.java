/*
 * Lists Model entries as rows of name, birthday and checkbox, and the checkbox writes its state
 * back into the Model it is tagged with. getView inflates a row once and keeps its views in a
 * ViewHolder stored as the row's tag. On every call it retags the checkbox with the Model at the
 * current position before binding the text and checked state.
 */
package pelvitia.torrolix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.List;

import pelvitia.torrolix.R;
import pelvitia.torrolix.object.Model;

public class InteractiveArrayAdapter extends ArrayAdapter<Model> {
	 
	  private final List<Model> list;
	  private final Activity context;
	 
	  public InteractiveArrayAdapter(Activity context, List<Model> list) {
	    super(context, R.layout.mainfacebook, list);
	    this.context = context;
	    this.list = list;
	    
	  }
	 
	  /**
	   * Holds the row's views so that recycled rows skip findViewById.
	   */
	  static class ViewHolder {
	    protected TextView friends_name;
	    protected TextView friends_birhday;	    
	 
	    protected CheckBox checkbox;
	  }
	 
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;
	    if (convertView == null) {
	      LayoutInflater inflater = context.getLayoutInflater();
	      view = inflater.inflate(R.layout.row_friendsfacebook, null);
	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.friends_name = (TextView) view.findViewById(R.id.txt_friends_name);
	      viewHolder.friends_birhday = (TextView) view.findViewById(R.id.txt_friends_birthday);	      
	      viewHolder.checkbox = (CheckBox) view.findViewById(R.id.friends_selection);
	      viewHolder.checkbox
	          .setOnCheckedChangeListener(new OnCheckedChangeListener() {	 
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
	              // Reads the Model from the tag when the event fires, so after recycling it
	              // updates the item now shown, not the one the row was created for.
	              Model element = (Model) viewHolder.checkbox
	                  .getTag();
	              element.setSelected(buttonView.isChecked());
	 
	            }
	          });
	      view.setTag(viewHolder);
	      // Both branches set the tag before setChecked below. setChecked fires the listener,
	      // which would otherwise write into the previous item's Model.
	      viewHolder.checkbox.setTag(list.get(position));
	    } else {
	      view = convertView;
	      ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
	    }
	    ViewHolder holder = (ViewHolder) view.getTag();
	    holder.friends_name.setText(list.get(position).getName());
	    
	    
	    //calcul de la date birthday
	    String b = list.get(position).getBirthday();
        // Expects month/day, for example "3/15" gives "15 Mars". Without a "/", the birthday view
        // is cleared.
        String[] items1 = b.split("/");
        int mm = 0;
        String day="";
        String month="";
		if(items1.length>1)		
		{
			// Index 0 is null so that month numbers 1 to 12 index the array directly.
			String dateString[]=new String[13];		
			dateString[0]=null;dateString[1]="Janvier";dateString[2]="Février";		
			dateString[3]="Mars";dateString[4]="Avril";dateString[5]="Mai";dateString[6]="Juin";
			dateString[7]="Juillet";dateString[8]="Aout";dateString[9]="Septembre";
			dateString[10]="Octobre";dateString[11]="Novembre";dateString[12]="Décembre";
	
        
		// The day text is used as given, with no padding.
		day= items1[1];
		// The month part must parse as an integer from 1 to 12. A non-numeric value throws
		// NumberFormatException here, and 0 or anything above 12 fails at the lookup below.
		mm= Integer.valueOf(items1[0]);
		month = dateString[mm].toString();	           
	    holder.friends_birhday.setText(day+ " " +month );
		}
		else holder.friends_birhday.setText("");

	    	    
	    // The checkbox shows the item's own state; select-all and select-none set every item. The
	    // listener, already tagged with this item, writes the same state back.
	    holder.checkbox.setChecked(list.get(position).isSelected());
	    
	    return view;
	  }
	 
	}
