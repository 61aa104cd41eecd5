/*
 * A pager page that shows one text label, passed in through the arguments and set once when the
 * view is created.
 */
package com.ellebex.net.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellebex.net.R;

/**
 * Pager page that only shows a label.
 */
public class ScrollItemFragment extends Fragment {

	private static final String LABEL = "label";

	/**
	 * The label is stored in the arguments, so the page can show it again when it is rebuilt.
	 */
	public static ScrollItemFragment newInstance(String label) {
		ScrollItemFragment fragment = new ScrollItemFragment();
		Bundle args = new Bundle();
		args.putString(LABEL, label);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scroller_item_layout, container, false);
		((TextView) view.findViewById(R.id.scrollItem)).setText(getArguments().getString(LABEL));
		return view;
	}
}
