/*
 * Displays PickerObject entries as a pick list, with some entries marked as header rows by index.
 * Each item row shows a name, an optional char and a check box that reflects the item's isPicked
 * flag. Items are appended with addItem, addItems or addSeparatorItem, and none of these call
 * notifyDataSetChanged, so the caller must refresh the view after changing the list. The picked
 * position is tracked apart from the flags: setNewPickedIndex clears the old item's flag, and
 * nothing in this class sets a flag to true.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellebex.net.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class ListPickerAdapter extends BaseAdapter 
{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPES_COUNT = 2;
	
	private ArrayList<PickerObject> viewlist = new ArrayList<PickerObject>();
	/**
	 * Positions in viewlist that are header rows. getItemViewType reads this set, so each index
	 * must match the entry's place in the list.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private boolean showImage;
	private LayoutInflater inflater;
	/**
	 * -1 means no pick. From -1, setNewPickedIndex only stores the new index.
	 */
	private int currentPickedIndex = -1;
		
	public class Holder
	{
		public TextView name;
		public CheckBox checkBox;
		public TextView currencyChar;
		public TextView header;
	}
	
	
	public ListPickerAdapter(Context c, boolean showImage) 
	{
		super();
		 
		this.showImage = showImage;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeparatorsSet.clear();
		viewlist.clear();
	}
	

	
	@Override
	public int getViewTypeCount() 
	{
	    return TYPES_COUNT;
	}
	
	
	@Override
	public int getItemViewType(int position) 
	{
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM; 
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder;
		View rowView = convertView;
		// The type decides which layout is inflated and which holder fields are bound. Because
		// there are two view types, a recycled view always matches it.
		int type = getItemViewType(position);
		
		if (rowView == null) 
		{
			holder = new Holder();
			
		    switch (type) 
		    {
			    case TYPE_ITEM:
			    {
			        rowView = inflater.inflate(R.layout.list_picker_dialog_row_layout, null);
			        holder.name = ((TextView) rowView.findViewById(R.id.listNameView1));
			        holder.checkBox = ((CheckBox)rowView.findViewById(R.id.listCheckBox1));
			        holder.currencyChar = (TextView) rowView.findViewById(R.id.currencyCharView);
			        break;
			    }
			    case TYPE_SEPARATOR:
			    {
			    	rowView = inflater.inflate(R.layout.list_picker_separator_layout, null);
			    	holder.header = ((TextView) rowView.findViewById(R.id.separatorHeaderTextView));
			        break;
			    }
	    	}
		    
		    rowView.setTag(holder);
		}
		else
			holder = (Holder) rowView.getTag();
			
		
		// Header and item rows both read from the same list, and a header uses only its name.
		PickerObject listPickerObject = getItem(position);
		
		switch (type) 
	    {
		    case TYPE_ITEM:
		    {
		    	holder.name.setText(listPickerObject.objectName);
		    	
		    	// A null char hides the view, so a recycled row shows no earlier char.
		    	if(listPickerObject.objectChar != null)
		    	{
			    	holder.currencyChar.setVisibility(View.VISIBLE);
			    	holder.currencyChar.setText(listPickerObject.objectChar);
		    	}
		    	else
		    		holder.currencyChar.setVisibility(View.GONE);
		    		
		    	// The check box is set both ways, so a recycled row never keeps another item's
		    	// tick.
		    	if(listPickerObject.isPicked)
		    		holder.checkBox.setChecked(true);
		    	else
		    		holder.checkBox.setChecked(false);
		    	break;
		    }
		    
		    case TYPE_SEPARATOR:
		    {
		    	holder.header.setText(listPickerObject.objectName);
		    	break;
		    }
	    }
		
		return rowView;
	}
	
	
	
	/**
	 * Clears the flag on the old item and stores the new index, but only when the old index is
	 * inside the list or is -1 (no old item). It does not set the new item's flag or refresh the view.
	 */
	public void setNewPickedIndex(int pickedIndex)
	{
		if(currentPickedIndex == -1)
		{
			currentPickedIndex = pickedIndex;
			return;
		}
		
		// Picking the current index again changes nothing.
		if(currentPickedIndex == pickedIndex)
			return;
		
		// Example: with the current index 2, a pick of 5 and a list of size 4, item 2 is cleared
		// and the index becomes 5. If the current index were 7, nothing would change and the index
		// would stay 7.
		if(currentPickedIndex < viewlist.size())
		{
			PickerObject pObject = getItem(currentPickedIndex);
			pObject.isPicked = false;
			currentPickedIndex = pickedIndex;
		}
	}
	
	public int getCurrentPickedIndex()
	{
		return currentPickedIndex;
	}
	
	/**
	 * Does not refresh the view. Call notifyDataSetChanged after adding.
	 */
	public void addItem(PickerObject item) 
	{
		viewlist.add(item);
	}
	
	public void addItems(ArrayList<PickerObject> items) 
	{
		viewlist.addAll(items);
	}
	
	public void addSeparatorItem(PickerObject item) 
	{
		viewlist.add(item);
		// The new header's index is size - 1, the slot it was just added to.
		mSeparatorsSet.add(viewlist.size()-1);
	}
	
	public boolean isItemASeparator(int index) 
	{
		return mSeparatorsSet.contains(index);
	}
	
	@Override
	public int getCount() 
	{
		return viewlist.size();
	}
	
	
	@Override
	public PickerObject getItem(int position) 
	{
		return viewlist.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
}
