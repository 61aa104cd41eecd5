/*
 * Shows the items in a bare ListView inside a title-less dialog. The constructor fills the adapter
 * and marks the picked item. A tap hands the item's realIndex and its list position to the
 * callback, then closes the dialog.
 */
package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellebex.net.adapters.ListPickerAdapter;
import com.ellebex.net.adapters.PickerObject;

import java.util.ArrayList;

/**
 * Lists PickerObjects (separators as headers) and reports the tapped item, then closes.
 * pickedIndex is the adapter position of the item shown as picked, or -1.
 */
public class ListPickerDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private ListPickerAdapter adapter;
	private PickDialogCallabck callback;

	public ListPickerDialog(Context context, ArrayList<PickerObject> items, boolean showImage, int pickedIndex,
			PickDialogCallabck callback)
	{
		super(context);
		// Must come before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.callback = callback;

		adapter = new ListPickerAdapter(context, showImage);
		for (int i = 0; i < items.size(); i++)
		{
			PickerObject item = items.get(i);
			if (item.isSeparator)
				adapter.addSeparatorItem(item);
			else
				adapter.addItem(item);
			// Sets isPicked on the caller's own objects. i counts separators too, so pickedIndex
			// does as well, and an item picked earlier is cleared.
			item.isPicked = (i == pickedIndex);
		}

		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (pickedIndex != -1)
			listView.setSelection(pickedIndex);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Taps on headers are ignored and keep the dialog open.
		if (adapter.isItemASeparator(position))
			return;
		callback.onItemPicked(adapter.getItem(position).realIndex, position);
		dismiss();
	}

	public interface PickDialogCallabck
	{
		void onItemPicked(int listIndex, int adapterListIndex);
	}
}
