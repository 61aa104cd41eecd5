/*
 * Builds one banner page for an asset on the sixty-second trade screen, using the regular label
 * layout. The view shows the asset name and a localized payout title. It takes the profit from the
 * first sixty-second rule of the asset, and leaves the layout's own text when the asset has no
 * rule.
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
import com.ellebex.net.lang.LanguageManager;

/**
 * Sixty-second trade screen banner page of one asset: its name and the profit percent of its
 * sixty-second rule (none shown when the asset has no rule).
 */
public class SixtySecondPosFragment extends Fragment {

	private static final String ASSET_ID = "asset_id";

	public static SixtySecondPosFragment newInstance(int assetId) {
		SixtySecondPosFragment fragment = new SixtySecondPosFragment();
		Bundle args = new Bundle();
		args.putInt(ASSET_ID, assetId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.asset_info_trade_label_reqular_layout, container, false);
		Asset asset = DataManager.getAsset(getArguments().getInt(ASSET_ID));

		((TextView) view.findViewById(R.id.assetNameView11)).setText(asset.name);
		((TextView) view.findViewById(R.id.potentialPayoutTitleView2)).setText(LanguageManager.getLanguageStringValue("potentialPayout"));
		// Only the first rule is read, even when the asset has several.
		if (!asset.ruleSixtySeconds.isEmpty()) {
			((TextView) view.findViewById(R.id.profitRiskView1)).setText(asset.ruleSixtySeconds.get(0).profit + "%");
		}
		return view;
	}
}
