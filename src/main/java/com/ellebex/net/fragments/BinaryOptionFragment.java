/*
 * Builds one banner page for an asset on the trade screen. The layout and its titles depend on the
 * game type. The shown profit starts as the profit of the open option of that type that expires
 * soonest, found by a single pass over the asset's options. The screen can replace it later
 * through updateProfitRisk, which reuses the view kept from onCreateView.
 */
package com.ellebex.net.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;

/**
 * Trade screen banner page of one asset: its name and the profit percent. Game type 3 (pairs)
 * uses the pairs label, the others the regular one. Until the screen sets the profit of the
 * picked option, the profit of the open option of the game type that ends first is shown.
 */
public class BinaryOptionFragment extends Fragment {

	/**
	 * Argument keys that newInstance writes and onCreateView reads back.
	 */
	private static final String ASSET_ID = "asset_id";
	private static final String GAME_TYPE = "game_type";

	private TextView profitRiskView;

	public static BinaryOptionFragment newInstance(int assetId, int gameType) {
		BinaryOptionFragment fragment = new BinaryOptionFragment();
		Bundle args = new Bundle();
		args.putInt(ASSET_ID, assetId);
		args.putInt(GAME_TYPE, gameType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int gameType = getArguments().getInt(GAME_TYPE);
		Asset asset = DataManager.getAsset(getArguments().getInt(ASSET_ID));
		View view;
		// Only the pairs layout has the "which will perform better" title, so each layout gets its
		// own title ids.
		if (gameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS) {
			view = inflater.inflate(R.layout.asset_info_trade_label_pairs_layout, container, false);
			((TextView) view.findViewById(R.id.whichBettertitleView1)).setText(LanguageManager.getLanguageStringValue("whichWillPerformBetter"));
			((TextView) view.findViewById(R.id.potentialPayoutTitleView3)).setText(LanguageManager.getLanguageStringValue("potentialPayout"));
		} else {
			view = inflater.inflate(R.layout.asset_info_trade_label_reqular_layout, container, false);
			((TextView) view.findViewById(R.id.potentialPayoutTitleView2)).setText(LanguageManager.getLanguageStringValue("potentialPayout"));
		}
		((TextView) view.findViewById(R.id.assetNameView11)).setText(asset.name);
		// Kept so that updateProfitRisk can change the text, which only works after onCreateView
		// has run.
		profitRiskView = (TextView) view.findViewById(R.id.profitRiskView1);

		BinaryOption first = null;
		long now = AppConfigAndVars.getRealGMTtime();
		for (BinaryOption option : asset.binaryOptionsList) {
			// Type 0 lists today's options only and type 4 the long-term ones, as the picker does.
			boolean isOfType = gameType == AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS ? !option.isLongTerm : (gameType != AppConfigAndVars.PRODUCT_TYPE_LONG_TERM || option.isLongTerm);
			// An option counts as open when start <= now < end. The strict < keeps the first
			// listed option when two end at the same time.
			if (isOfType && option.startDateTimestamp <= now && option.endDateTimestamp > now
					&& (first == null || option.endDateTimestamp < first.endDateTimestamp)) {
				first = option;
			}
		}
		// When nothing is open, the layout's own text stays in place.
		if (first != null) {
			updateProfitRisk(first.profit + "%");
		}
		return view;
	}

	public void updateProfitRisk(String profitRisk) {
		profitRiskView.setText(profitRisk);
	}
}
