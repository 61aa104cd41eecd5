/*
 * Holds MyAccountActivity.Item rows and renders each one as an icon and a title from a single row
 * layout. getItemID maps a clicked position back to the menu id given when the row was added.
 * getItemId, by contrast, returns the position itself.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellebex.net.MyAccountActivity;
import com.ellebex.net.R;

import java.util.ArrayList;

/**
 * My account menu: an icon and a title per row, each with the menu id its click is handled by.
 */
public class MyAccountListAdapter extends BaseAdapter {

	private ArrayList<MyAccountActivity.Item> menuItems = new ArrayList<MyAccountActivity.Item>();
	private LayoutInflater inflater;

	public MyAccountListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * This method does not call notifyDataSetChanged. Rows added after the adapter is attached
	 * show only once the caller refreshes the list.
	 */
	public void addMenuItem(String text, int iconRes, int id) {
		menuItems.add(new MyAccountActivity.Item(text, iconRes, id));
	}

	public void clearMenusList() {
		menuItems.clear();
	}

	/**
	 * Returns the id passed to addMenuItem, not the position; it differs from getItemId only by
	 * letter case.
	 */
	public int getItemID(int position) {
		return menuItems.get(position).id;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public MyAccountActivity.Item getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A row view is inflated only when none is recycled; a recycled view is rebound in place
		// with the icon and title of this position.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.my_account_list_row_layout, parent, false);
		}
		MyAccountActivity.Item item = menuItems.get(position);
		((ImageView) rowView.findViewById(R.id.rowIcon1)).setImageResource(item.icon);
		((TextView) rowView.findViewById(R.id.textRow1)).setText(item.text);
		return rowView;
	}
}
