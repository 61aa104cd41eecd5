/*
 * Keeps one flat list of ExpiryData in which the positions stored in separatorsSet are date
 * headers and all others are time rows. Rows can only be appended or cleared all at once, and
 * every change notifies the attached list. islastItemIsSameDate lets a caller check whether the
 * newest row already carries a date before appending. getView picks the row layout and the shown
 * field by separator position.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.ExpiryData;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Expiry picker list: expiry time rows under date separator rows. Items are shown in the order
 * they are added, so the first real item is the closest expiry.
 */
public class BinaryOptionsListAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	private ArrayList<ExpiryData> items = new ArrayList<ExpiryData>();
	/**
	 * Holds the positions of header rows in items. The positions stay valid because items is only
	 * appended to or cleared together with this set, so no position ever shifts.
	 */
	private TreeSet<Integer> separatorsSet = new TreeSet<Integer>();
	private LayoutInflater inflater;

	public BinaryOptionsListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(ExpiryData item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/** Adds a row showing the item's expiry date. */
	public void addSeparatorItem(ExpiryData item) {
		items.add(item);
		// Records the index of the row just appended; for example, a third item is stored as 2.
		separatorsSet.add(items.size() - 1);
		notifyDataSetChanged();
	}

	public void clearAllItems() {
		items.clear();
		separatorsSet.clear();
		notifyDataSetChanged();
	}

	public boolean isSeparator(int position) {
		return separatorsSet.contains(position);
	}

	/** False when the list is empty or the last item has another expiry date. */
	public boolean islastItemIsSameDate(String expiryDate) {
		// Compares against the last row whatever its kind, header or time row.
		return !items.isEmpty() && items.get(items.size() - 1).expiryDate.equals(expiryDate);
	}

	/** The first non-separator item, or null. */
	public ExpiryData getTheClosetOption() {
		for (int i = 0; i < items.size(); i++) {
			if (!isSeparator(i)) {
				return items.get(i);
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ExpiryData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the list recycle a convertView only into a row of the same kind.
		// Because of that, the header and time layouts are never mixed when a row is reused.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSeparator(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both row layouts are cast straight to TextView, so their root views must be TextViews.
		TextView rowView = (TextView) convertView;
		if (isSeparator(position)) {
			if (rowView == null) {
				rowView = (TextView) inflater.inflate(R.layout.binary_position_expirytitle_row_layout, parent, false);
			}
			rowView.setText(items.get(position).expiryDate);
		} else {
			if (rowView == null) {
				rowView = (TextView) inflater.inflate(R.layout.binary_position_expirytime_row_layout, parent, false);
			}
			rowView.setText(items.get(position).expiryTime);
		}
		return rowView;
	}
}
