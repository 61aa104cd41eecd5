/*
 * Runs the trading screen for one-touch options on a single asset. A ViewPager shows one page per
 * entry in myAsset.oneTouchOptionsFiltered, and the selected page sets oneTouchOptIndexInView,
 * which all other logic reads. That selection drives which button (put or call) is live, the
 * goal-rate labels, the unit count and the derived investment, payout and protected amounts.
 * Opening a position checks the login token, shows a confirmation dialog and sends the request; a
 * success subtracts the bought units from the option's realNumOfUnits, and a later cancel adds
 * them back. loadUserOpenPositions rebuilds every option's remaining units from the server's open
 * positions on a background thread, then refreshes the view on the UI thread.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.fragments.OneTouchOptionFragment;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.CustomToastMessage;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class OneTouchOptionTradeActivity extends BaseTradeActivity implements View.OnClickListener {
	
	/**
	 * Inflated bottom-bar layout holding the put and call buttons and their content panels.
	 * setProperButtonActive looks panels up inside it, so it must be inflated by
	 * initiateBottomViewButtons before that method runs.
	 */
	private View buttonsView;
	
	private ViewPager tradePager;
	/**
	 * Adapter whose pages map one-to-one, by position, onto myAsset.oneTouchOptionsFiltered.
	 */
	private TradeViewPagerAdapter myTradeViewPager;
	
	/**
	 * Kept so that repeated taps on the amount field do not stack a second list over one already
	 * showing. It is reset to null once a choice is made.
	 */
	protected AlertDialog investmentPickerDialog = null;
	/**
	 * Floating label inside expandedViewContainer that repeats the goal rate near the top or
	 * bottom of the graph area, depending on the option's direction.
	 */
	private View smallInfoLabel;
	
	/**
	 * Goal-rate text shown inside the put button; it is only filled for "below" options.
	 */
	private TextView goalRateForPut;
	/**
	 * Goal-rate text shown inside the call button; it is only filled for "above" options.
	 */
	private TextView goalRateForCall;
	
	/**
	 * Index into myAsset.oneTouchOptionsFiltered of the option on the current page. Only
	 * refreshPageSelection changes it; every price, unit and graph lookup uses it.
	 */
	private int oneTouchOptIndexInView = 0;
	
	/**
	 * Units the user intends to buy. While the option has units left it stays between 1 and
	 * realNumOfUnits; it is 0 only while the option is sold out.
	 */
	private int unitsNum = 1;
	
	private AlertDialogBuilder alertDialog;
	private CustomToastMessage customToastMessage;
	
	/**
	 * False while the current option has realNumOfUnits of 0. The picker, plus/minus buttons and
	 * position opening then show the sold-out toast instead of acting.
	 */
	private boolean isAllowToSetPosition = true;
	/**
	 * Units bought by the most recent successful open, kept so cancelPosition can return the same
	 * number to realNumOfUnits. It is zeroed at the start of every open, so cancelling after a
	 * failed open gives nothing back.
	 */
	public int numOfSetUnits = 0;
	
	/**
	 * 10 days × 24 h × 60 min × 60 s × 1000 ms = 864,000,000 ms. This is the width of the history
	 * window requested for both graphs.
	 */
	private static final int TEN_DAYS_INTERVAL_MILLIS = 864000000;
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics runs only when the config flag is exactly "1". The null check comes first, so
		// a missing flag counts as off; onStop uses the same test so start and stop always pair
		// up.
		if (AppConfigAndVars.configData.useGoogleAnalytics != null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
		{
			EasyTracker.getInstance().activityStart(this);
		}
	}
	

	@Override
	public void onStop() {
		
		super.onStop();
		if (AppConfigAndVars.configData.useGoogleAnalytics != null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
		{
			EasyTracker.getInstance().activityStop(this);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The stream key list is rebuilt before streaming starts, so a login or logout since the
		// last pause decides whether the balance key is included.
		prepareAssetForStream();
		startAssetsStreaming();
		updateUserBalance();
	}
	
	
	@Override
	protected void prepareAssetForStream() {
		// Starts a fresh list on every call, so keys never accumulate across resumes.
		streamJSONassets = new JSONArray();
		
		streamJSONassets.put("time");
		if (DataManager.isCurrentActiveUserExist() && !AppConfigAndVars.configData.isMetaTraderPlatform)
		{
			// Key format is customerBalance_<labelName>_<customer id>; for example, label "demo"
			// and id 42 give "customerBalance_demo_42". It is skipped on MetaTrader platforms and
			// when nobody is logged in.
			streamJSONassets.put("customerBalance_"+AppConfigAndVars.configData.labelName+"_"+String.valueOf(DataManager.currentCustomer.id));			
		}
			
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before the rest of setup so the product type is fixed when the later methods run.
		currentGameType = AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION;
		
		labelRateDrawer.setDrawerTailDigitFormater(myAsset.tailDigits); 
		
		customToastMessage = new CustomToastMessage(this);
		smallDynamicGraph.setDomainValueFormatMonth();
				
		optionListPickerBt.setVisibility(View.GONE);
		
		imageIconView2.setImageResource(R.drawable.protected_amount_icon);
		
		// The amount field acts as a button: a tap opens the unit picker, or the sold-out toast
		// when no units remain.
		investmentAmountEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAllowToSetPosition)
				{
					createInvestmentAmountPickerDialog();
				}
				else
				{
					customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
				}				
			}
		});
		// TYPE_NULL together with turning off focus-in-touch keeps the soft keyboard from
		// appearing, so the amount can only change through the picker or the plus/minus buttons.
		investmentAmountEditText.setInputType(InputType.TYPE_NULL);	
		investmentAmountEditText.setFocusableInTouchMode(false);	
		
		// Must run before refreshPageSelection, because refreshViewsWithNewData positions and
		// fills this label.
		initOneTouchSmallInfoLabel();
		
		// Put is the default layout until the first option's direction is known.
		setProperButtonActive(true);
		
		initUpperNotificationLabelAnimation();
				
		initPagerSwaperView();
		
		calculateValuesForOneTouchOptions();
				
		// The open-positions request uses DataManager.currentCustomer.id, so it is only made for a
		// logged-in user.
		if (DataManager.isCurrentActiveUserExist())
			loadUserOpenPositions();
				
		// Calling setCurrentItem(0) on a freshly set adapter does not fire onPageSelected, so page
		// 0 is refreshed directly here.
		refreshPageSelection(0);
	}
	
	
	@Override
	void initiateViewsWithProperTextLanguage() {
		super.initiateViewsWithProperTextLanguage();
		// Both action buttons get the same "apply" title. timeTitleView is set twice, and the
		// "expiryTime" text at the end is the one that stays.
		actionTitle.setText(LanguageManager.getLanguageStringValue("oneTouch"));
		timeTitleView.setText(LanguageManager.getLanguageStringValue("optionSaleEnd"));
		bottomTitle3.setText(LanguageManager.getLanguageStringValue("protectedAmount"));
		
		putButtonTitle.setText(LanguageManager.getLanguageStringValue("apply"));
		callButtonTitle.setText(LanguageManager.getLanguageStringValue("apply"));
		
		timeTitleView.setText(LanguageManager.getLanguageStringValue("expiryTime"));
	}
	
	/**
	 * Fills the view for the option at oneTouchOptIndexInView. The guard skips all work when the
	 * asset or list is missing or the index is past the end, for example an index of 2 in a list
	 * of 2.
	 */
	private void refreshViewsWithNewData()
	{
		if (myAsset != null && myAsset.oneTouchOptionsFiltered != null && !(myAsset.oneTouchOptionsFiltered.size() <= oneTouchOptIndexInView))
		{
			// Expiry shown is the option's endTradeTimeTimestamp, formatted by the shared
			// date-time formatter; the same string is later passed to the confirmation dialog.
			optionExpiryTime = FormaterManager.dateTimeFormater.format(new Date(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).endTradeTimeTimestamp));
			optionSpinnertextView.setText(optionExpiryTime);
			refreshAmmountAndUnitsView();
			
			SpannableString prepRate = prepareRateStringForView(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).goalRate);	
			
			// "above" options can only be bought through the call button (green), and "below"
			// options only through the put button (red). Any other direction value leaves the
			// buttons and labels as they were.
			if (myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).direction.equals("above"))
			{
				setProperButtonActive(false);
				goalRateForCall.setText(prepRate);
				goalRateForCall.setTextColor(AppConfigAndVars.GREEN_COLOR);
				positionAndPopulateSmallInfoLabel(true, prepRate);
			}
			else if(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).direction.equals("below"))
			{
				setProperButtonActive(true);
				goalRateForPut.setText(prepRate);
				goalRateForPut.setTextColor(AppConfigAndVars.RED_COLOR);
				positionAndPopulateSmallInfoLabel(false, prepRate);
			}
		}
	}
	
	
	/**
	 * Checks the current option's remaining units against unitsNum and toggles the sold-out state.
	 * It is called after page changes and after open positions are reloaded.
	 */
	private void refreshAmmountAndUnitsView()
	{
		if (myAsset.oneTouchOptionsFiltered != null && !myAsset.oneTouchOptionsFiltered.isEmpty())
		{
			// Sold out: units go to 0, the amount reads "0", the payout slot shows the sold-out
			// text and the top notification is shown.
			if (myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits == 0)
			{
				unitsNum = 0;
				investmentAmountEditText.setText("0");
				isAllowToSetPosition = false;
				notificationExpiryTextView.setText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
				bottomTitle2.setText(LanguageManager.getLanguageStringValue("soldOut"));				
				showTopNotificationMessage();
			}
			else
			{
				// Clamps unitsNum into 1..realNumOfUnits. With 3 units left and unitsNum 5 it
				// becomes 3; with unitsNum 0 left over from a sold-out state it becomes 1.
				if (unitsNum > myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits)
					unitsNum = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits;
				else if (unitsNum == 0)
					unitsNum = 1;
				
				calculateValuesForOneTouchOptions();
				
				isAllowToSetPosition = true;
				hideTopNotificationMessage();
			}
		}
		// The units caption is refreshed even when the option list is empty or missing.
		bottomTitle5.setText("("+String.valueOf(unitsNum)+" "+LanguageManager.getLanguageStringValue("units")+")");
	}
	
	
	/**
	 * Only one button listens at a time; the other's listener is removed and its content panel
	 * hidden. A tap on the inactive side therefore does nothing.
	 */
	private void setProperButtonActive(boolean isPut)
	{
		if(isPut)
		{
			putButton.setOnClickListener(this);
			callButton.setOnClickListener(null);
			LinearLayout putButtonContent = (LinearLayout) buttonsView.findViewById(R.id.putButtonContent);
			putButtonContent.setVisibility(View.VISIBLE);
			LinearLayout callButtonContent = (LinearLayout) buttonsView.findViewById(R.id.callButtonContent);
			callButtonContent.setVisibility(View.GONE);
		}
		else
		{
			putButton.setOnClickListener(null);
			callButton.setOnClickListener(this);
			LinearLayout putButtonContent = (LinearLayout) buttonsView.findViewById(R.id.putButtonContent);
			putButtonContent.setVisibility(View.GONE);
			LinearLayout callButtonContent = (LinearLayout) buttonsView.findViewById(R.id.callButtonContent);
			callButtonContent.setVisibility(View.VISIBLE);
		}
	}
	
	
	private SpannableString prepareRateStringForView(String rate)
	{
		
		// The rate string is parsed with BigDecimal and then formatted as a float. A goalRate that
		// BigDecimal cannot parse throws NumberFormatException.
		BigDecimal bd = new BigDecimal(rate);
		
		// rateFormater is shared, so its fraction digits are reset to this asset's tailDigits on
		// every call.
		FormaterManager.rateFormater.setMaximumFractionDigits(myAsset.tailDigits);
		FormaterManager.rateFormater.setMinimumFractionDigits(myAsset.tailDigits);
		FormaterManager.rateFormater.setMinimumIntegerDigits(1);
		// Example: rate "1.23456" with tailDigits 5 formats as "1.23456", and the span below
		// enlarges "456". With tailDigits 2, "1.23" gets "23" enlarged; with 0, only the last
		// character is enlarged.
		SpannableString text = new SpannableString(FormaterManager.rateFormater.format(bd.floatValue()));
		// enlarge the trailing digits of the rate
		if (myAsset.tailDigits >= 3)
			text.setSpan(new RelativeSizeSpan(1.5f), text.length()-3, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE );
		else if (myAsset.tailDigits > 0)
			text.setSpan(new RelativeSizeSpan(1.5f), text.length()-myAsset.tailDigits, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE );
		else
			text.setSpan(new RelativeSizeSpan(1.5f), text.length()-1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE );
			
		
		return text;
	}
	
	/**
	 * Moves the floating label to match the option direction. "above" pins it 20 dp below the top
	 * of expandedViewContainer with a green rate and the call icon; "below" pins it 55 dp above
	 * the bottom with a red rate and the put icon.
	 */
	private void positionAndPopulateSmallInfoLabel(boolean isAbove, SpannableString goalRate)
	{
		if (isAbove)
		{
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// For parent-alignment rules, RelativeLayout treats any nonzero subject as true, so
			// passing the container id here switches the rule on.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, expandedViewContainer.getId());
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, expandedViewContainer.getId());
			rlp.setMargins(0, UtilityFunctions.pxFromDp(this, 20), 0, 0);
			smallInfoLabel.setLayoutParams(rlp);
			
			smallInfoLabel.setVisibility(View.VISIBLE);
			
			TextView rate = (TextView) smallInfoLabel.findViewById(R.id.optionExpiersTitleView1);
			rate.setText(goalRate);
			rate.setTextColor(AppConfigAndVars.GREEN_COLOR);
			
			ImageView icon = (ImageView) smallInfoLabel.findViewById(R.id.infoLabelImageIcon);
			icon.setImageResource(R.drawable.call_small_icon);
		}
		else
		{
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, expandedViewContainer.getId());
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, expandedViewContainer.getId());
			rlp.setMargins(0, 0, 0, UtilityFunctions.pxFromDp(this, 55));
			smallInfoLabel.setLayoutParams(rlp);
			
			
			smallInfoLabel.setVisibility(View.VISIBLE);
			
			TextView rate = (TextView) smallInfoLabel.findViewById(R.id.optionExpiersTitleView1);
			rate.setText(goalRate);
			rate.setTextColor(AppConfigAndVars.RED_COLOR);
			
			ImageView icon = (ImageView) smallInfoLabel.findViewById(R.id.infoLabelImageIcon);
			icon.setImageResource(R.drawable.put_small_icon);
		}
	}
	
	
	/**
	 * Builds the pager with one page per filtered option; the page list holds each option id
	 * converted with Integer.valueOf.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPagerSwaperView()
	{
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for (int j = 0; j < myAsset.oneTouchOptionsFiltered.size(); j++)
		{
			list.add(Integer.valueOf(myAsset.oneTouchOptionsFiltered.get(j).id));
		}
		
		myTradeViewPager = new TradeViewPagerAdapter(getSupportFragmentManager(), list, myAsset.id);
		
		tradePager = (ViewPager)findViewById(R.id.productsPager);
		tradePager.setAdapter(myTradeViewPager);
		
		// A hardware layer is requested only above API 11, since setLayerType does not exist
		// before that level.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) tradePager.setLayerType(View.LAYER_TYPE_HARDWARE, null); 
		
		// onPageSelected is the only hook used; each swipe re-runs the full refresh for the newly
		// shown option.
		tradePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				refreshPageSelection(position);	
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		tradePager.setCurrentItem(0);		
	}
	
	
	/**
	 * Stops any spinner left from the previous page's graph load, then switches the shared index,
	 * refreshes labels and amounts, and finally loads the graph for the new option.
	 */
	private void refreshPageSelection(int index)
	{
		smallGraphloadingProgressBar.setVisibility(View.GONE);
		smallGraphloadingProgressBar.stopLoadingAnimation();
		oneTouchOptIndexInView = index;
		refreshViewsWithNewData();	
		getAssetGraphHistoryForSmallGraphData(myAsset.id);
	}
	
	private void initOneTouchSmallInfoLabel()
    {
    	// Inflated without a parent and then added to expandedViewContainer, so its layout params
    	// are replaced later by positionAndPopulateSmallInfoLabel.
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	smallInfoLabel = inflater.inflate(R.layout.onetouch_small_info_label, null, false);
    	
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		expandedViewContainer.addView(smallInfoLabel, layoutParams);
		// Hidden until an option with a known direction is shown.
		smallInfoLabel.setVisibility(View.INVISIBLE);
		
		TextView title = (TextView) smallInfoLabel.findViewById(R.id.goalRateSmallLabelTitleView1);
		title.setText(LanguageManager.getLanguageStringValue("goalRate"));
    }


	@Override
	public void onClick(View btn) 
	{
		// Buttons are matched by identity against the two views found in
		// initiateBottomViewButtons; both play the same sound before handing off to the base
		// class.
		if (btn == putButton)
		{
			SoundManager.playCallPutSound();
			setGlobalPut();
		}
		else if (btn == callButton)
		{
			SoundManager.playCallPutSound();
			setGlobalCall();
		}
	}


	@Override
	protected void plusButtonAction()
	{
		// The base action runs first, whether or not units are available.
		super.plusButtonAction();
		if(isAllowToSetPosition)
		{
			// Increments stop at the option's remaining units. With 4 units left and unitsNum
			// already 4, the tap does nothing.
			if (unitsNum < myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits)
			{
				unitsNum = unitsNum + 1;
				calculateValuesForOneTouchOptions();
				bottomTitle5.setText("("+String.valueOf(unitsNum)+" "+LanguageManager.getLanguageStringValue("units")+")");
			}
		}
		else
		{
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}
	}


	@Override
	protected void minusButtonAction()
	{
		super.minusButtonAction();
		if(isAllowToSetPosition)
		{
			// Units never drop below 1 through this button.
			if (unitsNum > 1)
			{
				unitsNum = unitsNum - 1;
				calculateValuesForOneTouchOptions();
				bottomTitle5.setText("("+String.valueOf(unitsNum)+" "+LanguageManager.getLanguageStringValue("units")+")");
			}
		}
		else
		{
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}
	}
	
	
	@Override
	protected void setLocalPut() 
	{
		// The token check is asynchronous. A true result opens a put position; a false result
		// sends the user to the login screen without trading.
		if (isAllowToSetPosition)
		{
			AccountAPIManager.checkIfTokenExpired(OneTouchOptionTradeActivity.this, new UtilityFunctions.ExecutionCallback() {
				
				@Override
				public void onExecute(boolean result) 
				{
					if (result)
					{
						openOneTouchPosition(true);
					}
					else
					{
						exitToLoginScreen();
					}
				}
			});
			
		}
		else
		{
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}		
	}

	
	@Override
	protected void setLocalCall() 
	{
		// Same flow as setLocalPut, but it opens a call position.
		if (isAllowToSetPosition)
		{
			AccountAPIManager.checkIfTokenExpired(OneTouchOptionTradeActivity.this, new UtilityFunctions.ExecutionCallback() {
				
				@Override
				public void onExecute(boolean result) 
				{
					if (result)
					{
						openOneTouchPosition(false);
					}
					else
					{
						exitToLoginScreen();
					}
				}
			});
		}
		else
		{
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}		
	}	
	

	/**
	 * Shows the confirmation dialog at once, using the current payout, amount, expiry and rate,
	 * while the open request runs. The response then switches the dialog to its result view.
	 */
	private void openOneTouchPosition(final boolean isPut)
	{
		numOfSetUnits =0;
		// Cancel in the dialog shows the processing view and calls cancelPosition with the id
		// stored by setAddedPositionID; approve only closes the dialog.
		tradeDialog = new ConfirmationPositionDialog(OneTouchOptionTradeActivity.this,myAsset, payOutValue, userInvestmentAmount.floatValue(), optionExpiryTime, isPut, currentRateValue, new ConfirmationPositionDialog.TradeDialogCallbacks() {
			
			@Override
			public void onCancelButton(String positionID) 
			{
				tradeDialog.showOptionProcessingView();
				cancelPosition(positionID);
			}
			
			@Override
			public void onApproveButton() 
			{
				tradeDialog.dismiss();
			}
		});
		tradeDialog.setRegualrPositionInitialView();
		tradeDialog.show();
		
		
		// The server receives the option id of the current page and the unitsNum at the moment of
		// sending.
		positionsAPIManager.openOneTouchPosition(DataManager.currentCustomer.id, String.valueOf(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).id), unitsNum, new GeneralRestClient.DoneCallback() 
		{
			@Override
			public void onDone(RestResponse result) 
			{
				if (result.isValidResponse())
				{
					if (result.getResponseString() != null)
					{
						StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
						if (statusObj.isConnectionSuccessful)
						{
							if (statusObj.isOperationStatusOK)
							{
								// The bought units are subtracted locally right away, so the
								// picker and plus button are limited before loadUserOpenPositions
								// recomputes the counts from the server list.
								numOfSetUnits = unitsNum;
								myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits - numOfSetUnits;
								
								Position position = PositionsParser.parseSetOneTouchPositionResponse(result.getResponseString());
								tradeDialog.setAddedPositionID(position.id);
								
								loadUserOpenPositions();

								
								boolean allowCancelation = true;
								
								// Cancelling is offered unless the config lists "oneTouch" in
								// disableCancelInProducts or the server marks the position with
								// isAbuseCancel "yes".
								if (AppConfigAndVars.configData.disableCancelInProducts != null && AppConfigAndVars.configData.disableCancelInProducts.contains("oneTouch"))
									allowCancelation = false ;
								
								if (allowCancelation && position.isAbuseCancel != null && position.isAbuseCancel.equals("yes"))
									allowCancelation = false;
								
								
								tradeDialog.setPositionSetRate(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).goalRate);
								
								tradeDialog.showOptionSetResultView(true, null,allowCancelation);							
							}
							else
							{
								String key = BaseParser.parseApiErrorMessage(result.getResponseString());
								// An error key of "parametersMissing" closes the dialog and
								// returns to login; any other key shows its localized error text
								// in the dialog.
								if(key.equals("parametersMissing"))
								{
									if (tradeDialog != null)
										tradeDialog.dismiss();
									returnToLogin();
								}
								else
								{
									tradeDialog.showOptionSetResultView(false, LanguageManager.getErrorStringValue(key), true);
								}
							}			
						}
						else
						{
							String key = BaseParser.parseApiErrorMessage(result.getResponseString());
							if(key.equals("parametersMissing"))
							{
								if (tradeDialog != null)
									tradeDialog.dismiss();
								returnToLogin();
							}
							else
							{
								tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
							}
						}
					}
					else
					{
						tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
					}
					
					// The balance is refreshed for every valid response, whether or not the open
					// succeeded.
					updateUserBalance();					
				}
				else
				{
					// An invalid response closes the dialog and shows the generic server error.
					tradeDialog.dismiss();
					showServerErrorNotification(OneTouchOptionTradeActivity.this);
				}				
			}
		});		
	}
	
	
	@Override
	protected void cancelPosition(final String positionId)
	{
		// A null id never reaches the server; the dialog shows its cancellation error at once.
		if (positionId != null)
		{
			positionsAPIManager.cancelOneTouchPosition(DataManager.currentCustomer.id, positionId, new GeneralRestClient.DoneCallback() 
			{
				@Override
				public void onDone(RestResponse result) 
				{
				    // Set only when the server reports full success; every other outcome ends with
				    // the generic cancellation error view below.
				    boolean ok = false;
				    if (result.isValidResponse())
					{
				    	if (result.getResponseString() != null)
						{
							StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
							if (statusObj.isConnectionSuccessful)
							{
								if (statusObj.isOperationStatusOK)
								{
								    ok = true;
								    
								    // Removes the position by the id the dialog stored at open
								    // time, then recounts open one-touch positions for the badge.
								    DataManager.removeOpenPositionByID(tradeDialog.getAddedPosotionID());
									updateOpenPositionCounter(DataManager.openPositionsOneTouchList.size());
									
									// Gives back exactly the units recorded by the last successful
									// open.
									myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits + numOfSetUnits;								
									
									tradeDialog.dismiss();
									updateUserBalance();
									
									// UI updates are posted with runOnUiThread and skipped once
									// the activity is finishing.
									if (!OneTouchOptionTradeActivity.this.isFinishing())
									{
										OneTouchOptionTradeActivity.this.runOnUiThread(new Runnable() 
										{
											@Override
											public void run() 
											{
												// Recomputes amounts only if the option now has
												// units; this mirrors
												// calculateValuesForOneTouchOptions, but writes the
												// investment as a raw float string. Example: profit
												// 70 and an investment of 100 give a payout of 100 ×
												// 70 / 100 + 100 = 170.
												if (myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits != 0)
												{
													BigDecimal unitPrice = new BigDecimal(0);
													if (myAsset.oneTouchOptionsFiltered.size() > 0 && !AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty())
													{
														String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
														
														if (value != null)
															unitPrice = new BigDecimal(value);
													}
													if (unitPrice.floatValue() == 0)
														unitPrice =  new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).unitPrice);
													
													if (unitsNum > myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits)
														unitsNum = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits;
													else if (unitsNum == 0)
														unitsNum = 1;
													
													userInvestmentAmount = new BigDecimal(unitsNum*unitPrice.floatValue());
													investmentAmountEditText.setText(String.valueOf(userInvestmentAmount.floatValue()));
													
													BigDecimal payOut = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).profit);
													payOut = payOut.multiply(userInvestmentAmount);
													payOut = payOut.divide(new BigDecimal(100));
													payOut = payOut.add(userInvestmentAmount);
													
													payOutValue = FormaterManager.moneyFormater.format(payOut.floatValue());
													bottomTitle2.setText(DataManager.getCustomerCurrencySign()+payOutValue);
													isAllowToSetPosition = true;
													hideTopNotificationMessage();
												}
												if (bottomTitle5 != null)
												{
													bottomTitle5.setText("("+String.valueOf(unitsNum)+" "+LanguageManager.getLanguageStringValue("units")+")");
												}
											}
										});
									}
								}
								else  // canceling failed
								{									
									String message = LanguageManager.getLanguageStringValue("failedCancelingPosition");
									tradeDialog.showCancelationErrorView(message);
								}		
							}
						}
					}
				    if (!ok)
						tradeDialog.showCancelationErrorView(null);
				    
				}
			});
		
		}
		else
		{
			tradeDialog.showCancelationErrorView(null);
		}
	}


	/**
	 * Left empty because the amount is never typed; it is always derived from unitsNum.
	 */
	@Override
	protected void onInvestmentAmmountChangeCallback() {}
	
	
	/**
	 * Derives the investment, payout and protected amount for the current option from unitsNum.
	 * The unit price comes from the config map keyed by the customer's currency; if that is
	 * missing or zero, the option's own unitPrice is used. Example: 2 units at 50 give 100; profit
	 * 80 gives a payout of 180; loss 90 gives a protected amount of 100 × (100 − 90) / 100 = 10.
	 */
	private void calculateValuesForOneTouchOptions()
	{
		if (myAsset.oneTouchOptionsFiltered.size() > 0)
		{
			BigDecimal unitPrice =  new BigDecimal(0);
			if (!AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty())
			{
				String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
				
				if (value != null)
					unitPrice = new BigDecimal(value);
			}
			if (unitPrice.floatValue() == 0)
				unitPrice = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).unitPrice);
			
			// The price is multiplied as a float before being wrapped in BigDecimal, so it carries
			// float precision into the later BigDecimal steps.
			userInvestmentAmount = new BigDecimal(unitsNum*unitPrice.floatValue());
			
			investmentAmountEditText.setText(FormaterManager.moneyFormater.format(userInvestmentAmount.floatValue()));
			
			
			BigDecimal payOut = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).profit);
			payOut = payOut.multiply(userInvestmentAmount);
			payOut = payOut.divide(new BigDecimal(100));
			payOut = payOut.add(userInvestmentAmount);
			
			payOutValue = FormaterManager.moneyFormater.format(payOut.floatValue());
			
			bottomTitle2.setText(DataManager.getCustomerCurrencySign()+payOutValue);
			
			BigDecimal protectedAmount = new BigDecimal(100);
			protectedAmount = protectedAmount.subtract(new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).loss));
			protectedAmount = protectedAmount.multiply(userInvestmentAmount);
			protectedAmount = protectedAmount.divide(new BigDecimal(100));
			
			bottomTitle4.setText(DataManager.getCustomerCurrencySign()+FormaterManager.moneyFormater.format(protectedAmount.floatValue()));	
		}	
	}


	/**
	 * Loads ten days of history, ending at getRealGMTtime, for the option on the current page. The
	 * cache is checked first under the option id.
	 */
	@Override
	protected void getAssetGraphHistoryForSmallGraphData(int assetId)
	{
		Asset asset = DataManager.getAsset(assetId);
		if (asset != null && asset.oneTouchOptionsFiltered.size() > 0)
		{
			final int id = Integer.valueOf(asset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).id);
		
			long endTimeStamp = AppConfigAndVars.getRealGMTtime();
			long startTimeStamp = endTimeStamp - TEN_DAYS_INTERVAL_MILLIS;
			
			String from = FormaterManager.straitDateFormater.format(new Date(startTimeStamp));
			String to = FormaterManager.straitDateFormater.format(new Date(endTimeStamp));
			
			final AssetGraphData graphData = DataManager.getAssetCachedGraphData(String.valueOf(id));
			// Cache miss: the old graph is cleared and the spinner shown until the fetch returns.
			// Fetched data is drawn, cached under its assetId, and its last point's y value sets
			// the rate label within the graph's range.
			if (graphData == null)
			{
				smallDynamicGraph.removeAndClearGraphDataFromView();
				smallGraphloadingProgressBar.setVisibility(View.VISIBLE);
				smallGraphloadingProgressBar.startLoadingAnimation();
				generalAPIManager.getAssetOneTouchGraphHistoryData(id, from, to, new GeneralAPIManager.GraphDataCallback() {
					
					@Override
					public void onGraphDataRecived(final AssetGraphData mygraphData) 
					{					
						smallGraphloadingProgressBar.setVisibility(View.GONE);
						smallGraphloadingProgressBar.stopLoadingAnimation();
						if (mygraphData != null)
						{
							smallDynamicGraph.setGraphData(mygraphData, TEN_DAYS_INTERVAL_MILLIS); 
							DataManager.saveAssetGraphDataToCache(mygraphData.assetId, mygraphData);
							
							labelRateDrawer.updateLabel(mygraphData.getLastPoint().y, smallDynamicGraph.getRangeMin(), smallDynamicGraph.getRangeMax(),AppConfigAndVars.GREY_COLOR);
						}
						else
						{
							ToastMessageManager.printLongToastMessage(OneTouchOptionTradeActivity.this,LanguageManager.getLanguageStringValue("failedToGetGraphData"));
						}
					}
				});
			}
			else
			{
				// Cache hit: the graph is drawn at once, and the label update follows 250 ms later
				// on exectutionHandelr.
				smallDynamicGraph.setGraphData(graphData, TEN_DAYS_INTERVAL_MILLIS); 
				
				exectutionHandelr.postDelayed(new Runnable() {
					
					@Override
					public void run() 
					{
						labelRateDrawer.updateLabel(graphData.getLastPoint().y, smallDynamicGraph.getRangeMin(), smallDynamicGraph.getRangeMax(),AppConfigAndVars.GREY_COLOR);
					}
				},250);
			}	
		}
	}

	
	/**
	 * Same flow as the small-graph loader, but it draws into largeDynamicGraph. It also uses the
	 * fixed ten-day window and the option id, and shows the small graph's spinner while fetching.
	 */
	@Override
	protected void getAssetGraphHistoryForLargeGraphData(final String key, int assetId, int graphIntervalType, long internalRange) 
	{
		Asset asset = DataManager.getAsset(assetId);
		if (asset != null && asset.oneTouchOptionsFiltered.size() > 0)
		{

			final int id = Integer.valueOf(asset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).id);
			
			long endTimeStamp = AppConfigAndVars.getRealGMTtime();
			long startTimeStamp = endTimeStamp - TEN_DAYS_INTERVAL_MILLIS;
			
			String from = FormaterManager.straitDateFormater.format(new Date(startTimeStamp));
			String to = FormaterManager.straitDateFormater.format(new Date(endTimeStamp));
			
			final AssetGraphData graphData = DataManager.getAssetCachedGraphData(String.valueOf(id));
			if (graphData == null)
			{
				largeDynamicGraph.removeAndClearGraphDataFromView();
				smallGraphloadingProgressBar.setVisibility(View.VISIBLE);
				smallGraphloadingProgressBar.startLoadingAnimation();
				generalAPIManager.getAssetOneTouchGraphHistoryData(id, from, to, new GeneralAPIManager.GraphDataCallback() {
					
					@Override
					public void onGraphDataRecived(AssetGraphData mygraphData) 
					{
						smallGraphloadingProgressBar.setVisibility(View.GONE);
						smallGraphloadingProgressBar.stopLoadingAnimation();
						if (mygraphData != null)
						{
							largeDynamicGraph.setGraphData(mygraphData, TEN_DAYS_INTERVAL_MILLIS);
							DataManager.saveAssetGraphDataToCache(mygraphData.assetId, mygraphData);
							labelRateDrawer.updateLabel(mygraphData.getLastPoint().y, largeDynamicGraph.getRangeMin(), largeDynamicGraph.getRangeMax(),AppConfigAndVars.GREY_COLOR);
						}
						else
						{
							ToastMessageManager.printLongToastMessage(OneTouchOptionTradeActivity.this,LanguageManager.getLanguageStringValue("failedToGetGraphData"));
						}
					}
				});
			}
			else
			{
				largeDynamicGraph.setGraphData(graphData, TEN_DAYS_INTERVAL_MILLIS);
				
				exectutionHandelr.postDelayed(new Runnable() {
					
					@Override
					public void run() 
					{
						labelRateDrawer.updateLabel(graphData.getLastPoint().y, largeDynamicGraph.getRangeMin(), largeDynamicGraph.getRangeMax(),AppConfigAndVars.GREY_COLOR);
					}
				},250);
			}
		}
	}
	
	


	/**
	 * Lists one entry per unit count from 1 to the option's remaining units, each shown as its
	 * total price. Example: unit price 25 with 3 units left gives "25.0", "50.0", "75.0"; picking
	 * the entry at index k sets unitsNum to k + 1.
	 */
	protected void createInvestmentAmountPickerDialog()
	{
		List<String> itemlist = new ArrayList<String>();
		
		
		int size = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits;
		
		BigDecimal unitPrice =  new BigDecimal(0);
		
		if (myAsset.oneTouchOptionsFiltered.size() > 0 && !AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty())
		{
			String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
			
			if (value != null)
				unitPrice = new BigDecimal(value);
		}
		
		// The price is resolved the same way as in calculateValuesForOneTouchOptions, so the
		// listed totals match the amount shown after a choice.
		if (unitPrice.floatValue() == 0)
			unitPrice =  new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).unitPrice);
		
		for (int i = 1; i <= size  ; i++)
		{
			itemlist.add(String.valueOf(i*unitPrice.floatValue()));
		}
		
		CharSequence[] items = itemlist.toArray(new CharSequence[itemlist.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(OneTouchOptionTradeActivity.this);
		builder.setTitle(LanguageManager.getLanguageStringValue("investmentAmount"));
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	unitsNum = item + 1;
		    	bottomTitle5.setText("("+String.valueOf(unitsNum)+" "+LanguageManager.getLanguageStringValue("units")+")");
		    	calculateValuesForOneTouchOptions();
		    	investmentPickerDialog.dismiss();
		    	investmentPickerDialog = null;
		    }
		});
		
		// A new dialog is built only when none exists or the previous one is no longer showing.
		if (investmentPickerDialog != null)
		{
			if (!investmentPickerDialog.isShowing())
			{
				investmentPickerDialog = builder.create();
				investmentPickerDialog.show();
			}
		}
		else
		{
			investmentPickerDialog = builder.create();
			investmentPickerDialog.show();
		}
	}
	

	/**
	 * Fetches the customer's open one-touch positions, stores them, and rebuilds every option's
	 * remaining units. A null parse result leaves all stored state unchanged.
	 */
	@Override
	protected void loadUserOpenPositions() 
	{
		positionsAPIManager.getOneTouchOpenPositions(DataManager.currentCustomer.id,new GeneralRestClient.DoneCallback() 
		{
			@Override
			public void onDone(RestResponse result) 
			{					
				final ArrayList<Position> newOpenPositions = PositionsParser.parseOneTouchOpenPositions(result.getResponseString());
				
				if (newOpenPositions != null)
				{
					DataManager.storeOpenOneTouchPositionsToLocalMemory(newOpenPositions);
					updateOpenPositionCounter(DataManager.openPositionsOneTouchList.size());
					
					// The recount runs off the UI thread and posts refreshAmmountAndUnitsView back
					// to the UI thread afterwards, unless the activity is finishing.
					new Thread(new Runnable() 
					{
						@Override
						public void run() {
							
							// When the stored open-positions list is empty, the loop is skipped
							// and each option keeps its current realNumOfUnits.
							if (!DataManager.openPositionsOneTouchList.isEmpty())
							{
								for (int i = 0; i < myAsset.oneTouchOptionsFiltered.size() ; i++)
								{
									// The units left are rebuilt from scratch: maxUnits minus the
									// units of every open position on the same option id. With
									// maxUnits 10 and open positions of 3 and 2 units,
									// realNumOfUnits becomes 5. The count is made in a local and stored
									// once, so the UI thread never reads the full maxUnits meanwhile.
									int realNumOfUnits = myAsset.oneTouchOptionsFiltered.get(i).maxUnits;
									for (int j = 0; j < DataManager.openPositionsOneTouchList.size(); j++)
									{
										if (myAsset.oneTouchOptionsFiltered.get(i).id.equals(DataManager.openPositionsOneTouchList.get(j).optionId))
										{
											realNumOfUnits = realNumOfUnits - DataManager.openPositionsOneTouchList.get(j).numberUnits;
										}
									}
									myAsset.oneTouchOptionsFiltered.get(i).realNumOfUnits = realNumOfUnits;
								}
							}
							if (!OneTouchOptionTradeActivity.this.isFinishing())
							{
								OneTouchOptionTradeActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() 
									{
										refreshAmmountAndUnitsView();
									}
								});
							}							
						}
					}).start();				
				}
			}
		});
	}


	/**
	 * Inflates the one-touch button bar and binds the base class's put and call fields to it. Both
	 * listeners are set here; setProperButtonActive later narrows them to one.
	 */
	@Override
	protected void initiateBottomViewButtons()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		buttonsView = inflater.inflate(R.layout.trade_screen_buttons_onetouch, null, false);
		bottomButtonContainer.addView(buttonsView);
		
		
		putButton = (LinearLayout)buttonsView.findViewById(R.id.putButton);
		putButton.setOnClickListener(this);
		callButton = (LinearLayout)buttonsView.findViewById(R.id.callButton);
		callButton.setOnClickListener(this);
		
		goalRateForPut = (TextView)buttonsView.findViewById(R.id.goalRateForPut);
		goalRateForCall = (TextView)buttonsView.findViewById(R.id.goalRateForCall);
		
		putButtonTitle = (TextView)buttonsView.findViewById(R.id.putTitleTextView1);
		callButtonTitle = (TextView)buttonsView.findViewById(R.id.callTitleTextView1);
		
		
		
		// Both goal-rate captions, one per button, get the same localized text.
		TextView title = (TextView) buttonsView.findViewById(R.id.goalRateTitleView1);
		title.setText(LanguageManager.getLanguageStringValue("goalRate"));
		
		TextView title2 = (TextView) buttonsView.findViewById(R.id.goalRateTitleView2);
		title2.setText(LanguageManager.getLanguageStringValue("goalRate"));
	}


	/**
	 * Left empty because the rate label is driven by labelRateDrawer from the graph loaders.
	 */
	@Override
	protected void updateLargeAndSmallLabels(int smallLabelColor,
			int largeLabelColorRes, float value) {
		
	}
	
	
	/**
	 * Pager adapter whose values list holds one option id per page, in the order of
	 * myAsset.oneTouchOptionsFiltered.
	 */
	class TradeViewPagerAdapter extends MyFragmentStatePagerAdapter {
	    
	    int assetId;
	    
		public TradeViewPagerAdapter(FragmentManager fm, ArrayList<Integer> values, int assetId) 
		{
			super(fm, values);
			this.assetId = assetId;
		}
		
		/**
		 * Maps a page position back to its option id through the values list passed to the
		 * constructor.
		 */
		public int getOptionIDByPos(int position)
		{
			return values.get(position);
		}
		
	    @Override
	    public Fragment createFragment(int position) {
	    	// Each page fragment gets the asset id and its page position, not the option id.
	    	return OneTouchOptionFragment.newInstance(assetId,position);
		}	    	    
	}
	
}
