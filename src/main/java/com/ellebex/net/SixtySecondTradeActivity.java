/*
 * Runs the sixty-second trade screen. A pager of assets lets the user pick an amount from a
 * configured range and an expiry time, open a put or call, and then watch one countdown timer per
 * open position. Changing page through refreshPageSelection switches the asset and its first
 * sixty-second rule, resets the amount and the derived payout, and rebuilds the timers and the
 * rate streaming. When a timer ends, a delayed handler asks the server for the position up to
 * eight times until it reaches a final status; the result is shown and the position is dropped
 * from the shared list in DataManager. Tapping a small timer opens an expanded view, tracked by
 * islargeTimerViewOn, where swipes move between timers or close it.
 */
package com.ellebex.net;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.RuleSixtySecond;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.drawers.PositionTimerView;
import com.ellebex.net.drawers.SixtySecondSmallView;
import com.ellebex.net.drawers.SixtySecondViewManager;
import com.ellebex.net.fragments.SixtySecondPosFragment;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Receives timer-finish and timer-click callbacks from the timer views, and its onClick serves the
 * put, call and expiry-picker controls.
 */
public class SixtySecondTradeActivity extends BaseTradeActivity implements
		SixtySecondSmallView.TimerFinishCallback, PositionTimerView.TimerClickListener, View.OnClickListener {

	/**
	 * Milliseconds each status request waits before it is sent, so eight tries span at least 24
	 * seconds after a timer ends.
	 */
	protected static final int SIXTY_SEC_STATUS_CHECK_DELAY = 3000;

	/**
	 * Starting try count for askServerForWinLossStatus; each call decrements it, and the call that
	 * reaches zero removes the timer whatever the server answered.
	 */
	protected static final int NUM_OF_REPEATS_FOR_POSITION_STATUS_CHECK = 8;

	protected TradeViewPagerAdapter myTradeViewPager;
	protected ViewPager tradePager;

	protected SixtySecondViewManager sixtySecondViewManager;
	protected LinearLayout sixtySecondsSmallViewsHolder;
	protected LinearLayout largeTimerHolder;
	protected RuleSixtySecond ruleSixtySecond;
	/**
	 * Expiry in seconds, kept as a string and sent unchanged when a position is opened; set from
	 * the config default, then by the time picker.
	 */
	protected String sixtySecondExpiryTime;

	// views for expanded pos timer

	protected static final int MIN_SWIPE_DISTANCE = 100;
	/**
	 * Coordinates of the last ACTION_DOWN and ACTION_UP; the down values persist between events,
	 * so a swipe is measured from the most recent press.
	 */
	protected float downX, upX;
	protected float downY, upY;
	/**
	 * Text fields of the expanded info panel, filled by updateExpandedTimerDataFields for the
	 * picked position.
	 */
	protected TextView TECname;
	protected TextView TECentryrate;
	protected TextView TECinvestment;
	protected TextView TECpayout;
	protected ImageView TEicon;
	protected LinearLayout timersExpandedInfoHolder;

	/**
	 * Cached list dialogs; the amount dialog is rebuilt when recreateAmountPickerDialog is set,
	 * because its items depend on the asset rule and the currency, while the time dialog is built
	 * once from config only.
	 */
	protected AlertDialog investmentPickerDialog = null;
	protected AlertDialog timePickerDialog = null;

	/**
	 * Index into the current amount list; -1 until the first selection, and plus/minus clamp it to
	 * the list bounds.
	 */
	protected int userCurrentAmountRangeIndex = -1;
	protected boolean recreateAmountPickerDialog = true;

	/**
	 * Asset ids in the same order as DataManager.workingInViewAssetsList, so pager position i maps
	 * to the id at index i.
	 */
	protected ArrayList<Integer> localAssetIDs = new ArrayList<Integer>();

	/**
	 * Analytics tracking starts only when the config flag is exactly "1"; onStop uses the same
	 * check.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (AppConfigAndVars.configData.useGoogleAnalytics != null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1")) {
			EasyTracker.getInstance().activityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (AppConfigAndVars.configData.useGoogleAnalytics != null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1")) {
			EasyTracker.getInstance().activityStop(this);
		}

	}

	/**
	 * Clears the timers and rebuilds them from DataManager.openPositionsSixtySecList, so the views
	 * match the shared list after the pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		recreateAmountPickerDialog = true;

		if (sixtySecondViewManager != null) {
			sixtySecondViewManager.clearAll();
			sixtySecondViewManager.startUpdatingViews();
			checkForSixtySecondOpenPositions(DataManager.openPositionsSixtySecList);
		}
		// setCurrentItem(0) on a pager already at page 0 does not fire onPageSelected, so the
		// first page is refreshed by hand once and the index is set to -1 so this is not repeated.
		if (firstPickedPageIndex == 0) {
			refreshPageSelection(0);
			firstPickedPageIndex = -1;
		}
		// On the first resume only the flag is cleared; on later resumes the asset is registered
		// again and streaming restarts.
		if (!isActivityFirstCreated) {

			prepareAssetForStream();
			startAssetsStreaming();
		} else {
			isActivityFirstCreated = false;
		}
	}

	@Override
	protected void onPause() {
		// Timer updates stop and the expanded view is closed, so resume always starts from the
		// small-timer layout.
		super.onPause();
		if (sixtySecondViewManager != null) {
			sixtySecondViewManager.stopUpdatingViews();
		}
		if (islargeTimerViewOn) {
			closeExpandedTimerView();
		}
	}

	/**
	 * Order matters here: localAssetIDs and firstPickedPageIndex must be filled before
	 * initPagerSwaperView builds the adapter, and the holders must be found before
	 * prepareViewForSixtySecondTrade passes them to the manager. The first page selection runs
	 * while sixtySecondViewManager is still null, so its timer step is skipped then.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentGameType = DataManager.currentProductType;

		localAssetIDs.clear();
		
		// firstPickedPageIndex gets the index of myAsset in the list; if the id occurs more than
		// once, the last match wins.
		for (int i = 0; i < DataManager.workingInViewAssetsList.size(); i++) {
			if(DataManager.workingInViewAssetsList.get(i).id == myAsset.id){
				firstPickedPageIndex = i;
			}
			localAssetIDs.add(DataManager.workingInViewAssetsList.get(i).id);
		}
		actionTitle.setText(LanguageManager.getLanguageStringValue("sixtySec"));

		bottomTitle3.setText(LanguageManager.getLanguageStringValue("protectedAmount"));
		imageIconView2.setImageResource(R.drawable.protected_amount_icon);
		investmentAmountEditText.setText(String.valueOf(userInvestmentAmount.intValue()));

		// The field opens the list picker on tap; with input type null and no focus, no keyboard
		// appears, so amounts come only from the list.
		investmentAmountEditText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				createInvestmentAmountPickerDialog();

			}
		});
		investmentAmountEditText.setInputType(InputType.TYPE_NULL);
		investmentAmountEditText.setFocusableInTouchMode(false);

		initSixtySecondExpandableViewsAndLays();
		initPagerSwaperView();

		prepareViewForSixtySecondTrade();

		// On API 12 and above the holder animates timers being added or removed; above API 16 the
		// CHANGING animation is turned off.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			LayoutTransition transition = new LayoutTransition();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				transition.disableTransitionType(LayoutTransition.CHANGING);
			}
			sixtySecondsSmallViewsHolder.setLayoutTransition(transition);
		}

	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		super.initiateViewsWithProperTextLanguage();

		putButtonTitle.setText(LanguageManager.getLanguageStringValue("put"));
		callButtonTitle.setText(LanguageManager.getLanguageStringValue("call"));

		TextView tvtitle = (TextView) findViewById(R.id.entryRateTitleView1);
		tvtitle.setText(LanguageManager.getLanguageStringValue("entryRate"));
		tvtitle = (TextView) findViewById(R.id.investmentTitleView4);
		tvtitle.setText(LanguageManager.getLanguageStringValue("investment"));
		tvtitle = (TextView) findViewById(R.id.payoutTitleView4);
		tvtitle.setText(LanguageManager.getLanguageStringValue("payout"));
		timeTitleView.setText(LanguageManager.getLanguageStringValue("expiryTime"));

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPagerSwaperView() {
		// The adapter gets localAssetIDs, so page indexes line up with the asset ids collected in
		// onCreate.
		myTradeViewPager = new TradeViewPagerAdapter(getSupportFragmentManager(), localAssetIDs);
		tradePager = (ViewPager) findViewById(R.id.productsPager);

		// A hardware layer is used only on API 12 and above.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			tradePager.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		tradePager.setAdapter(myTradeViewPager);

		tradePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshPageSelection(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Fires onPageSelected only when the index differs from the current page, which is why
		// onResume handles index 0.
		tradePager.setCurrentItem(firstPickedPageIndex);
	}

	/**
	 * The old asset is removed from streaming before assestID changes. The new asset is then
	 * loaded, along with its first rule, amount index 0 and the recomputed payout. Timers are
	 * rebuilt only for this asset, and streaming and graph history are started for it. If the
	 * asset has no rule, ruleSixtySecond keeps the previous value.
	 */
	private void refreshPageSelection(int position) {

		hideSmallGraphLoadingDialog();

		removeAssetsFromStreaming();

		assestID = myTradeViewPager.getAssetIDByPos(position);
		myAsset = DataManager.getAsset(assestID);

		if (myAsset.ruleSixtySeconds.size() > 0) {
			ruleSixtySecond = myAsset.ruleSixtySeconds.get(0);
		}
		getProperValueFromSixtySecInvestRange(0);
		calculateValuesForAssetSixtySecond();

		if (sixtySecondViewManager != null) {
			sixtySecondViewManager.clearAll();
			checkForSixtySecondOpenPositions(DataManager.openPositionsSixtySecList);
		}
		prepareAssetForStream();
		getAssetGraphHistoryForSmallGraphData(assestID);
		startAssetsStreaming();
		recreateAmountPickerDialog = true;

	}

	/**
	 * Finds the expanded-panel views; the touch listener is attached to the shared expanded
	 * container at the same time.
	 */
	private void initSixtySecondExpandableViewsAndLays() {
		sixtySecondsSmallViewsHolder = (LinearLayout) findViewById(R.id.sixtySecondsTimersHolderView);
		timersExpandedInfoHolder = (LinearLayout) findViewById(R.id.infoholder);

		addTouchListenerToTheExpandedViewIfNeeded();

		largeTimerHolder = (LinearLayout) findViewById(R.id.largeTimerHolder);
		TECname = (TextView) findViewById(R.id.TECname);
		TECentryrate = (TextView) findViewById(R.id.TECentryrate);
		TECinvestment = (TextView) findViewById(R.id.TECinvestment);
		TECpayout = (TextView) findViewById(R.id.TECpayout);
		TEicon = (ImageView) findViewById(R.id.TEsmallRateChangeIcon1);
	}

	/**
	 * The listener is added only while a user exists. When the view is not expanded, touches also
	 * go to the small graph. Returning true on ACTION_DOWN keeps the rest of the gesture coming to
	 * this listener.
	 */
	private void addTouchListenerToTheExpandedViewIfNeeded() {
		if (DataManager.isCurrentActiveUserExist()){
			expandedViewContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!islargeTimerViewOn){
					smallDynamicGraph.handleExternalTouchEvents(event);
					}
					return checkIfSwipeGestureOccured(event);
				}
			});
		}
	}

	/**
	 * The 450 default is always replaced: below API 13 the deprecated getWidth is used, otherwise
	 * getSize. The timer minimum width is 72% with integer math, for example 1080 * 72 / 100 =
	 * 777.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void prepareViewForSixtySecondTrade() {

		int screenW = 450;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		} else {
			Point size = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(size);
			screenW = size.x;
		}

		int minWidth = screenW * 72 / 100;

		sixtySecondViewManager = new SixtySecondViewManager(this, sixtySecondsSmallViewsHolder, largeTimerHolder, minWidth);

		// A close request from inside the manager goes through closeExpandedTimerView, so the
		// flag, the layout and the big view are reset together.
		sixtySecondViewManager.setOnInnerCloseRequestListener(new SixtySecondViewManager.CloseViewCallback() {
			@Override
			public void onCloseRequest() {
				closeExpandedTimerView();
			}
		});

		// Status updates are posted to the UI thread before the panel fields are touched, and
		// skipped once the activity is finishing.
		sixtySecondViewManager.setOnLargeSixtyViewStatusUpdateCallback(new SixtySecondViewManager.LargeSixtyViewStatusUpdateCallback() {

			@Override
			public void onStatusChanged(final String positionId) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateExpandedTimerDataFields(positionId);
						}
					});
				}
			}
		});

		// Both the option button and the date area open the time picker through onClick.
		optionListPickerBt.setOnClickListener(this);
		rightDateViewLayout.setOnClickListener(this);

		sixtySecondExpiryTime = AppConfigAndVars.configData.sixtyExpiryTimeDefault;
		optionSpinnertextView.setText(sixtySecondExpiryTime + " " + LanguageManager.getLanguageStringValue("seconds"));
		getProperValueFromSixtySecInvestRange(0);
		calculateValuesForAssetSixtySecond();
	}

	/**
	 * Takes the amount string at index from the config map keyed by customer currency. It falls
	 * back to the rule's amountRange when that currency has no list or the list is too short. If
	 * the map exists but is empty, no value is found and the amount becomes 0. Example: list
	 * ["10","25","50"] with index 1 gives 25. Does nothing without a rule.
	 */
	private void getProperValueFromSixtySecInvestRange(int index) {
		if (ruleSixtySecond != null) {
			String tempResult = null;
			if (AppConfigAndVars.configData.sixtySecAmmountRange != null) {
				if (!AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty()) {

					ArrayList<String> tempRateList = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency());
					if (tempRateList != null && tempRateList.size() > index) {// tempRateList!=null: if currency exist in the list
						tempResult = tempRateList.get(index);
					} else {
						tempResult = ruleSixtySecond.amountRange[index];
					}
				}
			} else {
				tempResult = ruleSixtySecond.amountRange[index];
			}

			userCurrentAmountRangeIndex = index;

			if (tempResult != null) {
				investmentAmountEditText.setText(tempResult);
				userInvestmentAmount = new BigDecimal(tempResult);
			} else {
				investmentAmountEditText.setText("0");
				userInvestmentAmount = new BigDecimal(0);
			}
		}

	}

	/**
	 * Reads the amount back from the field so typed and picked values go through the same path.
	 */
	private void calculateValuesForAssetSixtySecond() {
		
		if (ruleSixtySecond != null) {
			String inputText = investmentAmountEditText.getEditableText().toString();
			// Keeps only digits and dots; a leading dot is then dropped when more remains, so ".5"
			// becomes "5".
			String cleanString = inputText.replaceAll("[^\\d.]", "");

			if (cleanString.length() > 1) {
				if (cleanString.startsWith(".")) {
					cleanString = cleanString.substring(1, cleanString.length());
				}
			}

			if (cleanString.equals("")) {
				userInvestmentAmount = new BigDecimal(0);
			} else {
				userInvestmentAmount = new BigDecimal(cleanString);
			}

			// Payout = amount + amount * profit / 100; with amount 25 and profit 80 that is 20 +
			// 25 = 45. Dividing by 100 always gives an exact decimal, so the divide cannot throw.
			BigDecimal profit = new BigDecimal(ruleSixtySecond.profit);
			profit = profit.multiply(userInvestmentAmount);
			profit = profit.divide(new BigDecimal(100));
			BigDecimal payOut = profit.add(userInvestmentAmount);

			payOutValue = FormaterManager.moneyFormater.format(payOut.floatValue());

			bottomTitle2.setText(DataManager.getCustomerCurrencySign() + payOutValue);
			
			// Protected amount = (100 - loss) * amount / 100; with loss 90 and amount 25 this
			// shows 2.5.
			BigDecimal protectedAmount = new BigDecimal(100);
			protectedAmount = protectedAmount.subtract(new BigDecimal(ruleSixtySecond.loss));
			protectedAmount = protectedAmount.multiply(userInvestmentAmount);
			protectedAmount = protectedAmount.divide(new BigDecimal(100));
			bottomTitle4.setText(DataManager.getCustomerCurrencySign() + FormaterManager.moneyFormater.format(protectedAmount.floatValue()));
			
		}
	}

	/**
	 * Creates small timers only for positions with sixtySeconds "1", status "open" and the current
	 * asset id. Existing timers are skipped, so repeated calls do not duplicate views.
	 */
	private void checkForSixtySecondOpenPositions(ArrayList<Position> positions) {
		if (positions == null || positions.isEmpty()) {
			return;
		} else {
			for (int i = 0; i < positions.size(); i++) {
				Position position = positions.get(i);
				if (position.sixtySeconds.equals("1") && position.status.equals("open") && position.assetId.equals(String.valueOf(myAsset.id))) {
					if (!sixtySecondViewManager.isPositionTimerExist(position.id)) {
						sixtySecondViewManager.createSixtySecondView(position.id, this, this);
					}
				}
			}
		}
	}

	/**
	 * Items come from the currency list in config, or the rule's amountRange when that list is
	 * missing or empty. The picked index is resolved again by
	 * getProperValueFromSixtySecInvestRange from the same list. A built dialog is reused until a
	 * resume or page change sets recreateAmountPickerDialog.
	 */
	protected void createInvestmentAmountPickerDialog() {

		if ((ruleSixtySecond.amountRange != null || !AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty())
				&& (ruleSixtySecond.amountRange.length > 0 || !AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty())) {
			if (investmentPickerDialog == null || recreateAmountPickerDialog) {
				List<String> itemlist= new ArrayList<String>();
				if (AppConfigAndVars.configData.sixtySecAmmountRange != null) {
					if (!AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty()) {
						itemlist = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency());
						if (itemlist == null || itemlist.size() == 0) {
							itemlist = Arrays.asList(ruleSixtySecond.amountRange);
						}
					}
				} else {
					itemlist = Arrays.asList(ruleSixtySecond.amountRange);
				}
				CharSequence[] items = itemlist.toArray(new CharSequence[itemlist.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(LanguageManager.getLanguageStringValue("investmentAmount"));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						getProperValueFromSixtySecInvestRange(item);
						investmentPickerDialog.dismiss();

					}
				});

				investmentPickerDialog = builder.create();
				investmentPickerDialog.show();

				recreateAmountPickerDialog = false;

			} else {
				if (!investmentPickerDialog.isShowing()) {
					investmentPickerDialog.show();
				}
			}
		}
	}

	/**
	 * Returns without a dialog when config has no expiry options; otherwise the dialog is built
	 * once and reused.
	 */
	protected void createSixtySecTimePickerDialog() {
		if (AppConfigAndVars.configData.sixtyExpiryTime == null || AppConfigAndVars.configData.sixtyExpiryTime.isEmpty()
				|| AppConfigAndVars.configData.sixtyExpiryTime.size() <= 0) {// Checking for time range exist or not
			return;
		}
		if (timePickerDialog == null) {

			CharSequence[] timerOptions = AppConfigAndVars.configData.sixtyExpiryTime
					.toArray(new CharSequence[AppConfigAndVars.configData.sixtyExpiryTime.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LanguageManager.getLanguageStringValue("expiryTime"));

			builder.setIcon(R.drawable.dialog_clock_icon);

			builder.setItems(timerOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Stores the chosen option string as the expiry sent with the next order and
					// updates its label.
					sixtySecondExpiryTime = AppConfigAndVars.configData.sixtyExpiryTime.get(item);
					optionSpinnertextView.setText(sixtySecondExpiryTime + " " + LanguageManager.getLanguageStringValue("seconds"));
					timePickerDialog.dismiss();

				}
			});

			timePickerDialog = builder.create();
			timePickerDialog.show();

		} else {
			if (!timePickerDialog.isShowing()) {
				timePickerDialog.show();
			}
		}

	}

	/**
	 * Shows the spinner on that timer and starts the status tries with the full count of eight.
	 */
	@Override
	public void onTimerFinish(final String positionId) {
		sixtySecondViewManager.showLoadingProgressBar(positionId);
		askServerForWinLossStatus(positionId, NUM_OF_REPEATS_FOR_POSITION_STATUS_CHECK);
	}

	/**
	 * Each call waits three seconds and then requests the position. repeat is the number of tries
	 * left after this one: the first call has 7 and the eighth has 0. A non-final status with
	 * repeat above 0 schedules the next call. Nothing more is scheduled if the position has left
	 * the open list, the API manager is null, or the response is invalid or not OK.
	 */
	protected void askServerForWinLossStatus(final String positionId, int repeatNum) {

		final int repeat = repeatNum - 1;

		exectutionHandelr.postDelayed(new Runnable() {

			@Override
			public void run() {
				Position pos = DataManager.getOpenPositionByID(positionId);
				if (positionsAPIManager != null && pos != null) {
					positionsAPIManager.getSinglePositionData(pos.id, new GeneralRestClient.DoneCallback() {

						@Override
						public void onDone(final RestResponse result) {
							class myRunnable implements Runnable {
								ArrayList<Position> pos;

								@Override
								public void run() {
									if (result.isValidResponse()) {
										StatusObj status = BaseParser.parseStatus(result.getResponseString());
										if (status.isConnectionSuccessful && status.isOperationStatusOK) {
											pos = PositionsParser.parseSixtyBinaryAllPositions(result.getResponseString());
											if (!pos.isEmpty() && !isFinishing()) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (!checkWinStatusAndUpdateTimerView(pos.get(0))) {
															if (repeat > 0) {
																askServerForWinLossStatus(positionId, repeat);
															}
														}
													}
												});

											}

										}
									}
									// On the last try the position is dropped from the list and
									// its small timer removed, even if no final status arrived.
									if (repeat == 0) {

										mLogger.printInfo("Remove expired sixty timer");
										if (!isFinishing()) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													removeExpierdSixtySecondFromOpenPositionsList(positionId);
													sixtySecondViewManager.removeSmallSixtySecTimerFromView(positionId);
												}
											});
										}

									}
								}
							}

							// run() is called directly, so the body runs on the callback's thread;
							// UI changes are still posted through runOnUiThread.
							new Thread(new myRunnable()).run();

						}
					});
				}
			}
		}, SIXTY_SEC_STATUS_CHECK_DELAY);

	}

	/**
	 * won, lost and tie are final: the view is marked, a sound plays, and the balance is refreshed
	 * for won and tie. flipped and open return false so the caller tries again. Any other status
	 * removes the timer and still counts as final. For final results the spinner is hidden and the
	 * position is dropped from the shared list on the UI thread.
	 */
	protected boolean checkWinStatusAndUpdateTimerView(final Position position) {

		boolean isReady = true;
		if (position.status.equals("tie")) {
			sixtySecondViewManager.setUserTieView(position.id);
			updateUserBalance();
		} else if (position.status.equals("won")) {
			SoundManager.playWonSound();
			sixtySecondViewManager.setUserWonView(position.id);
			updateUserBalance();

		} else if (position.status.equals("lost")) {
			SoundManager.playLostSound();
			sixtySecondViewManager.setUserLostView(position.id);
		} else if (position.status.equals("flipped")) {
			isReady = false;
		} else if (position.status.equals("open")) {
			isReady = false;
		} else {
			sixtySecondViewManager.removeSmallSixtySecTimerFromView(position.id);
		}
		if (isReady && !isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sixtySecondViewManager.hideLoadingProgressBar(position.id);
					removeExpierdSixtySecondFromOpenPositionsList(position.id);
				}
			});
		}
		return isReady;
	}

	/**
	 * Removes the position from DataManager first so the counter shows the reduced size.
	 */
	private void removeExpierdSixtySecondFromOpenPositionsList(String positionId) {
		DataManager.removeOpenPositionByID(positionId);
		updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());

	}

	/**
	 * The first click opens the expanded view and the big timer. Later clicks while it is open
	 * only change the picked timer and the panel fields.
	 */
	@Override
	public void onTimerClick(String positionId) {
		if (!islargeTimerViewOn) {
			islargeTimerViewOn = true;
			openExpandedTimerView();
			sixtySecondViewManager.createBigSixtySecondView(positionId);
		}
		sixtySecondViewManager.updatePickedTimerView(positionId);
		updateExpandedTimerDataFields(positionId);
	}

	/**
	 * The payout field depends on the status: winSum for a win, 0 for a loss, the stake back for a
	 * tie. Other statuses leave the previous payout text. Amounts are parsed with
	 * Double.parseDouble.
	 */
	protected void updateExpandedTimerDataFields(String positionId) {
		Position position = DataManager.getOpenPositionByID(positionId);
		if (position != null) {
			TECname.setText(position.name);
			TECentryrate.setText(position.entryRate);
			TECinvestment.setText(DataManager.getCustomerCurrencySign()+FormaterManager.decimalPointOneFormater.format(Double.parseDouble(position.amount)));

			switch (position.currentPositionStatus) {
			case STATUS_WIN:
				TECpayout.setText(DataManager.getCustomerCurrencySign()+FormaterManager.decimalPointOneFormater.format(Double.parseDouble(position.winSum)));
				break;
			case STATUS_LOSE:
				TECpayout.setText(DataManager.getCustomerCurrencySign()+"0");
				break;
			case STATUS_TIE:

				TECpayout.setText(DataManager.getCustomerCurrencySign()+FormaterManager.decimalPointOneFormater.format(Double.parseDouble(position.amount)));
				break;
			}

			if (position.position.equals("call")) {
				TEicon.setImageResource(R.drawable.call_small_icon);
			} else if (position.position.equals("put")) {
				TEicon.setImageResource(R.drawable.put_small_icon);
			}
		}
	}

	/**
	 * The expanded container fills the height above the bottom buttons on black at alpha 223 of
	 * 255, about 87% opaque. The network-error banner is hidden while it is open and shown again
	 * on close if the streamer is still disconnected.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void openExpandedTimerView() {
		if (!StreamerManager.isConnected()) {
			networkErrorNotificator.hideNetworkErrorNotification();
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, bottomButtonContainer.getId());

		expandedViewContainer.setPadding(0, UtilityFunctions.pxFromDp(this, 8), 0, 0);
		ColorDrawable color = new ColorDrawable(Color.BLACK);
		color.setAlpha(223);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			expandedViewContainer.setBackground(color);
		} else {
			expandedViewContainer.setBackgroundDrawable(color);
		}

		expandedViewContainer.setLayoutParams(lp);
		timersExpandedInfoHolder.setVisibility(View.VISIBLE);
		TECname.setVisibility(View.VISIBLE);
		userInfoSlider.setVisibility(View.GONE);

	}

	/**
	 * Restores the container between the top and bottom areas, clears islargeTimerViewOn, and
	 * removes the timer pointers and the big view, so onTimerClick will expand again on the next
	 * tap.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void closeExpandedTimerView() {

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, topViewsContainer.getId());
		lp.addRule(RelativeLayout.ABOVE, bottomButtonContainer.getId());

		expandedViewContainer.setPadding(0, 0, 0, 0);
		expandedViewContainer.setBackgroundColor(Color.TRANSPARENT);
		
		expandedViewContainer.setLayoutParams(lp);
		timersExpandedInfoHolder.setVisibility(View.GONE);
		topViewsContainer.invalidate();
		userInfoSlider.setVisibility(View.VISIBLE);
		TECname.setVisibility(View.GONE);

		islargeTimerViewOn = false;
		sixtySecondViewManager.removeAllWhitePointersFromTimers();
		sixtySecondViewManager.removeBigSixtySecondView();

		if (!StreamerManager.isConnected()) {
			networkErrorNotificator.showNetworkErrorNotificationNotActive();
		}
	}

	/**
	 * A right-to-left swipe moves to the previous timer and fills the panel with the returned id;
	 * onLeftToRightSwipe moves to the next.
	 */
	public void onRightToLeftSwipe() {
		if (sixtySecondViewManager != null) {
			String positionId = sixtySecondViewManager.swapToPreviousTimerView();
			updateExpandedTimerDataFields(positionId);
		}
	}

	public void onLeftToRightSwipe() {
		if (sixtySecondViewManager != null) {
			String positionId = sixtySecondViewManager.swapToNextTimerView();
			updateExpandedTimerDataFields(positionId);
		}
	}

	/**
	 * Vertical swipes in either direction close the expanded view.
	 */
	public void onTopToBottomSwipe() {
		if (sixtySecondViewManager != null) {
			closeExpandedTimerView();
		}
	}

	public void onBottomToTopSwipe() {
		if (sixtySecondViewManager != null) {
			closeExpandedTimerView();
		}
	}

	/**
	 * Back closes the expanded view first; only when it is closed does the activity handle back
	 * normally.
	 */
	@Override
	public void onBackPressed() {

		if (islargeTimerViewOn) {
			if (sixtySecondViewManager != null) {
				closeExpandedTimerView();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * ACTION_DOWN stores the point and returns true so the gesture keeps arriving. On ACTION_UP
	 * the horizontal move is checked first and wins even when the vertical move is larger.
	 * Example: down (300,200), up (150,230) gives dx 150 > 100, positive, so the previous timer is
	 * shown. Other actions, and an UP below the threshold, return false.
	 */
	protected boolean checkIfSwipeGestureOccured(MotionEvent event) {
		boolean didSwipeOccure = false;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			didSwipeOccure = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if (Math.abs(deltaX) > MIN_SWIPE_DISTANCE) {

				if (deltaX < 0) {
					onLeftToRightSwipe();
					return true;
				}
				if (deltaX > 0) {
					onRightToLeftSwipe();
					return true;
				}
			}

			// swipe vertical?
			else if (Math.abs(deltaY) > MIN_SWIPE_DISTANCE) {

				if (deltaY < 0) {
					onTopToBottomSwipe();
					return true;
				}
				if (deltaY > 0) {
					onBottomToTopSwipe();
					return true;
				}
			}
			break;
		}
		}

		return didSwipeOccure;
	}

	@Override
	protected void onStreamerDisconectDo() {
		// After a streamer disconnect the timers are set to a neutral color.
		super.onStreamerDisconectDo();
		if (sixtySecondViewManager != null) {
			sixtySecondViewManager.setTimersColorToNeutral();
		}

	}

	@Override
	protected void onStreamDo(final String rate) {
		// Each streamed rate is passed to the manager for all timers; null rates are ignored.
		super.onStreamDo(rate);
		if (sixtySecondViewManager != null && rate != null) {
			sixtySecondViewManager.updateAllTimersAccordingToNewRateLevel(rate);
		}
	}

	@Override
	protected void setLocalPut() {
		super.setLocalPut();
		// The order flow runs only after the token check passes; otherwise the user is sent to
		// login. setLocalCall does the same with isPut false.
		AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {
			@Override
			public void onExecute(boolean theResult) {
				if (theResult) {
					setSixtySecondPosition(true);
				} else {
					exitToLoginScreen();
				}
			}
		});
	}

	@Override
	protected void setLocalCall() {
		super.setLocalCall();
		AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {
			@Override
			public void onExecute(boolean theResult) {
				if (theResult) {
					setSixtySecondPosition(false);
				} else {
					exitToLoginScreen();
				}
			}
		});
	}

	/**
	 * The confirmation dialog is shown at once and the order is sent right after, with the rule's
	 * asset and rule ids, the type, the amount as an integer (25.5 is sent as 25) and the chosen
	 * expiry.
	 */
	private void setSixtySecondPosition(final boolean isPut) {

		tradeDialog = new ConfirmationPositionDialog(this, myAsset, payOutValue, userInvestmentAmount.intValue(),
				null, isPut, currentRateValue, new ConfirmationPositionDialog.TradeDialogCallbacks() {
					@Override
					public void onCancelButton(String id) {
						tradeDialog.showOptionProcessingView();
						cancelPosition(id);
					}

					@Override
					public void onApproveButton() {
						tradeDialog.dismiss();
					}

				});

		tradeDialog.setRegualrPositionInitialView();
		tradeDialog.show();

		String type = null;

		if (isPut) {
			type = "put";
		} else {
			type = "call";
		}

		positionsAPIManager.openSixtySecondPosition(String.valueOf(ruleSixtySecond.assetId), String.valueOf(ruleSixtySecond.id), type,
				String.valueOf(userInvestmentAmount.intValue()), sixtySecondExpiryTime, new GeneralRestClient.DoneCallback() {
					@Override
					public void onDone(RestResponse result) {

						if (result.isValidResponse()) {
							if (result.getResponseString() != null) {
								StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
								if (statusObj.isConnectionSuccessful) {

									if (statusObj.isOperationStatusOK) {
										Position pos = PositionsParser.parseOpenPositionResponse(result.getResponseString());

										if (pos != null) {
											tradeDialog.setAddedPositionID(pos.id);
											tradeDialog.setPositionExpiryTime(FormaterManager.hmsFormater.format(new Date(pos.endDateMillis)));

											// Cancelling is offered unless config disables it for
											// sixtySec in this product type or the server marks
											// the position with isAbuseCancel "yes".
											boolean allowSixtyCancelation = true;
											if (AppConfigAndVars.configData.disableCancelInProducts != null && AppConfigAndVars.configData.disableCancelInProducts.contains("sixtySec") && currentGameType == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS) {
												allowSixtyCancelation = false;
											}
											if(allowSixtyCancelation && pos.isAbuseCancel != null && pos.isAbuseCancel.equals("yes")){
												allowSixtyCancelation = false;
											}
											tradeDialog.setPositionSetRate(pos.rate);
											tradeDialog.showOptionSetResultView(true, null, allowSixtyCancelation);
											// Fetches the open positions again so the new
											// position's timer can be created from server data.
											updateUserOpenPositions(pos.id);

										} else {
											tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), false);
										}

									} else {
										String errorText = BaseParser.parseApiErrorMessage(result.getResponseString());
										// The error "parametersMissing" closes the dialog and
										// returns to login; other errors are shown in the dialog.
										if (errorText.equals("parametersMissing")) {
											if (tradeDialog != null) {
												tradeDialog.dismiss();
											}
											returnToLogin();
										} else {
											tradeDialog.showOptionSetResultView(false, LanguageManager.getErrorStringValue(errorText), false);
										}
									}
								} else {
									String errorText = BaseParser.parseApiErrorMessage(result.getResponseString());
									if (errorText.equals("parametersMissing")) {
										if (tradeDialog != null) {
											tradeDialog.dismiss();
										}
										returnToLogin();
									} else {
										tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), false);
									}
								}
							} else {
								tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), false);
							}

							// The balance is refreshed after any valid response, whether the order
							// succeeded or not.
							updateUserBalance();

						} else {
							tradeDialog.dismiss();
							showServerErrorNotification(SixtySecondTradeActivity.this);
						}
					}
				});
	}

	/**
	 * On success, local state is cleared using the dialog's added position id: it leaves the list,
	 * the counter and the timers, then the dialog closes and the balance refreshes. Any failure
	 * shows an error in the dialog; a null id shows it with no text.
	 */
	@Override
	protected void cancelPosition(final String positionId) {
		if (positionId != null) {
			positionsAPIManager.cancelBinaryOrSixtySecPosition(DataManager.currentCustomer.id, positionId, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					boolean isSucccess = false;
					if (result.isValidResponse()) {
						if (result.getResponseString() != null) {
							StatusObj status = BaseParser.parseStatus(result.getResponseString());

							if (status.isConnectionSuccessful && status.isOperationStatusOK) {
								isSucccess = true;

								DataManager.removeOpenPositionByID(tradeDialog.getAddedPosotionID());
								updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());
								sixtySecondViewManager.removeTimerByPositionID(tradeDialog.getAddedPosotionID());
								tradeDialog.dismiss();
								updateUserBalance();

							}
						}
					}
					if (!isSucccess) {
						tradeDialog.showCancelationErrorView(LanguageManager.getLanguageStringValue("failedCancelingPosition"));
					}

				}
			});
		} else {
			tradeDialog.showCancelationErrorView(null);
		}
	}

	/**
	 * Replaces the local open list with the server's sixty-second open positions. A timer is
	 * created only if the new id is in that list. The counter is updated on the UI thread.
	 */
	public void updateUserOpenPositions(final String positionId) {

		positionsAPIManager.getPositions(DataManager.currentCustomer.id, "sixtySeconds", "open", new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(final RestResponse result) {

				class myRunnable implements Runnable {
					@Override
					public void run() {

						ArrayList<Position> positionsArray = PositionsParser.parseSixtyBinaryOpenPositions(result.getResponseString());
						DataManager.setOpenPositionsToLocalMemory(positionsArray);
						Position position = DataManager.getOpenPositionByID(positionId);
						if (position != null) {
							sixtySecondViewManager.createSixtySecondView(positionId, SixtySecondTradeActivity.this, SixtySecondTradeActivity.this);
						}
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());
								}
							});
						}
					}
				}

				Thread t = new Thread(new myRunnable());
				t.run();

			}
		});
	}

	@Override
	public void onClick(View btn) {
		// A put press is ignored while call is held down, and a call press while put is held down,
		// so only one side is set at a time.
		if (btn == putButton) {
			if (!callButton.isPressed()) {
				SoundManager.playCallPutSound();
				setGlobalPut();
			}
		} else if (btn == callButton) {
			if (!putButton.isPressed()) {
				SoundManager.playCallPutSound();
				setGlobalCall();
			}
		} else if ((btn == optionListPickerBt) || (btn == rightDateViewLayout)) {
			createSixtySecTimePickerDialog();
		}
	}

	/**
	 * Moves one step up and clamps to the last index of the currency list when config has one,
	 * otherwise of the rule's amountRange. With 3 items at index 2, the step gives 3, which is
	 * clamped back to 2.
	 */
	@Override
	protected void plusButtonAction() {
		super.plusButtonAction();
		userCurrentAmountRangeIndex++;

		boolean isFromSettings = false;
		if (AppConfigAndVars.configData.sixtySecAmmountRange != null) {
			if (!AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty()) {
				ArrayList<String> tempRateList = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency());
				if (tempRateList != null) {// tempRateList!=null: if currency exist in the list
					isFromSettings = true;
					if (userCurrentAmountRangeIndex >= AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency())
							.size()) {
						userCurrentAmountRangeIndex = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency()).size() - 1;
					}
				}
			}

		}
		if (!isFromSettings) {// if the currency not in the list of currency and start to use the default
			if (userCurrentAmountRangeIndex >= ruleSixtySecond.amountRange.length) {
				userCurrentAmountRangeIndex = ruleSixtySecond.amountRange.length - 1;
			}
		}
		getProperValueFromSixtySecInvestRange(userCurrentAmountRangeIndex);
		calculateValuesForAssetSixtySecond();
	}

	/**
	 * Moves one step down, with 0 as the floor, then reloads the amount and payout.
	 */
	@Override
	protected void minusButtonAction() {
		super.minusButtonAction();
		userCurrentAmountRangeIndex--;

		if (userCurrentAmountRangeIndex < 0) {
			userCurrentAmountRangeIndex = 0;
		}
		getProperValueFromSixtySecInvestRange(userCurrentAmountRangeIndex);
		calculateValuesForAssetSixtySecond();
	}

	/**
	 * Pages follow the order of the id list given, and each page gets a fragment for its asset id.
	 */
	class TradeViewPagerAdapter extends MyFragmentStatePagerAdapter {

		public TradeViewPagerAdapter(FragmentManager fm, ArrayList<Integer> values) {
			super(fm, values);
		}

		public int getAssetIDByPos(int position) {
			return values.get(position).intValue();
		}

		@Override
		public Fragment createFragment(int pos) {
			return SixtySecondPosFragment.newInstance(values.get(pos));
		}
	}

	/**
	 * A null parse result leaves local state unchanged. Otherwise the list, the counter and the
	 * timers for the current asset are refreshed.
	 */
	@Override
	protected void loadUserOpenPositions() {
		positionsAPIManager.getPositions(DataManager.currentCustomer.id, "sixtySeconds", "open", new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse result) {
				ArrayList<Position> newOpenPositions = PositionsParser.parseSixtyBinaryOpenPositions(result.getResponseString());
				if (newOpenPositions != null) {
					DataManager.setOpenPositionsToLocalMemory(newOpenPositions);
					updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());
					checkForSixtySecondOpenPositions(DataManager.openPositionsSixtySecList);
				}
			}
		});
	}
	
	/**
	 * Any amount change recomputes the payout and protected amount.
	 */
	@Override
	protected void onInvestmentAmmountChangeCallback() {
		calculateValuesForAssetSixtySecond();
	}
	
	/**
	 * Inflates the regular put/call layout into the bottom container and sends both buttons to
	 * this activity's onClick.
	 */
	@Override
	protected void initiateBottomViewButtons(){//hooking the xml buttons setup configuration to proper views
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottoButtomView = inflater.inflate(R.layout.trade_screen_buttons_regular, null, false);

		bottomButtonContainer.addView(bottoButtomView);
		
		putButton = (LinearLayout) bottoButtomView.findViewById(R.id.putButton);
		putButton.setOnClickListener(this);
		callButton = (LinearLayout) bottoButtomView.findViewById(R.id.callButton);
		callButton.setOnClickListener(this);

		ratingView = (LinearLayout) bottoButtomView.findViewById(R.id.bigRatingBg);
		bigRateView = (TextView) bottoButtomView.findViewById(R.id.bigRatingView);
		putButtonTitle = (TextView) bottoButtomView.findViewById(R.id.putTitleTextView2);
        callButtonTitle = (TextView) bottoButtomView.findViewById(R.id.callTitleTextView2);
	}
	
	/**
	 * After returning from another activity, the swipe listener is attached again, since it is
	 * added only while a user exists.
	 */
	@Override
	protected void onTradeActivityResult(){
		addTouchListenerToTheExpandedViewIfNeeded();
	}

}
