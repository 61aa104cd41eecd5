/*
 * Runs a trade screen for options that expire at set times. A ViewPager holds one page per asset
 * from the shared in-view asset list, and choosing a page reloads that asset's options, small
 * chart and price stream. The asset's options are sorted by end time and filtered by product type
 * into a picker adapter. The closest option becomes the current choice, and its profit and loss
 * percentages drive the payout and protected-amount labels. A one-second timer runs from onResume
 * until onPause; it updates the countdown and the isOptionActionAllowed flag that gates the put
 * and call handlers. Opening a position first checks the session token, then shows a confirmation
 * dialog while the request runs; the dialog receives the server result and can also cancel the new
 * position.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.adapters.BinaryOptionsListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.CustomBackEditText;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.ExpiryData;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.fragments.BinaryOptionFragment;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.CustomToastMessage;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adds to the shared trade screen the put/call buttons, an expiry picker and the option state of
 * the current asset. It relies on inherited views and fields such as myAsset,
 * investmentAmountEditText, currentGameType and isOptionActionAllowed.
 */
public class BinaryOptionTradeActivity extends BaseTradeActivity implements
		View.OnClickListener {

	protected ViewPager tradePager;
	protected TradeViewPagerAdapter myTradeViewPager;

	/**
	 * Created on first use by prepareAvailableOptionDataAndPopulateDialogAdatapter; its list is
	 * backed by optionPickerListAdapter, so rebuilding the adapter also updates the dialog.
	 */
	protected AlertDialog binaryPistionsPickerDialog = null;
	protected BinaryOptionsListAdapter optionPickerListAdapter;
	/**
	 * Drives the expiry countdown; a new Timer replaces the old one on each start, and it is
	 * cancelled in onPause.
	 */
	protected Timer udateTimer;

	/**
	 * Set by calculateValuesByChoosenOption; its id is sent when a position is opened, and a null
	 * value makes put and call do nothing.
	 */
	protected BinaryOption currentlyPickedBinaryOption;
	/**
	 * After a page is prepared this field refers to the asset's own binaryOptionsList, not a copy,
	 * so an expired entry removed by the timer is also gone from the asset.
	 */
	protected ArrayList<BinaryOption> perAssetOptions = new ArrayList<BinaryOption>();
	protected CustomToastMessage customToastMessage;
	/**
	 * Index into perAssetOptions, not into the picker rows, which include separators; it comes
	 * from ExpiryData.optionsArrayIndex and is reset to 0 when the chosen option expires or none
	 * are live.
	 */
	protected int userCurrentOptionIndex = 0;
	protected TextView assetNameView;
	protected TextView profitRiskView;

	/**
	 * One asset ID per pager page, in the order of workingInViewAssetsList, so page i shows
	 * localAssetIDs.get(i).
	 */
	protected ArrayList<Integer> localAssetIDs = new ArrayList<Integer>();
	protected AlertDialogBuilder noOptionDialog;

	protected BinaryOption tempbinaryOption;
	/**
	 * False when the picker found no live option for the current asset; the put, call and picker
	 * buttons then show the noOptionsTitle toast instead.
	 */
	protected boolean isOptionsAvailable = true;

	@Override
	public void onStart() {
		super.onStart();
		// Tracking runs only when the config flag is exactly "1"; onStop uses the same test, so
		// start and stop stay paired.
		if (AppConfigAndVars.configData.useGoogleAnalytics != null
				&& AppConfigAndVars.configData.useGoogleAnalytics.equals("1")) {
			EasyTracker.getInstance().activityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (AppConfigAndVars.configData.useGoogleAnalytics != null
				&& AppConfigAndVars.configData.useGoogleAnalytics.equals("1")) {
			EasyTracker.getInstance().activityStop(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page 0 is already the pager's current item, so the setCurrentItem call in
		// initPagerSwaperView raises no page-selected event and the first page is loaded here
		// instead. Setting -1 keeps later resumes from repeating it.
		if (firstPickedPageIndex == 0) {
			refreshPageSelection(0);
			firstPickedPageIndex = -1;
		}
		// The first resume only clears the flag. Later resumes prepare and restart the stream of
		// the current asset again.
		if (!isActivityFirstCreated) {

			prepareAssetForStream();
			startAssetsStreaming();
		} else {
			isActivityFirstCreated = false;
		}
		// Restarted on every resume to pair with the stop in onPause.
		startExpirationUpdateTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();

		stopExpirationUpdateTimer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The product type sets the title here and later decides which options the picker lists;
		// other types leave the title unchanged here.
		currentGameType = DataManager.currentProductType;
		switch (currentGameType) {
		case AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS:
			actionTitle.setText(LanguageManager
					.getLanguageStringValue("binaryOption"));
			break;
		case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
			actionTitle.setText(LanguageManager
					.getLanguageStringValue("longTerm"));
			break;
		}
		customToastMessage = new CustomToastMessage(this);
		localAssetIDs.clear();
		// Records the page of the asset the screen was opened with; if its ID appears twice the
		// last match wins, and if it is absent firstPickedPageIndex keeps its earlier value.
		for (int i = 0; i < DataManager.workingInViewAssetsList.size(); i++) {
			if (DataManager.workingInViewAssetsList.get(i).id == myAsset.id) {
				firstPickedPageIndex = i;
			}
			localAssetIDs.add(DataManager.workingInViewAssetsList.get(i).id);
		}

		// The keyboard's Done action clamps the amount into the min/max range, hides the keyboard
		// and clears the keyboard flag that onBackPressed checks.
		investmentAmountEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							checkInvestmentAamount();

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									investmentAmountEditText.getWindowToken(),
									0);

							investmentAmountEditText.setKeyBoardShowing(false);
							handled = true;
						}
						return handled;
					}
				});
		// The keyboard's back key does the same clamp and hide as Done, so the amount is bounded
		// however typing ends.
		investmentAmountEditText
				.setOnKeyBoardBackKeyPressed(new CustomBackEditText.BackKeyBoardCallback() {
					@Override
					public void onBackPressed() {
						checkInvestmentAamount();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								investmentAmountEditText.getWindowToken(), 0);

						investmentAmountEditText.setKeyBoardShowing(false);
					}
				});
		// Marks the keyboard as shown, so the next activity back press is swallowed, and places
		// the cursor after the last character.
		investmentAmountEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				investmentAmountEditText.setKeyBoardShowing(true);
				investmentAmountEditText.setSelection(investmentAmountEditText
						.length());
			}
		});
		// Limits are looked up by the customer's currency; if the map is missing, empty or lacks
		// that currency, the inherited maxInvestmentValue stays in force, and the same holds for
		// the minimum below.
		if (AppConfigAndVars.configData.regularPositionMaxAmount != null
				&& !AppConfigAndVars.configData.regularPositionMaxAmount
						.isEmpty()
				&& AppConfigAndVars.configData.regularPositionMaxAmount
						.containsKey(DataManager.getCustomerCurrency())) {
			maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount
					.get(DataManager.getCustomerCurrency());
		}
		if (AppConfigAndVars.configData.regularPositionMinAmount != null
				&& !AppConfigAndVars.configData.regularPositionMinAmount
						.isEmpty()
				&& AppConfigAndVars.configData.regularPositionMinAmount
						.containsKey(DataManager.getCustomerCurrency())) {
			minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount
					.get(DataManager.getCustomerCurrency());
		}
		// The amount starts at the minimum, and the field shows only its integer part.
		userInvestmentAmount = new BigDecimal(minInvestmentValue);

		investmentAmountEditText.setText(String.valueOf(userInvestmentAmount
				.intValue()));
		// The adapter must exist before initPagerSwaperView, because page selection fills it and
		// builds the picker dialog on top of it.
		optionPickerListAdapter = new BinaryOptionsListAdapter(this);
		optionListPickerBt.setOnClickListener(this);
		rightDateViewLayout.setOnClickListener(this);

		// Returning false leaves the touch unconsumed, so the field still handles it and its click
		// listener still fires.
		investmentAmountEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// The pager is set up last because page selection uses the adapter, the limits and the
		// asset IDs prepared above.
		initUpperNotificationLabelAnimation();
		initPagerSwaperView();
	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		super.initiateViewsWithProperTextLanguage();
		setTextToButtons();
		// Regular and pairs products label the time area as expiry time; long-term products put
		// the chosen expiry date in timeTitleView instead.
		if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS
				|| currentGameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS) {
			timeTitleView.setText(LanguageManager
					.getLanguageStringValue("expiryTime"));
		}
	}

	protected void setTextToButtons() {
		putButtonTitle.setText(LanguageManager.getLanguageStringValue("put"));
		callButtonTitle.setText(LanguageManager.getLanguageStringValue("call"));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initPagerSwaperView() {

		myTradeViewPager = new TradeViewPagerAdapter(
				getSupportFragmentManager(), localAssetIDs);

		tradePager = (ViewPager) findViewById(R.id.productsPager);
		// Hardware layers exist only from Honeycomb on; the runtime check matters because
		// @TargetApi only silences the lint warning.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
		// Opens on the asset the screen was launched for; for a non-zero index this raises
		// onPageSelected, which loads that page.
		tradePager.setCurrentItem(firstPickedPageIndex);
	}

	protected void refreshPageSelection(int index) {
		// The stream is removed before assestID and myAsset are replaced; the options, stream and
		// small chart are then set up for the new page.
		hideSmallGraphLoadingDialog();
		removeAssetsFromStreaming();

		optionSpinnertextView.setText("");
		// With no assets nothing is loaded and only the cleared spinner text remains; otherwise
		// index must be a valid position in localAssetIDs.
		if (!localAssetIDs.isEmpty()) {
			assestID = localAssetIDs.get(index);

			myAsset = DataManager.getAsset(assestID);

			prepareAvailableOptionDataAndPopulateDialogAdatapter();
			prepareAssetForStream();
			getAssetGraphHistoryForSmallGraphData(assestID);
			startAssetsStreaming();
			onPageSelectionSwaped();
		}
	}

	/**
	 * Hook called after each page switch; it does nothing here, and subclasses may override it.
	 */
	protected void onPageSelectionSwaped() {

	}

	// Every second: updates the countdown of the picked option and whether positions may still be opened
	private void startExpirationUpdateTimer() {
		// Cancels any earlier timer, so a repeated start never leaves two tasks ticking.
		if (udateTimer != null) {
			udateTimer.cancel();
			udateTimer.purge();
		}
		udateTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread while the UI thread may change the list, which is why
				// the size is checked and the read is guarded.
				if (perAssetOptions != null && !perAssetOptions.isEmpty()
						&& perAssetOptions.size() > userCurrentOptionIndex) {
					final BinaryOption tempbinaryOption;
					try {
						tempbinaryOption = perAssetOptions.get(userCurrentOptionIndex);
					} catch (IndexOutOfBoundsException e) {
						// The UI thread removed the option after the size check; the next tick reads the list again.
						return;
					}
					if (tempbinaryOption != null) {
						long GMTtimeStamp = AppConfigAndVars.getRealGMTtime();
						// Countdown logic applies only when the option ends on the same formatted
						// date as now; options on other dates leave actions allowed.
						if (FormaterManager.dateFormater.format(
								new Date(GMTtimeStamp)).equals(
								FormaterManager.dateFormater.format(new Date(
										tempbinaryOption.endDateTimestamp)))) {
							if (GMTtimeStamp < tempbinaryOption.endDateTimestamp) {

								// The window between noPositionTime and lastPositionTime must be
								// non-empty; otherwise trading is blocked for this option.
								if (tempbinaryOption.noPositionTime < tempbinaryOption.lastPositionTime) {
									// Milliseconds left until the option ends. With F =
									// MINUTE_TO_MILLIS_MULTIPLY_FACTOR, noPositionTime 2 and
									// lastPositionTime 10, a counter of 5F falls in the open
									// window.
									final long counter = tempbinaryOption.endDateTimestamp
											- GMTtimeStamp;
									// The spinner switches from the picked hh:mm to a live
									// countdown only inside the last-position window.
									if (counter <= tempbinaryOption.lastPositionTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR
											&& !isFinishing()) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												optionSpinnertextView
														.setText(FormaterManager
																.getProperHMSfromMillis(counter));
											}
										});
									}
									// Inside the window trading is allowed, and the banner counts
									// down to the no-position point: in the example, counter 5F
									// shows closingIn with 5F - 2F = 3F formatted.
									if (counter >= tempbinaryOption.noPositionTime
											* AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR
											&& counter <= tempbinaryOption.lastPositionTime
													* AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR) {
										if (!isFinishing()) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showTopNotificationMessage();
													notificationExpiryTextView
															.setText(LanguageManager
																	.getLanguageStringValue("closingIn")
																	+ "   "
																	+ FormaterManager
																			.getProperHMSfromMillis(counter
																					- tempbinaryOption.noPositionTime
																					* AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR));
													isOptionActionAllowed = true;
												}
											});
										}
									} else if (counter < tempbinaryOption.noPositionTime
											* AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR) {
										if (!isFinishing()) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showTopNotificationMessage();
													notificationExpiryTextView
															.setText(LanguageManager
																	.getLanguageStringValue("noteOptionClosed"));
													isOptionActionAllowed = false;
												}
											});
										}
									} else {
										// More time is left than lastPositionTime, so trading is
										// allowed and the banner is left as it was.
										isOptionActionAllowed = true;
									}
								} else {
									isOptionActionAllowed = false;
								}

							} else {
								// The option has ended. Trading is blocked right away on the timer
								// thread; then the UI thread drops the entry and rebuilds the
								// picker, which picks the closest option still live.
								isOptionActionAllowed = false;
								if (!isFinishing()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Checked again because the list may change between
											// the tick and this runnable.
											if (!perAssetOptions.isEmpty()
													&& perAssetOptions.size() > userCurrentOptionIndex) {
												perAssetOptions
														.remove(userCurrentOptionIndex);
											}
											userCurrentOptionIndex = 0;
											prepareAvailableOptionDataAndPopulateDialogAdatapter();
										}
									});
								}
							}
						} else {
							// The option ends on another date, so no countdown applies and trading
							// stays allowed.
							isOptionActionAllowed = true;
						}
					}
				}
			}
		};
		// The first tick comes after 100 ms, then one every 1000 ms.
		udateTimer.schedule(timerTask, 100, 1000);
	}

	/**
	 * Cancel stops future ticks and purge drops the cancelled task; a later start creates a fresh
	 * Timer.
	 */
	private void stopExpirationUpdateTimer() {
		if (udateTimer != null) {
			udateTimer.cancel();
			udateTimer.purge();
		}
	}

	protected void createBinaryOptionPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager
				.getLanguageStringValue("optionSaleEnd"));
		// No listener is passed here. The click listener goes straight on the list view, so
		// separator rows are ignored and the dialog closes only after a real choice.
		builder.setAdapter(optionPickerListAdapter, null);
		binaryPistionsPickerDialog = builder.create();
		binaryPistionsPickerDialog.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int index, long arg3) {
						if (!optionPickerListAdapter.isSeparator(index)) {
							ExpiryData expiryData = optionPickerListAdapter
									.getItem(index);
							// Maps the chosen row back to its position in perAssetOptions, which
							// the timer and the payout calculation both read.
							userCurrentOptionIndex = expiryData.optionsArrayIndex;
							optionSpinnertextView
									.setText(expiryData.expiryTime);
							if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
								timeTitleView.setText(expiryData.expiryDate);
							}
							calculateValuesByChoosenOption();
							hideTopNotificationMessage();
							// Long-term options show date and time in the confirmation dialog;
							// other products show the time only.
							if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
								optionExpiryTime = expiryData.expiryDate + " "
										+ expiryData.expiryTime;
							} else {
								optionExpiryTime = expiryData.expiryTime;
							}
							binaryPistionsPickerDialog.dismiss();
						}

					}
				});
	}

	protected void prepareAvailableOptionDataAndPopulateDialogAdatapter() {
		if (binaryPistionsPickerDialog == null) {
			createBinaryOptionPickerDialog();
		}
		// Rebuilds the picker from scratch for the current asset on every call, including each
		// time the picker button is pressed.
		optionPickerListAdapter.clearAllItems();
		perAssetOptions = myAsset.binaryOptionsList;
		// Sorting happens once per asset, in ascending end time; the flag on the asset keeps later
		// calls from sorting its shared list again.
		if (!myAsset.isBinaryOptionSorted) {
			Collections.sort(perAssetOptions, new Comparator<BinaryOption>() {
				@Override
				public int compare(BinaryOption o1, BinaryOption o2) {

					return o1.endDateTimestamp.longValue() > o2.endDateTimestamp.longValue() ? 1
							: (o1.endDateTimestamp.longValue() == o2.endDateTimestamp.longValue() ? 0
									: -1);
				}
			});
			myAsset.isBinaryOptionSorted = true;
		}
		ExpiryData expiryData;
		if (!perAssetOptions.isEmpty()) {
			// The index counts every option, filtered or not, so optionsArrayIndex stays a valid
			// position in perAssetOptions.
			int index = 0;
			for (BinaryOption binaryOption : perAssetOptions) {

				// Only live options are listed: start at or before now and end after now. An
				// option whose end equals now is already excluded.
				if (binaryOption.endDateTimestamp > AppConfigAndVars
						.getRealGMTtime()
						&& AppConfigAndVars.getRealGMTtime() >= binaryOption.startDateTimestamp) {
					expiryData = new ExpiryData();
					expiryData.expiryTime = FormaterManager.hmFormater
							.format(new Date(binaryOption.endDateTimestamp));
					expiryData.expiryDate = FormaterManager.dateFormater
							.format(new Date(binaryOption.endDateTimestamp));
					Calendar phoneUTCcalendar = Calendar
							.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);

					Calendar endUTCcalendar = Calendar
							.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
					endUTCcalendar.setTimeInMillis(binaryOption.endDateTimestamp);
					// The date label becomes the localized today text when the end falls on the
					// same UTC day of year as the device clock.
					if (phoneUTCcalendar.get(Calendar.DAY_OF_YEAR) == endUTCcalendar
							.get(Calendar.DAY_OF_YEAR)) {
						expiryData.expiryDate = LanguageManager
								.getLanguageStringValue("today");
					}
					// Regular products list only options ending today, long-term only those ending
					// on another day, and any other type lists all live options. For example, at
					// 10:30 with ends at 10:00, 11:00 today and 09:00 tomorrow, a regular product
					// lists only the 11:00 option, at index 1.
					switch (currentGameType) {
					case AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS:
						if (phoneUTCcalendar.get(Calendar.DAY_OF_YEAR) == endUTCcalendar
								.get(Calendar.DAY_OF_YEAR)) {
							addOptionRowDataToAdapteViewList(expiryData, index);
						}
						break;
					case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
						if (phoneUTCcalendar.get(Calendar.DAY_OF_YEAR) != endUTCcalendar
								.get(Calendar.DAY_OF_YEAR)) {
							addOptionRowDataToAdapteViewList(expiryData, index);
						}
						break;
					default:
						addOptionRowDataToAdapteViewList(expiryData, index);
						break;
					}
				}
				index++;
			}
		}

		// A null result is taken to mean no live option, which switches the screen into its
		// no-options state below.
		expiryData = optionPickerListAdapter.getTheClosetOption();

		if (expiryData != null) {
			userCurrentOptionIndex = expiryData.optionsArrayIndex;
			optionSpinnertextView.setText(expiryData.expiryTime);
			if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
				timeTitleView.setText(expiryData.expiryDate);
			}
			hideTopNotificationMessage();
			if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
				optionExpiryTime = expiryData.expiryDate + " "
						+ expiryData.expiryTime;
			} else {
				optionExpiryTime = expiryData.expiryTime;
			}
			isOptionsAvailable = true;
			calculateValuesByChoosenOption();
		} else {
			// The banner states there are no options and the flag blocks trading; the index is
			// reset so the timer reads the first entry of any list that comes later.
			showTopNotificationMessage();
			notificationExpiryTextView.setText(LanguageManager
					.getLanguageStringValue("noOptionsTitle"));
			optionSpinnertextView.setText("");
			isOptionsAvailable = false;
			userCurrentOptionIndex = 0;
		}
	}

	/**
	 * When the date differs from the previous row, a separator for that date is added first, so
	 * the picker groups rows under date headers; both branches store the same options index.
	 */
	private void addOptionRowDataToAdapteViewList(ExpiryData expiryData,
			int index) {
		if (optionPickerListAdapter.islastItemIsSameDate(expiryData.expiryDate)) {
			expiryData.optionsArrayIndex = index;
			optionPickerListAdapter.addItem(expiryData);
		} else {
			expiryData.optionsArrayIndex = index;
			optionPickerListAdapter.addSeparatorItem(expiryData);
			optionPickerListAdapter.addItem(expiryData);
		}
	}

	/**
	 * Refreshes the profit label on the visible page and the payout and protected-amount labels,
	 * using the current option and the amount in the text field.
	 */
	protected void calculateValuesByChoosenOption() {
		if (perAssetOptions != null && !perAssetOptions.isEmpty()) {
			currentlyPickedBinaryOption = perAssetOptions
					.get(userCurrentOptionIndex);

			if (currentlyPickedBinaryOption != null) {
				// instantiateItem hands back the fragment for the current page; only a visible one
				// gets the profit text.
				BinaryOptionFragment fragment = (BinaryOptionFragment) myTradeViewPager
						.instantiateItem(tradePager, tradePager.getCurrentItem());
				if (fragment != null && fragment.isVisible()) {
					fragment.updateProfitRisk(new StringBuilder().append(
							currentlyPickedBinaryOption.profit).append("%")
							.toString());
				}

				// set pay Out value
				String str = investmentAmountEditText.getEditableText()
						.toString().replaceAll("[^\\d.]", "");
				if (str.length() > 1 && str.startsWith(".")) {
					str = str.substring(1, str.length());
				}
				if (str.equals("")) {
					userInvestmentAmount = new BigDecimal(0);
				} else {
					userInvestmentAmount = new BigDecimal(str);
				}

				// Payout is the stake plus the profit share: profit 80 and stake 100 give 80 * 100
				// / 100 + 100 = 180. Dividing by 100 always gives an exact decimal, so the
				// one-argument divide cannot throw here.
				BigDecimal payOut = new BigDecimal(
						currentlyPickedBinaryOption.profit);

				payOut = payOut.multiply(userInvestmentAmount);
				payOut = payOut.divide(new BigDecimal(100));
				payOut = payOut.add(userInvestmentAmount);

				payOutValue = FormaterManager.moneyFormater.format(payOut
						.floatValue());
				bottomTitle2.setText(new StringBuilder().append(
						DataManager.getCustomerCurrencySign()).append(
						payOutValue).toString());

				// The protected amount is the share of the stake not lost: loss 90 and stake 100
				// give (100 - 90) * 100 / 100 = 10.
				BigDecimal protectedAmount = new BigDecimal(100);
				protectedAmount = protectedAmount.subtract(new BigDecimal(
						currentlyPickedBinaryOption.loss));
				protectedAmount = protectedAmount.multiply(userInvestmentAmount);
				protectedAmount = protectedAmount.divide(new BigDecimal(100));

				bottomTitle4.setText(new StringBuilder()
						.append(DataManager.getCustomerCurrencySign())
						.append(FormaterManager.moneyFormater
								.format(protectedAmount.floatValue())).toString());
			}
		}
	}

	@Override
	protected void setLocalPut() {
		super.setLocalPut();
		if (isOptionsAvailable) {
			if (isOptionActionAllowed) {
				if (currentlyPickedBinaryOption != null) {
					// The put is placed only after the token check confirms the session; an
					// expired token leads to the login screen instead.
					AccountAPIManager.checkIfTokenExpired(this,
							new UtilityFunctions.ExecutionCallback() {
								@Override
								public void onExecute(boolean isValid) {
									if (isValid) {
										setBinaryOptionPosition(true);
									} else {
										exitToLoginScreen();
									}
								}
							});
				}
			} else {
				customToastMessage.showToastWithText(LanguageManager
						.getLanguageStringValue("optionIsClosedMessage"));
			}
		} else {
			customToastMessage.showToastWithText(LanguageManager
					.getLanguageStringValue("noOptionsTitle"));
		}
	}

	@Override
	protected void setLocalCall() {
		super.setLocalCall();
		if (isOptionsAvailable) {
			if (isOptionActionAllowed) {
				if (currentlyPickedBinaryOption != null) {

					AccountAPIManager.checkIfTokenExpired(this,
							new UtilityFunctions.ExecutionCallback() {
								@Override
								public void onExecute(boolean isValid) {
									if (isValid) {
										setBinaryOptionPosition(false);
									} else {
										exitToLoginScreen();
									}
								}
							});
				}
			} else {
				customToastMessage.showToastWithText(LanguageManager
						.getLanguageStringValue("optionIsClosedMessage"));
			}
		} else {
			customToastMessage.showToastWithText(LanguageManager
					.getLanguageStringValue("noOptionsTitle"));
		}
	}

	/**
	 * Shows the confirmation dialog in its initial state, then sends the request with the option
	 * id, the direction and the integer part of the amount. The response callback fills in the
	 * dialog.
	 */
	private void setBinaryOptionPosition(final boolean isPut) {
		tradeDialog = new ConfirmationPositionDialog(this, myAsset,
				payOutValue, userInvestmentAmount.intValue(), optionExpiryTime,
				isPut, currentRateValue, new ConfirmationPositionDialog.TradeDialogCallbacks() {

					@Override
					public void onCancelButton(String positionId) {
						// The cancel button is wired to cancelPosition using the position id the
						// dialog received on success.
						tradeDialog.showOptionProcessingView();
						cancelPosition(positionId);
					}

					@Override
					public void onApproveButton() {
						tradeDialog.dismiss();
					}
				});
		tradeDialog.setRegualrPositionInitialView();
		tradeDialog.show();

		String positionType;
		if (isPut) {
			positionType = "put";
		} else {
			positionType = "call";
		}
		this.positionsAPIManager.openBinaryOptionPosition(
				String.valueOf(currentlyPickedBinaryOption.id), positionType,
				String.valueOf(userInvestmentAmount.intValue()),
				new GeneralRestClient.DoneCallback() {

					@Override
					public void onDone(RestResponse result) {
						if (result.isValidResponse()) {
							if (result.getResponseString() != null) {
								StatusObj statusObj = BaseParser
										.parseStatus(result.getResponseString());
								if (statusObj.isConnectionSuccessful) {
									if (statusObj.isOperationStatusOK) {
										Position position = PositionsParser
												.parseOpenPositionResponse(result
														.getResponseString());
										boolean allowCancelation = true;
										// Config names the products whose positions may not be
										// cancelled. Because && binds tighter than ||, each name
										// is tested only against its own product type.
										if (AppConfigAndVars.configData.disableCancelInProducts != null
												&& (AppConfigAndVars.configData.disableCancelInProducts
														.contains("binaryOption")
														&& currentGameType == AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS
														|| AppConfigAndVars.configData.disableCancelInProducts
																.contains("longTerm")
														&& currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM || AppConfigAndVars.configData.disableCancelInProducts
														.contains("pairs")
														&& currentGameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS)) {
											allowCancelation = false;
										}

										// A position flagged as abuse-cancel also loses the cancel
										// option, even when config allows it.
										if (allowCancelation
												&& position != null
												&& position.isAbuseCancel != null
												&& position.isAbuseCancel
														.equals("yes")) {
											allowCancelation = false;
										}

										tradeDialog.showOptionSetResultView(
												true, null, allowCancelation);

										// Without a parsed position the dialog still shows
										// success, but nothing is stored locally and the dialog
										// gets no id, so a later cancel gets a null id.
										if (position != null) {
											if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS) {
												DataManager
														.addOpenRegularPositionToLocalMemory(position);
											} else if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
												DataManager
														.addOpenLongTermPositionToLocalMemory(position);
											} else if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS) {
												DataManager
														.addOpenPairsPositionToLocalMemory(position);
											}
											tradeDialog
													.setPositionSetRate(position.rate);
											tradeDialog
													.setAddedPositionID(position.id);
											updateLocalGameOpenPisitionCounter();
										}
									} else {
										final String key = BaseParser
												.parseApiErrorMessage(result
														.getResponseString());
										// A parametersMissing error closes the dialog and returns
										// to login; any other key is shown as a localized error,
										// with the dialog's third flag left true.
										if (key.equals("parametersMissing")) {
											if (tradeDialog != null) {
												tradeDialog.dismiss();
											}
											returnToLogin();
										} else {

											tradeDialog
													.showOptionSetResultView(
															false,
															LanguageManager
																	.getErrorStringValue(key),
															true);
										}
									}
								} else {
									// The connection itself failed; the same parametersMissing
									// check applies, and otherwise a generic retry message is
									// shown.
									if (BaseParser.parseApiErrorMessage(
											result.getResponseString()).equals(
											"parametersMissing")) {
										if (tradeDialog != null) {
											tradeDialog.dismiss();
										}
										returnToLogin();
									} else {

										tradeDialog
												.showOptionSetResultView(
														false,
														LanguageManager
																.getLanguageStringValue("errorOperationFailedTryAgain"),
														true);
									}
								}
							} else {
								tradeDialog
										.showOptionSetResultView(
												false,
												LanguageManager
														.getLanguageStringValue("errorOperationFailedTryAgain"),
												true);
							}
							// The balance is refreshed after every valid response, whether the
							// position opened or not.
							updateUserBalance();
						} else {
							// An invalid response closes the dialog and shows the shared server
							// error notice instead.
							tradeDialog.dismiss();
							showServerErrorNotification(BinaryOptionTradeActivity.this);
						}

					}
				});
	}

	@Override
	protected void cancelPosition(String positionId) {
		// A null id sends no request, and the dialog shows its cancellation error with no text.
		if (positionId != null) {

			positionsAPIManager.cancelBinaryOrSixtySecPosition(
					DataManager.currentCustomer.id, positionId,
					new GeneralRestClient.DoneCallback() {

						@Override
						public void onDone(RestResponse result) {
							boolean ok = false;
							if (result.isValidResponse()
									&& result.getResponseString() != null) {
								final StatusObj statusObj = BaseParser
										.parseStatus(result.getResponseString());
								if (statusObj.isConnectionSuccessful
										&& statusObj.isOperationStatusOK) {
									ok = true;
									// The removed position is found by the id the dialog stored
									// when it opened, not by the positionId argument.
									DataManager
											.removeOpenPositionByID(tradeDialog
													.getAddedPosotionID());
									updateLocalGameOpenPisitionCounter();
									tradeDialog.dismiss();
									updateUserBalance();
								}
							}
							// Any outcome other than a confirmed success, including an invalid
							// response, shows the failedCancelingPosition message in the dialog.
							if (ok == false) {
								tradeDialog
										.showCancelationErrorView(LanguageManager
												.getLanguageStringValue("failedCancelingPosition"));
							}
						}
					});
		} else {
			tradeDialog.showCancelationErrorView(null);
		}
	}

	@Override
	public void onClick(View btn) {
		if (btn == putButton) {
			// A put tap is ignored while the call button is held, and the reverse, so holding both
			// opens only one trade.
			if (callButton.isPressed() == false) {
				SoundManager.playCallPutSound();
				setGlobalPut();
			}
		} else if (btn == callButton) {
			if (putButton.isPressed() == false) {
				SoundManager.playCallPutSound();
				setGlobalCall();
			}
		} else if (btn == optionListPickerBt || btn == rightDateViewLayout) {
			if (isOptionsAvailable) {
				// The list is rebuilt before each display, so options that expired since the last
				// rebuild drop out.
				prepareAvailableOptionDataAndPopulateDialogAdatapter();
				binaryPistionsPickerDialog.show();
			} else {
				customToastMessage.showToastWithText(LanguageManager
						.getLanguageStringValue("noOptionsTitle"));
			}
		}
	}

	@Override
	protected void plusButtonAction() {
		super.plusButtonAction();
		// Steps up by 1 only while below the maximum: with a maximum of 500 and an amount of 500,
		// nothing changes.
		if (userInvestmentAmount.intValue() < maxInvestmentValue) {
			userInvestmentAmount = userInvestmentAmount.add(new BigDecimal(1));
			String nStr = FormaterManager.noDotFormater
					.format(userInvestmentAmount.intValue());

			investmentAmountEditText.setText(nStr);
			calculateValuesByChoosenOption();
		}
	}

	@Override
	protected void minusButtonAction() {
		super.minusButtonAction();
		// Steps down by 1 only while above the minimum, then writes the plain number without a
		// currency sign and recomputes the payout.
		if (userInvestmentAmount.intValue() > minInvestmentValue) {
			userInvestmentAmount = userInvestmentAmount
					.subtract(new BigDecimal(1));

			String nStr = FormaterManager.noDotFormater
					.format(userInvestmentAmount.intValue());

			investmentAmountEditText.setText(nStr);
			calculateValuesByChoosenOption();
		}
	}

	@Override
	protected void onInvestmentAmmountChangeCallback() {
		// While typing, only the maximum is enforced; the minimum is applied when typing ends,
		// through checkInvestmentAamount.
		if (userInvestmentAmount.intValue() > maxInvestmentValue) {
			userInvestmentAmount = new BigDecimal(maxInvestmentValue);
			investmentAmountEditText.setText(new StringBuilder().append(
					DataManager.getCustomerCurrencySign()).append(
					String.valueOf(userInvestmentAmount.intValue())).toString());
		}
		calculateValuesByChoosenOption();
	}

	private void checkInvestmentAamount() {
		// Pulls the amount into the allowed range and writes it back with the currency sign, which
		// calculateValuesByChoosenOption later strips.
		if (userInvestmentAmount.intValue() < minInvestmentValue) {
			userInvestmentAmount = new BigDecimal(minInvestmentValue);

			investmentAmountEditText.setText(new StringBuilder().append(
					DataManager.getCustomerCurrencySign()).append(
					String.valueOf(userInvestmentAmount.intValue())).toString());
		}

		if (userInvestmentAmount.intValue() > maxInvestmentValue) {
			userInvestmentAmount = new BigDecimal(maxInvestmentValue);
			investmentAmountEditText.setText(new StringBuilder().append(
					DataManager.getCustomerCurrencySign()).append(
					String.valueOf(userInvestmentAmount.intValue())).toString());
		}
	}

	@Override
	protected void loadUserOpenPositions() {

		// Fetches the open positions of the regular kind; parsing runs on a new thread, and the
		// counter is updated back on the UI thread.
		positionsAPIManager.getPositions(DataManager.currentCustomer.id,
				"regular", "open", new GeneralRestClient.DoneCallback() {

					@Override
					public void onDone(final RestResponse result) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								ArrayList<Position> newOpenPositions = PositionsParser
										.parseSixtyBinaryOpenPositions(result
												.getResponseString());
								// A null parse result leaves the stored positions and the counter
								// unchanged.
								if (newOpenPositions != null) {
									DataManager
											.setOpenPositionsToLocalMemory(newOpenPositions);
									if (!isFinishing()) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												updateLocalGameOpenPisitionCounter();
											}
										});
									}
								}
							}
						};
						new Thread(runnable).start();
					}
				});

	}

	@Override
	protected void initiateBottomViewButtons() {
		// Inflates the regular put/call layout into the bottom container and binds the inherited
		// button fields; this activity handles both buttons' clicks.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View buttonsView = inflater.inflate(
				R.layout.trade_screen_buttons_regular, null, false);
		bottomButtonContainer.addView(buttonsView);
		putButton = (LinearLayout) buttonsView.findViewById(R.id.putButton);
		putButton.setOnClickListener(this);
		callButton = (LinearLayout) buttonsView.findViewById(R.id.callButton);
		callButton.setOnClickListener(this);
		ratingView = (LinearLayout) buttonsView.findViewById(R.id.bigRatingBg);
		bigRateView = (TextView) buttonsView.findViewById(R.id.bigRatingView);
		putButtonTitle = (TextView) buttonsView
				.findViewById(R.id.putTitleTextView2);
		callButtonTitle = (TextView) buttonsView
				.findViewById(R.id.callTitleTextView2);
	}

	protected void updateLocalGameOpenPisitionCounter() {
		// Only the regular and long-term lists feed the counter; any other product type leaves it
		// unchanged here.
		switch (currentGameType) {
		case AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS:
			updateOpenPositionCounter(DataManager.openPositionsRegularBinaryList
					.size());
			break;
		case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
			updateOpenPositionCounter(DataManager.openPositionsLongTermList
					.size());
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the keyboard flag is set the back press is swallowed; the keyboard's own back key
		// clears the flag through the callback set in onCreate.
		if (investmentAmountEditText.isKeyBoardShowing() == false) {
			super.onBackPressed();
		}
	}

	/**
	 * Makes one fragment per asset ID, passing the product type held by the activity when the page
	 * is created.
	 */
	class TradeViewPagerAdapter extends BaseTradeActivity.MyFragmentStatePagerAdapter {

		public TradeViewPagerAdapter(FragmentManager fm,
				ArrayList<Integer> values) {
			super(fm, values);
		}

		@Override
		public Fragment createFragment(final int position) {
			return BinaryOptionFragment.newInstance(
					values.get(position), currentGameType);
		}
	}
}
