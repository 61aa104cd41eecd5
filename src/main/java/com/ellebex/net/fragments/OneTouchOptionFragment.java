/*
 * Builds one banner page for a single one-touch option of an asset on the trade screen. The asset
 * id and the option's index in the asset's oneTouchOptionsFiltered list travel in the arguments.
 * The view reads both back once in onCreateView and fills the name, the localized titles, the
 * expiry time and the payout, with nothing updated afterwards.
 */
package com.ellebex.net.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.OneTouchOption;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

import java.util.Date;

/**
 * Trade screen banner page of one one-touch option of an asset (by its index in the asset's
 * filtered options): the asset name, when the option expires and its profit percent.
 */
public class OneTouchOptionFragment extends Fragment {

	private static final String ASSET_ID = "asset_id";
	private static final String OPTION_INDEX = "option_index";

	/**
	 * The index refers to oneTouchOptionsFiltered, so it only stays correct while that list is not
	 * reordered or shortened.
	 */
	public static OneTouchOptionFragment newInstance(int assetId, int optionIndex) {
		OneTouchOptionFragment fragment = new OneTouchOptionFragment();
		Bundle args = new Bundle();
		args.putInt(ASSET_ID, assetId);
		args.putInt(OPTION_INDEX, optionIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.asset_info_trade_label_onetouch_layout, container, false);
		Asset asset = DataManager.getAsset(getArguments().getInt(ASSET_ID));
		// The index must be valid in the filtered list when the page is created.
		OneTouchOption option = asset.oneTouchOptionsFiltered.get(getArguments().getInt(OPTION_INDEX));

		((TextView) view.findViewById(R.id.assetNameView11)).setText(asset.name);
		((TextView) view.findViewById(R.id.optionExpiersTitleView1)).setText(LanguageManager.getLanguageStringValue("optionExpires"));
		((TextView) view.findViewById(R.id.expiryDateView1)).setText(FormaterManager.dateTimeFormater.format(new Date(option.endTradeTimeTimestamp)));
		((TextView) view.findViewById(R.id.payoutTitleView1)).setText(LanguageManager.getLanguageStringValue("payout"));
		((TextView) view.findViewById(R.id.profitRiskView1)).setText(option.profit + "%");
		return view;
	}
}
