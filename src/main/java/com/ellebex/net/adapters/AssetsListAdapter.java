/*
 * Shows a flat list of Asset objects in which some positions are section headers, and every other
 * position is an asset row with a name, a formatted rate, a favorite check box and a delete
 * button. Headers are tracked by index in a sorted set and by type in a map. Callers append a
 * header with addSeparatorItem, then its assets with addItem or addItems, and getView picks the
 * row layout from the header set. Clicks on a row's check box or delete button reach onClick
 * through the position stored in the view's tag. onClick then updates the list and the DataManager
 * favorites, and tells the registered callback. A save and restore pair keeps one snapshot of the
 * rows and header positions.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class AssetsListAdapter extends BaseAdapter implements View.OnClickListener
{
	
	public interface FavoriteAssetChangeCallBack
	{
		public void onChanged(Asset assetRemoved);
	}
	
	
	/**
	 * getViewTypeCount reports these two types, so the ListView keeps a separate recycle pool for
	 * each. A convertView passed to getView therefore always has the same type as its position.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPES_COUNT = 2;
	
	private ArrayList<Asset> assetsList = new ArrayList<Asset>();
	/**
	 * Positions in assetsList that are header rows. They must match the list's indices, so
	 * removing a row has to shift every later header down by one.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	
	
	/**
	 * Maps a header's type to its position. A later header with the same type overwrites the
	 * earlier entry.
	 */
	private HashMap<String, Integer> typesToPosition = new HashMap<String, Integer>();
	
	
	private boolean isAllowFavouritesViewAction = false;
	private boolean isAllowRateView = true;
	private boolean isEditMode = false;
	
	/**
	 * Snapshot filled by saveCurrentViewStateList and emptied by restoreSavedViewStateList.
	 */
	private ArrayList<Asset> tempSaveList = new ArrayList<Asset>();
	private TreeSet<Integer> tempSeparatorsSaveList = new TreeSet<Integer>();
	private FavoriteAssetChangeCallBack favoriteAssetChangeCallBack;
	
	private LayoutInflater inflater;
	public class Holder
	{
		public TextView name;
		public TextView rate;
		public LinearLayout rateViewContainer;
		public CheckBox favoriteBox;
		public TextView arrowView;
		public LinearLayout linearLayout;
		public Button deleteBt;
		public TextView separatorTitle;
	}
	
	
	public AssetsListAdapter(Context c) 
	{
		super();
		
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeparatorsSet.clear();
		assetsList.clear();
		typesToPosition.clear();
	}
    
	@Override
	public int getViewTypeCount() 
	{
	    return TYPES_COUNT;
	}
	
	@Override
	public int getCount() 
	{
		return assetsList.size();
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
		// The type is needed both to pick the layout to inflate and to choose which holder fields
		// to fill below.
		int type = getItemViewType(position);
		
		if (rowView == null) 
		{
			holder = new Holder();
			
		    switch (type) 
		    {
			    case TYPE_ITEM:
			    {
			        rowView = inflater.inflate(R.layout.trade_list_row_layout, null);
					holder.name = ((TextView) rowView.findViewById(R.id.name));
					holder.rate = ((TextView) rowView.findViewById(R.id.rate));
					holder.rateViewContainer = ((LinearLayout) rowView.findViewById(R.id.changeRateHolder1));
					holder.favoriteBox = (CheckBox) rowView.findViewById(R.id.favoriteCheckBox);
					holder.linearLayout = (LinearLayout) rowView.findViewById(R.id.backgroundAnim);
					// The adapter is the one click listener for every row's check box and delete
					// button. onClick finds the row from the position put in each view's tag
					// during binding.
					holder.favoriteBox.setOnClickListener(this);
					holder.arrowView = (TextView) rowView.findViewById(R.id.arrowView1);
					holder.deleteBt = (Button) rowView.findViewById(R.id.favRowDelBt);
					holder.deleteBt.setOnClickListener(this);
					
					holder.deleteBt.setText(LanguageManager.getLanguageStringValue("delete"));
			        break;
			    }
			    case TYPE_SEPARATOR:
			    {
			    	rowView = inflater.inflate(R.layout.trade_list_row_separator_layout, null);
			    	holder.separatorTitle = ((TextView) rowView.findViewById(R.id.trade_separator_Title));
			        break;
			    }
	    	}
		    
		    rowView.setTag(holder);
		}
		else
			holder = (Holder) rowView.getTag();
			
		
		// A position past the end of the list returns the row without filling it.
		if(assetsList.size() - 1 >= position)
		{
			Asset currentAsset = assetsList.get(position);
		
			if(currentAsset == null)
				return rowView;
			
			switch (type) 
		    {
			    case TYPE_ITEM:
			    {
			    	holder.name.setText(currentAsset.name);
			    	
			    	// Edit mode hides the rate and arrow but keeps their space (INVISIBLE), and
			    	// shows a delete button tagged with this position.
			    	if(isEditMode)
			    	{
			    		holder.rateViewContainer.setVisibility(View.INVISIBLE);
			    		holder.arrowView.setVisibility(View.INVISIBLE);
			    		holder.deleteBt.setVisibility(View.VISIBLE);
			    		holder.deleteBt.setTag(position);
			    	}
			    	else
			    	{
				    	if(isAllowRateView)
				    	{
				    		holder.rateViewContainer.setVisibility(View.VISIBLE);
				    	}
				    	else
				    	{
				    		holder.rateViewContainer.setVisibility(View.GONE);
				    	}
				    	
				    	holder.arrowView.setVisibility(View.VISIBLE);
				    	holder.deleteBt.setVisibility(View.GONE);
			    	}
			    	
			    	// The rate text is refreshed whenever rates are allowed, even in edit mode,
			    	// where its container is hidden.
			    	if(isAllowRateView)
			    	{
				    	if(currentAsset.rate != null)
				    	{
					    	BigDecimal value = new BigDecimal(currentAsset.rate);
				    		
				    		// When the shared formatter is null, the rate text keeps whatever a
				    		// recycled row last showed.
				    		if (FormaterManager.rateFormater != null)
				    		{
				    			// The shared static formatter is reset on every row, so one
				    			// asset's digit count never leaks to the next. For example,
				    			// tailDigits 4 and rate 0.5 format as "0.5000"; the minimum of one
				    			// integer digit keeps the leading 0.
				    			FormaterManager.rateFormater.setMaximumFractionDigits(currentAsset.tailDigits);
				    			FormaterManager.rateFormater.setMinimumFractionDigits(currentAsset.tailDigits);
				    			FormaterManager.rateFormater.setMinimumIntegerDigits(1);
				    			holder.rate.setText(FormaterManager.rateFormater.format(value));
				    		}
				    	}
				    	else
				    		holder.rate.setText("");
			    	}
			    	
			    	if(!isAllowFavouritesViewAction)
			    		holder.favoriteBox.setVisibility(View.GONE);
			    	else
			    	{
			    		holder.favoriteBox.setVisibility(View.VISIBLE);
			    		// The tag gives onClick the position of this row's asset.
			    		holder.favoriteBox.setTag(position);
			    		
				    	if(currentAsset.isInFavorites)
				    	{
				    		holder.favoriteBox.setChecked(true);
				    	}
				    	else
				    	{
				    		holder.favoriteBox.setChecked(false);
				    	}
			    	}
			    	
			    	break;
			    }
			    
			    case TYPE_SEPARATOR:
			    {
			    	// Header rows take their title from the localized type of the header asset.
			    	holder.separatorTitle.setText(LanguageManager.getLanguageStringValue(assetsList.get(position).type));
			    	break;
			    }
		    }
		}
		
		return rowView;
	}
	
	
	public void addItem(Asset item) 
	{
		assetsList.add(item);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<Asset> items) 
	{
		assetsList.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * The header's index is the slot just appended, which is size - 1. For example, adding it to a
	 * 3-item list records position 3.
	 */
	public void addSeparatorItem(Asset item) 
	{
		assetsList.add(item);
		mSeparatorsSet.add(assetsList.size()-1);
		typesToPosition.put(item.type, assetsList.size()-1);
		notifyDataSetChanged();
	}

	public boolean isSeparatorItem(int position)
	{
		return mSeparatorsSet.contains(position);
	}

	@Override
	public Asset getItem(int position) 
	{
		return assetsList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public void onClick(View v) 
	{
		// A CheckBox has already toggled when its click listener runs, so isChecked is the new
		// state. The favorite flag, the DataManager favorites and the local favorites list follow
		// that state.
		if(v instanceof CheckBox)
		{
			CheckBox checkBox = (CheckBox) v;
			Asset asset = assetsList.get((Integer)checkBox.getTag());
			asset.isInFavorites = checkBox.isChecked();
			
			if(checkBox.isChecked())
			{
				DataManager.addAssetAsynchronuslyToFavorites(asset.id);
				DataManager.addAssetToLocalFavoritesTypeList(asset);
			}
			else
			{
				DataManager.removeAssetAsynchronuslyFromFavorites(asset.id);
				DataManager.removeAssetFromLocalFavoritesTypeList(asset);
			}
			
			// A check box change always reports null to the callback, unlike a delete.
			if(favoriteAssetChangeCallBack != null)
				favoriteAssetChangeCallBack.onChanged(null);
		}
		else
		if(v instanceof Button)
		{
			Button deleteBt = (Button) v;
			// Holding the index as an int makes remove(index) remove by position rather than by
			// object.
			int index = (Integer)deleteBt.getTag();
			Asset removedAsset = null;
			
			// On an empty list nothing is removed, but the view is still refreshed and the
			// callback gets null.
			if(!assetsList.isEmpty())
			{
				removedAsset = assetsList.remove(index);
				// Header indices after the removed row move up with their rows.
				TreeSet<Integer> shiftedSeparators = new TreeSet<Integer>();
				// Example: deleting row 3 with headers at {0, 5} gives {0, 4}, and header 0 stays.
				for (int separator : mSeparatorsSet)
					shiftedSeparators.add(separator > index ? separator - 1 : separator);
				mSeparatorsSet = shiftedSeparators;
				// Map positions shift by the same rule, so getSeparatorPositionByType stays in
				// line with the set.
				for (Map.Entry<String, Integer> typePosition : typesToPosition.entrySet())
					if (typePosition.getValue() > index)
						typePosition.setValue(typePosition.getValue() - 1);
				
				if(removedAsset != null)
				{
					DataManager.removeAssetAsynchronuslyFromFavorites(removedAsset.id);
					DataManager.removeAssetFromLocalFavoritesTypeList(removedAsset);
				}
			}
			
			notifyDataSetChanged();
			
			if(favoriteAssetChangeCallBack != null)
				favoriteAssetChangeCallBack.onChanged(removedAsset);
		}
	}
	
	
	/**
	 * Empties the rows and header set without calling notifyDataSetChanged, so the view changes
	 * only after a later notify.
	 */
	public void clearAdapterFromAllData() 
	{
		mSeparatorsSet.clear();
		assetsList.clear();
	}
	
	
	/**
	 * Returns the adapter's own list rather than a copy. Caller edits change the rows directly,
	 * without a notify.
	 */
	public ArrayList<Asset> getAssetsItemsList()
	{
		return assetsList;
	}
	
	/**
	 * Returns -1 when no header of that type was added.
	 */
	public int getSeparatorPositionByType(String type)
	{
		if(typesToPosition.containsKey(type))
			return typesToPosition.get(type);
		else
			return -1;
	}
	
	/**
	 * TreeSet orders positions, so this is the header nearest the top. It returns null when there
	 * are no headers.
	 */
	public String getFirstSeparatorType()
	{
		String type = null;
		
		if(!mSeparatorsSet.isEmpty())
		{
			type = assetsList.get(mSeparatorsSet.first()).type;
		}
		
		return type;
	}
	
	
	
	/**
	 * Returns "all" unless exactly one header exists, in which case it returns that header's type.
	 */
	public String getCurentTypeInView()
	{
		String type = "all";
		
		if(!mSeparatorsSet.isEmpty() && mSeparatorsSet.size() == 1)
		{
			type = assetsList.get(mSeparatorsSet.first()).type;
		}
		
		return type;
	}
	
	
	public void allowFavoritesViewAction(boolean isAllow)
	{
		isAllowFavouritesViewAction = isAllow;
	}
	
	
	public void enableRateView(boolean enable)
	{
		isAllowRateView = enable;
	}
	
	/**
	 * Copies the current rows and header positions, not the Asset objects, so changes made to an
	 * asset after saving show up on restore.
	 */
	public void saveCurrentViewStateList()
	{
		tempSaveList.clear();
		tempSeparatorsSaveList.clear();
		tempSaveList.addAll(assetsList);
		tempSeparatorsSaveList.addAll(mSeparatorsSet);
	}
	
	/**
	 * The snapshot is emptied after use, so a second restore without a new save leaves the list
	 * empty.
	 */
	public void restoreSavedViewStateList()
	{
		assetsList.clear();
		assetsList.addAll(tempSaveList);
		mSeparatorsSet.clear();
		mSeparatorsSet.addAll(tempSeparatorsSaveList);
		tempSeparatorsSaveList.clear();
		tempSaveList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Refreshes so every row redraws with the delete button shown or hidden.
	 */
	public void setEditFavoritesMode(boolean editMode)
	{
		isEditMode = editMode;
		notifyDataSetChanged();
	}
	
	public boolean isInEditMode()
	{
		return isEditMode;
	}
	
	public void setOnAssetFavoriteChangeListener(FavoriteAssetChangeCallBack callBack)
	{
		favoriteAssetChangeCallBack = callBack;
	}
}
