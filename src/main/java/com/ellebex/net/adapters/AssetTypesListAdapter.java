/*
 * Binds a list of TypeVal entries to rows of a layout chosen by the caller. Each row shows the
 * localized type name, an asset count and an icon picked by the type key. The adapter keeps the
 * very list object passed to its constructor, which is the same one handed to ArrayAdapter, and
 * edits it in place. So the add and clear methods also change the caller's list, then call
 * notifyDataSetChanged to redraw. A dirty flag is kept only for callers to read and set.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.TypeVal;
import com.ellebex.net.lang.LanguageManager;

import java.util.ArrayList;

public class AssetTypesListAdapter extends ArrayAdapter<TypeVal> 
{
	private ArrayList<TypeVal> typeList;
	private Context context;
	private int rowRsourceID;
	/**
	 * Changed only by setListDirty and reset by addAssetTypesWithClearPrevious; getView never
	 * reads it.
	 */
	private boolean isDirty = false;
		
	public class Holder
	{
		public TextView assetType;
		public TextView numOfAsets;
		public ImageView typeImage;
	}
	
	public AssetTypesListAdapter(Context c, int res, ArrayList<TypeVal> types) 
	{
		super(c, res, types);
		context = c; 
		typeList = types;
		rowRsourceID = res;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder;
		View rowView = convertView;
		
		// A new row is inflated only when no recycled view is given. The Holder caches the three
		// child lookups so reused rows skip findViewById. attachToRoot is false because the
		// ListView adds the row itself.
		if (rowView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(rowRsourceID, parent, false);
			
			holder = new Holder();
			holder.assetType = ((TextView) rowView.findViewById(R.id.assetType));
			holder.numOfAsets = ((TextView) rowView.findViewById(R.id.numOfAssets));
			holder.typeImage = (ImageView) rowView.findViewById(R.id.assetTypeImageView);
			rowView.setTag(holder);	
		}
		else
			holder = ((Holder) rowView.getTag());
			
		TypeVal tv = typeList.get(position);
		
		holder.assetType.setText(LanguageManager.getLanguageStringValue(tv.type));
		// For num 5 this gives "(5 " plus the localized "assets" word plus ")".
		holder.numOfAsets.setText("(" + String.valueOf(tv.num) + " " + LanguageManager.getLanguageStringValue("assets") + ")");
		
	
		// A type that matches none of these keys leaves the image as it was, so a recycled row
		// keeps the icon it showed before.
		if(tv.type.equals("myAssets"))
		{
			holder.typeImage.setImageResource(R.drawable.favorites_type_icon);
		}
		else
		if(tv.type.equals("commodities"))
		{
			holder.typeImage.setImageResource(R.drawable.comodities_type_icon);
		}
		else
		if(tv.type.equals("stocks"))
		{
			holder.typeImage.setImageResource(R.drawable.stocks_type_icon);
		}
		else
		if(tv.type.equals("indices"))
		{
			holder.typeImage.setImageResource(R.drawable.indices_type_icon);
		}
		else
		if(tv.type.equals("currencies"))
		{
			holder.typeImage.setImageResource(R.drawable.currencies_type_icon);
		}
		else
		if(tv.type.equals("pairs"))
		{
			holder.typeImage.setImageResource(R.drawable.pairs_product_icon);
		}
				
		return rowView;
	} 
	
	
	/**
	 * Appends after the current entries and leaves the dirty flag unchanged.
	 */
	public void addAssetTypes(ArrayList<TypeVal> typeVals)
	{
		typeList.addAll(typeVals);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces every entry and marks the list clean in one step, before the redraw.
	 */
	public void addAssetTypesWithClearPrevious(ArrayList<TypeVal> typeVals)
	{
		typeList.clear();
		typeList.addAll(typeVals);
		isDirty = false;
		notifyDataSetChanged();
	}
	
	public void clearAdapterFromAllData()
	{
		typeList.clear();
		notifyDataSetChanged();
	}
	
	public void setListDirty(boolean isDirty)
	{
		this.isDirty = isDirty;
	}
	
	public boolean isListDirty()
	{
		return isDirty;
	}
}
