/*
 * A pairs variant of the binary option trade screen that keeps the parent's trading flow and swaps
 * in pairs-specific parts: its own button layout, a left and right put/call image pair, and the
 * pairs open-position count. onCreate runs the parent setup first, then sets the title, reveals
 * the image container, inflates the image label view into it, and loads the current asset's
 * images. When the page selection changes, the images are reloaded so they follow the current
 * asset.
 */
package com.ellebex.net;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.ImageAPImanager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.mLogger;

public class PairsOptionTradeActivity extends BinaryOptionTradeActivity{
		

	private ImageView leftPairsImageView;
	private RelativeLayout pairsPicViewContainer;
	private ImageView rightPairsImageView;
	
	// Google Analytics
	@Override
	public void onStart() {
	   super.onStart();
	   
	   if(AppConfigAndVars.configData.useGoogleAnalytics!=null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
	   {
	   		EasyTracker.getInstance().activityStart(this);
	   }
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   
	   if(AppConfigAndVars.configData.useGoogleAnalytics!=null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
	   {
	   		EasyTracker.getInstance().activityStop(this);
	   }
	   
	   mLogger.printInfo("@@@@@@@@@@@@@@@   ON STOP MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
	}

		
	// --------------------------------- LIFE CYCLE METHOES  ---------------------------------//
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the parent's action bar title view to the language string for "pairs".
		actionTitle.setText(LanguageManager.getLanguageStringValue("pairs")); // set title in action bar layout
		
		// pairs images views
		pairsPicViewContainer = 	(RelativeLayout) findViewById(R.id.pairsPicViewContainer);
		pairsPicViewContainer.setVisibility(View.VISIBLE);
		
		// The label view must be inflated first, since it assigns the two ImageViews that
		// loadPairsImages writes into.
		initiatePairsImageLabelView();
		loadPairsImages();
	}


	@Override
	protected void initiateBottomViewButtons(){
		
		// initate buttons view
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent means the root's layout attributes from XML are not applied.
		// The view is then added to the parent's bottom container with that container's default
		// params.
		View buttonsView = vi.inflate(R.layout.trade_screen_buttons_pairs, null, false);
		bottomButtonContainer.addView(buttonsView);
		
		// set feedback buttons
		putButton = (LinearLayout)buttonsView.findViewById(R.id.putButton);
		// Both buttons report clicks to this activity's inherited onClick.
		putButton.setOnClickListener(this);
		callButton = (LinearLayout)buttonsView.findViewById(R.id.callButton);
		callButton.setOnClickListener(this);
		
		// set rating views
		ratingView = (LinearLayout)buttonsView.findViewById(R.id.bigRatingBg);
		bigRateView = (TextView)buttonsView.findViewById(R.id.bigRatingView);
		
	}
	
	
	/**
	 * Left empty because the pairs button texts come from the layout, so the parent's text setup
	 * is not applied on this screen.
	 */
	@Override
	protected void setTextToButtons(){
		
		// hard coded in xml layout
		
	}
	
	@Override
	protected void updateLocalGameOpenPisitionCounter()
	{
		// The open-position badge shows the number of entries in DataManager's pairs positions
		// list.
		updateOpenPositionCounter(DataManager.openPositionsPairsList.size()); // use DataManager counter
	}

	
	private void initiatePairsImageLabelView(){
		
		// initate pictures view
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imagesLabelView = vi.inflate(R.layout.trade_screen_pairs_images_label, null, false);
		// The label view fills the container's width and takes only the height it needs.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
																			 RelativeLayout.LayoutParams.WRAP_CONTENT);
		pairsPicViewContainer.addView(imagesLabelView,params);
		
		leftPairsImageView = (ImageView) imagesLabelView.findViewById(R.id.leftPairsImageView);
		rightPairsImageView = (ImageView) imagesLabelView.findViewById(R.id.rightPairsImageView);
	
	}
	
	public void loadPairsImages(){	
		// Puts the current asset's pairsPut image on the left and its pairsCall image on the
		// right.
		ImageAPImanager.loadAssetImage(getResources(), leftPairsImageView, myAsset.pairsPut);
		ImageAPImanager.loadAssetImage(getResources(), rightPairsImageView, myAsset.pairsCall);
	}
	
	
	// -----------  OVERRIDE PRESENT FUNC --------//
	
	@Override
	protected void onPageSelectionSwaped()
	{
		// update local pairs label images
		loadPairsImages();
	}
		
}
