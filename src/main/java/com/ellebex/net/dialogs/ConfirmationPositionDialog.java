/*
 * Confirms a put or call position. It shows the asset, payout, investment, expiry and rate, then
 * switches between views the caller drives: processing, result, and cancellation error. A
 * successful result may start a per-second countdown that offers Approve and Cancel until it runs
 * out, after which only OK remains. The rate text follows live updates until setPositionSetRate
 * fixes it. Approve and Cancel are only reported through TradeDialogCallbacks, and only OK
 * dismisses the dialog. setRegualrPositionInitialView is meant to run before
 * showOptionSetResultView, because it records the start time that the cancel rule measures
 * against.
 */
package com.ellebex.net.dialogs;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmationPositionDialog extends MyAbstractDialog implements View.OnClickListener {
	/***************** Ui referances **********************/
	private Button approveBt;
	private Button cancelBt;
	private Button okBt;

	private TextView actionTitle;
	private AutofitTextView payoutTitleView;
	private AutofitTextView mPayout;
	private AutofitTextView mInvestment;
	private AutofitTextView mExpiryTime;
	private AutofitTextView assetName;
	private AutofitTextView assetRate;

	private ImageView iconView;
	private ImageView messageImage;
	private ImageView clockIconView;

	private TextView counter;
	private CustomProgressBar loadingBar;
	private TextView message;
	private LinearLayout messageConatiner;
	private LinearLayout buttonContainer;
	private LinearLayout timerContainer;
	private LinearLayout bottomInfoRow;
	/************************************************/
	private int count = 0;
	private Timer counterTimer;
	/**
	 * Cleared by Approve, Cancel or expiry. If a tick already queued arrives after the user has
	 * acted, it can no longer swap the buttons for OK.
	 */
	private boolean allowTimerTaskExecute = true;
	private Asset thisAsset;
	private TradeDialogCallbacks tradeCallback;
	/**
	 * Stays null until setAddedPositionID is called and is handed to onCancelButton as it is, null
	 * included.
	 */
	private String addedPositionID = null;
	private boolean isPosActionPut;

	/**
	 * Set only by setRegualrPositionInitialView. If that is never called it stays 0, so the
	 * elapsed time in showOptionSetResultView equals the current epoch millis and cancel is
	 * refused whenever that offset is nonzero.
	 */
	private long startRequestTimeStamp = 0;

	/**
	 * Cleared by setPositionSetRate so that later live rate updates no longer overwrite the fixed
	 * rate.
	 */
	private boolean allowRealTimeRateUpdate = true;

	private UtilityFunctions.GeneralHandler notificationHandler;

	public ConfirmationPositionDialog(Context context, Asset asset, String payout, float investment,
			String expiryTime, boolean isPut, String currentRate, TradeDialogCallbacks callBack) {
		super(context);
		this.setDimAmmount(0.5f);
		// Back and outside touches cannot close the dialog. The user leaves only through its
		// buttons.
		this.setCancelable(false);

		setContentView(R.layout.confirmation_dialog_layout);
		tradeCallback = callBack;

		// This must run first because it sets thisAsset and isPosActionPut, which
		// setPositionSetRate reads for digits and color.
		initiateDialogView(asset, payout, investment, expiryTime, isPut);
		if (currentRate != null) {
			setPositionSetRate(currentRate);
		}
	}

	private void initiateDialogView(Asset asset, String payout, float investment, String expiryTime, boolean isPut) {

		allowRealTimeRateUpdate = true;

		thisAsset = asset;

		actionTitle = (TextView) this.findViewById(R.id.actionTitle1);
		payoutTitleView = (AutofitTextView) this.findViewById(R.id.titleTextView4);
		mPayout = (AutofitTextView) this.findViewById(R.id.titleValueView4);
		mInvestment = (AutofitTextView) this.findViewById(R.id.titleValueView2);
		mExpiryTime = (AutofitTextView) this.findViewById(R.id.titleValueView1);
		assetName = (AutofitTextView) this.findViewById(R.id.titleValueView3);
		assetRate = (AutofitTextView) this.findViewById(R.id.titleValueView5);

		iconView = (ImageView) this.findViewById(R.id.optionIconView1);
		clockIconView = (ImageView) this.findViewById(R.id.rowIcon1);

		loadingBar = (CustomProgressBar) this.findViewById(R.id.customProgressBar3);

		counter = (TextView) this.findViewById(R.id.counterView1);

		messageConatiner = (LinearLayout) this.findViewById(R.id.messageContainer1);
		message = (TextView) this.findViewById(R.id.messageView1);
		messageImage = (ImageView) this.findViewById(R.id.messageIconView1);

		buttonContainer = (LinearLayout) this.findViewById(R.id.btContainer1);
		timerContainer = (LinearLayout) this.findViewById(R.id.countDownTimerContainer);

		bottomInfoRow = (LinearLayout) this.findViewById(R.id.bottomInfoRow1);
		bottomInfoRow.setVisibility(View.VISIBLE);

		approveBt = (Button) this.findViewById(R.id.approveButton1);
		approveBt.setOnClickListener(this);
		approveBt.setText(LanguageManager.getLanguageStringValue("approve"));

		cancelBt = (Button) this.findViewById(R.id.cancelButton1);
		cancelBt.setOnClickListener(this);
		cancelBt.setText(LanguageManager.getLanguageStringValue("cancel"));

		okBt = (Button) this.findViewById(R.id.okButton1);
		okBt.setOnClickListener(this);
		okBt.setText(LanguageManager.getLanguageStringValue("ok"));

		AutofitTextView expiryTitle = (AutofitTextView) this.findViewById(R.id.titleTextView1);
		expiryTitle.setText(LanguageManager.getLanguageStringValue("current") + " "
				+ LanguageManager.getLanguageStringValue("expiry"));

		AutofitTextView investmentTitle = (AutofitTextView) this.findViewById(R.id.titleTextView2);
		investmentTitle.setText(LanguageManager.getLanguageStringValue("current") + " "
				+ LanguageManager.getLanguageStringValue("investment"));

		AutofitTextView assetTitle = (AutofitTextView) this.findViewById(R.id.titleTextView3);
		assetTitle.setText(LanguageManager.getLanguageStringValue("asset"));

		payoutTitleView.setText(LanguageManager.getLanguageStringValue("payout"));

		AutofitTextView rateTitle = (AutofitTextView) this.findViewById(R.id.titleTextView5);
		rateTitle.setText(LanguageManager.getLanguageStringValue("rate"));

		actionTitle.setText(LanguageManager.getLanguageStringValue("confirmation"));

		// Prefix the payout with the customer's currency sign if it lacks one
		if (payout != null && !payout.contains(DataManager.getCustomerCurrencySign()))
			payout = DataManager.getCustomerCurrencySign() + payout;
		mPayout.setText(payout);
		mExpiryTime.setText(expiryTime);
		mInvestment.setText(DataManager.getCustomerCurrencySign()
				+ FormaterManager.noDotFormater.format(investment));
		assetName.setText(thisAsset.name);

		isPosActionPut = isPut;
		// The direction is kept because setPositionSetRate later picks the rate color from it.
		if (isPut) {
			iconView.setImageResource(R.drawable.put_small_icon);
		} else {
			iconView.setImageResource(R.drawable.call_small_icon);
		}
	}

	/**
	 * Stamps the request start time, then shows the spinner with all buttons hidden while the
	 * position is being placed.
	 */
	public void setRegualrPositionInitialView() {

		Calendar calendar = Calendar.getInstance();
		startRequestTimeStamp = calendar.getTimeInMillis();

		messageImage.setVisibility(View.GONE);
		message.setText(LanguageManager.getLanguageStringValue("processing"));
		loadingBar.setVisibility(View.VISIBLE);
		loadingBar.startLoadingAnimation();
		messageConatiner.setVisibility(View.VISIBLE);

		buttonContainer.setVisibility(View.INVISIBLE);
		timerContainer.setVisibility(View.INVISIBLE);
		okBt.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows Approve and Cancel straight away with the "doubleup" label in the counter slot. No
	 * timer is started here, so these buttons stay until one is pressed.
	 */
	public void setDoubleUpInitialView() {
		messageImage.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		counter.setText(LanguageManager.getLanguageStringValue("doubleup"));
		messageConatiner.setVisibility(View.GONE);

		buttonContainer.setVisibility(View.VISIBLE);
		timerContainer.setVisibility(View.VISIBLE);
		okBt.setVisibility(View.INVISIBLE);

		clockIconView.setVisibility(View.GONE);
		bottomInfoRow.setVisibility(View.GONE);
	}

	private void initTimerNotificationHandler() {
		// Each tick lowers the countdown; once it runs out only the OK button is left
		notificationHandler = new UtilityFunctions.GeneralHandler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Example with offset 5: count runs from -1 up to 4 and the counter shows 5, 4, 3,
				// 2, 1. On the next tick 4 >= 4, so the timer stops and, unless the user already
				// acted, the buttons give way to OK.
				if (count >= AppConfigAndVars.configData.confirmationDilogTimerCountDownOffset - 1) {
					if (counterTimer != null) {
						counterTimer.cancel();
						counterTimer.purge();
					}
					if (allowTimerTaskExecute) {
						buttonContainer.setVisibility(View.INVISIBLE);
						timerContainer.setVisibility(View.INVISIBLE);
						okBt.setVisibility(View.VISIBLE);
					}
					allowTimerTaskExecute = false;
				} else {
					count++;
					counter.setText("00:00:0"
							+ String
									.valueOf(AppConfigAndVars.configData.confirmationDilogTimerCountDownOffset
											- count));
				}
			}
		};

		// The full value is shown at once because the first tick arrives only after 150 ms.
		counter.setText("00:00:0"
				+ String.valueOf(AppConfigAndVars.configData.confirmationDilogTimerCountDownOffset));
		startCountdown();
	}

	@Override
	public void onClick(View button) {
		// Approve stops the countdown and reports, but leaves the dialog open so the caller can
		// switch it to another view.
		if (button == approveBt) {

			if (counterTimer != null) {
				counterTimer.cancel();
				counterTimer.purge();
			}
			allowTimerTaskExecute = false;
			if (tradeCallback != null) {
				tradeCallback.onApproveButton();
			}
		} else if (button == cancelBt) {

			// Cancel passes along whatever position id was recorded, which may still be null.
			allowTimerTaskExecute = false;
			if (counterTimer != null) {
				counterTimer.cancel();
				counterTimer.purge();
			}
			if (tradeCallback != null) {
				tradeCallback.onCancelButton(addedPositionID);
			}

		} else if (button == okBt) {

			dismiss();
		}
	}

	/**
	 * The Timer thread only posts an empty message. All view changes happen in the handler's
	 * dispatchMessage. Ticks come 150 ms after the start and then every 1000 ms.
	 */
	private void startCountdown() {

		count = -1;
		allowTimerTaskExecute = true;

		counterTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				notificationHandler.sendEmptyMessage(0);
			}
		};
		// The task sends through notificationHandler, so initTimerNotificationHandler must create
		// the handler before this runs, as it does.
		counterTimer.schedule(timerTask, 150, 1000);
	}

	public void showOptionSetResultView(boolean isSucces, String statusMsg,
			boolean allowCountDownCancelation) {

		actionTitle.setText(LanguageManager.getLanguageStringValue("confirmation"));
		payoutTitleView.setText(LanguageManager.getLanguageStringValue("payout"));

		if (isSucces) {
			
			boolean allowCancelation = true;
			// An offset of 0 turns the elapsed-time rule off, so cancelling is then governed only
			// by the caller's flag.
			if(AppConfigAndVars.configData.confirmationDialogDisableCancelLongerThanOffset != 0){
				
				Calendar calendar = Calendar.getInstance();
				long endRequestTimeStamp = calendar.getTimeInMillis(); 
				// The offset is in seconds. With an offset of 3, a result 3500 ms after the start
				// exceeds 3000, so Cancel is not offered and only OK is shown.
				if(endRequestTimeStamp - startRequestTimeStamp >  (AppConfigAndVars.configData.confirmationDialogDisableCancelLongerThanOffset * 1000) ){
					allowCancelation = false;
				}
			}

			// The countdown and the Approve/Cancel buttons appear only when both the caller's flag
			// and the timing rule allow cancelling.
			if (allowCountDownCancelation && allowCancelation) {
				initTimerNotificationHandler();

				buttonContainer.setVisibility(View.VISIBLE);
				timerContainer.setVisibility(View.VISIBLE);
				okBt.setVisibility(View.INVISIBLE);
			} else {
				buttonContainer.setVisibility(View.INVISIBLE);
				timerContainer.setVisibility(View.INVISIBLE);
				okBt.setVisibility(View.VISIBLE);
			}

			// On success statusMsg is ignored and a fixed success text is shown instead.
			showApropriateNotificationMessage(statusMsg, isSucces);
		} else {

			buttonContainer.setVisibility(View.INVISIBLE);
			timerContainer.setVisibility(View.INVISIBLE);
			okBt.setVisibility(View.VISIBLE);
			showApropriateNotificationMessage(statusMsg, false);
		}

		messageImage.setVisibility(View.VISIBLE);
		messageConatiner.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();

	}

	/**
	 * Shows the same view as setRegualrPositionInitialView but does not reset the request start
	 * time.
	 */
	public void showOptionProcessingView() {

		messageImage.setVisibility(View.GONE);
		message.setText(LanguageManager.getLanguageStringValue("processing"));
		loadingBar.setVisibility(View.VISIBLE);
		loadingBar.startLoadingAnimation();
		messageConatiner.setVisibility(View.VISIBLE);

		buttonContainer.setVisibility(View.INVISIBLE);
		timerContainer.setVisibility(View.INVISIBLE);
		okBt.setVisibility(View.INVISIBLE);

	}

	/* CANCELATION OF OPTION VIEWS **/
	public void showCancelationErrorView(String msg) {

		buttonContainer.setVisibility(View.INVISIBLE);
		timerContainer.setVisibility(View.INVISIBLE);
		okBt.setVisibility(View.VISIBLE);

		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();

		// A null message falls back to the generic failure text.
		if (msg == null) {
			message.setText(LanguageManager.getLanguageStringValue("errorOperationFailed"));
		} else {
			message.setText(msg);
		}
		messageImage.setImageResource(R.drawable.red_cross_icon);
		messageImage.setVisibility(View.VISIBLE);
		messageConatiner.setVisibility(View.VISIBLE);
	}

	public void setPositionSetRate(String positionSetRate) {
		// The rate is frozen even when positionSetRate is null, which leaves the current rate text
		// in place.
		allowRealTimeRateUpdate = false;
		if (positionSetRate != null) {
			// A non-numeric string throws NumberFormatException. The value is formatted as the exact
			// decimal. rateFormater is shared, and these digit settings stay on it for later users.
			// Example: tailDigits 3 and "1.2" show as "1.200".
			BigDecimal bd = new BigDecimal(positionSetRate);
			FormaterManager.rateFormater.setMaximumFractionDigits(thisAsset.tailDigits);
			FormaterManager.rateFormater.setMinimumFractionDigits(thisAsset.tailDigits);
			FormaterManager.rateFormater.setMinimumIntegerDigits(1);
			assetRate.setText(FormaterManager.rateFormater.format(bd));
		}

		// Puts are shown in red and calls in green.
		if (isPosActionPut) {
			assetRate.setTextColor(AppConfigAndVars.RED_COLOR);
		} else {
			assetRate.setTextColor(AppConfigAndVars.GREEN_COLOR);
		}
	}

	public void updateConfirmDialogRate(String rate) {
		// Once setPositionSetRate has run, live rates are ignored. Otherwise each rate is
		// formatted the same way, using the asset's tailDigits.
		if (allowRealTimeRateUpdate && rate != null) {
			BigDecimal bd = new BigDecimal(rate);
			FormaterManager.rateFormater.setMaximumFractionDigits(thisAsset.tailDigits);
			FormaterManager.rateFormater.setMinimumFractionDigits(thisAsset.tailDigits);
			FormaterManager.rateFormater.setMinimumIntegerDigits(1);
			assetRate.setText(FormaterManager.rateFormater.format(bd));
		}
	}

	public void setPositionExpiryTime(String expiryTime) {
		mExpiryTime.setText(expiryTime);
	}

	private void showApropriateNotificationMessage(String statusMsg, boolean succes) {
		// statusMsg is shown only on failure. Success always shows the localized success text.
		if (succes) {
			message.setText(LanguageManager.getLanguageStringValue("successfulOperation"));
			messageImage.setImageResource(R.drawable.green_check_icon);
		} else {
			message.setText(statusMsg);
			messageImage.setImageResource(R.drawable.red_cross_icon);
		}
	}

	public void setAddedPositionID(String positionId) {
		addedPositionID = positionId;
	}

	public String getAddedPosotionID() {
		return addedPositionID;
	}

	/**
	 * Approve and Cancel report here without closing the dialog. The implementer decides what view
	 * to show next.
	 */
	public interface TradeDialogCallbacks {

		void onApproveButton();

		void onCancelButton(String addedPositionID);

	}
}
