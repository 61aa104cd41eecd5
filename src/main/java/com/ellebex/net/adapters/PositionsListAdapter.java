/*
 * Binds a list of Position objects to list rows and picks the sub-layouts, labels and values each
 * row shows from three modes set from outside: product type, open-or-expired view mode, and launch
 * mode (portfolio or trade). The constructor loads localized labels and call/put icons once, and
 * getView reuses them for every row through a view holder. Row buttons send clicks to onClick,
 * which uses the button's id as the list index and its tag to choose double-up or rollover. Those
 * actions open confirmation dialogs whose callbacks call PositionsAPIManager and, on success, ask
 * the owner to reload or refresh through the two nested callback interfaces. Sixty-second timers
 * report back through onTimerFinish, which removes the finished position from both DataManager and
 * the list.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.PositionsActivity;
import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.PositionStatus;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.dialogs.RollOverConfirmationDialog;
import com.ellebex.net.drawers.SixtySecondSmallView;
import com.ellebex.net.drawers.SixtySecondViewManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.FormaterManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * One instance acts as click listener for every row's buttons and as finish callback for every
 * row's sixty-second timer, so both entry points must tell rows apart by button id or by position
 * id.
 */
public class PositionsListAdapter extends ArrayAdapter<Position> implements View.OnClickListener, SixtySecondSmallView.TimerFinishCallback
{
	private Context context;
	private int rowRsourceID;
	/**
	 * The same list object is passed to the ArrayAdapter superclass, so the in-place changes made
	 * in populateAdapterWithNewData and onTimerFinish also change what the base class counts and
	 * returns.
	 */
	private ArrayList<Position> positionsList;
	private LayoutInflater inflater;
	/**
	 * Created on the first call to showNotificationDialog and reused for every later notice.
	 */
	private AlertDialogBuilder alertDialogBuilder;
	
	private int game_type;   //e.g. oneTouch, BO, SO,...
	private int view_mode;  //e.g. expired position, open position...
	/**
	 * Compared with PositionsActivity.FROM_PORTFOLIO and FROM_TRADE in getView and onTimerFinish;
	 * it stays 0 until setLounchMode is called.
	 */
	private int lounch_mode;
	
	/**
	 * Built with null and -1 arguments and used here only to create one small timer view for each
	 * inflated row.
	 */
	private SixtySecondViewManager sixtySecondViewManager;
	
	/**
	 * Both icons are decoded once here and shared by all rows, so binding a row never decodes a
	 * bitmap.
	 */
	private Bitmap callImage;
	private Bitmap putImage;
	/**
	 * Holds the latest double-up confirmation dialog. The asynchronous callbacks in
	 * openDoubleUpPosition and cancelNewlyOpenedPosition reach the dialog only through this field,
	 * so they act on whichever dialog was created last.
	 */
	protected ConfirmationPositionDialog dialog = null;
	protected PositionsAPIManager positionsAPIManager;
	
	/**
	 * Index of the single expanded row, or -1 when none is expanded; openOrCloseExpandedView uses
	 * it with prevOpenedView to collapse the old row before expanding a new one.
	 */
	protected int prevOpenedRow = -1;
	protected View prevOpenedView = null;
	/**
	 * Both callbacks are optional, and every use checks them for null first.
	 */
	private ReloadPositionsRequestCallback requestCallback;
	private RefreshParentAcitivtyCallback refreshCallback;
	
	/**
	 * Kept in a field so the nested network callbacks in the rollover flow can post messages to
	 * the dialog or dismiss it.
	 */
	private RollOverConfirmationDialog rollOverConfirmationDialog;
	
	//vars for getView method
	private String goalRateTileText;
	private String expiryRate;
	private String payout; 
	private String positionId;
	private String strikeRate;
	private String timeStr;
	private String investment;
	private String expiration;
	private String seconds;
	private String rollOver;
	private String doubleUp;
	private String sell;
	private String above;
	private String below ;
	private String direction;
	private String units;
	private String status;
	private String lost;
	private String won;
	private String tie ;
	private String canceled;
	private String sold;
	
	/**
	 * Filled by isRollOverAllowed and then handed to the rollover dialog by
	 * setRollOverBinaryPosition, so the check must run for the same position just before the
	 * dialog opens, as onClick does.
	 */
	private ArrayList<BinaryOption> qualifiedRollOverOptionsList = new ArrayList<BinaryOption>();
	
	public PositionsListAdapter(Context context, int rowRsourceID, ArrayList<Position> positionsList) 
	{
		super(context, rowRsourceID, positionsList);
		this.context = context;
		this.rowRsourceID = rowRsourceID;
		this.positionsList = positionsList;
		// The inflater is taken once from the context and used only when a row has no recycled
		// view.
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sixtySecondViewManager = new SixtySecondViewManager(context, null, null, -1);
		this.callImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.call_small_icon);
		this.putImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.put_small_icon);
		
		positionsAPIManager = new PositionsAPIManager(context);
		
		// Every label is looked up once here, so a language change after the adapter is built
		// shows up only in a new adapter.
		goalRateTileText = LanguageManager.getLanguageStringValue("goalRate");
		expiryRate = LanguageManager.getLanguageStringValue("expiryRate");
		payout =  LanguageManager.getLanguageStringValue("payout");
		positionId = LanguageManager.getLanguageStringValue("positionId");
		strikeRate = LanguageManager.getLanguageStringValue("strikeRate");
		timeStr = LanguageManager.getLanguageStringValue("time");
		investment = LanguageManager.getLanguageStringValue("investment");
		expiration = LanguageManager.getLanguageStringValue("expiration");
		seconds = LanguageManager.getLanguageStringValue("seconds");
		rollOver =  LanguageManager.getLanguageStringValue("rollover");
		doubleUp =  LanguageManager.getLanguageStringValue("doubleup");
		sell = LanguageManager.getLanguageStringValue("sell");
		above = LanguageManager.getLanguageStringValue("above");
		below = LanguageManager.getLanguageStringValue("below");
		direction = LanguageManager.getLanguageStringValue("direction");
		units = LanguageManager.getLanguageStringValue("units");
		status = LanguageManager.getLanguageStringValue("status");
		lost = LanguageManager.getLanguageStringValue("lost");
		won = LanguageManager.getLanguageStringValue("won");
		tie = LanguageManager.getLanguageStringValue("tie");
		canceled = LanguageManager.getLanguageStringValue("canceled");
		sold = LanguageManager.getLanguageStringValue("sold");
	}

	
	/**
	 * Uses the view-holder pattern: a fresh row is inflated, its children are looked up and fixed
	 * titles are set once, then the holder is stored as the tag. Recycled rows reuse the holder.
	 * Because rows are recycled, a branch below that leaves a sub-layout's visibility or text
	 * alone shows whatever the row's previous position left there. For that reason most branches
	 * set the visibility of every section explicitly.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		PositionViewHolder holder;  //trick for faster
		if(rowView == null)
		{
			// attachToRoot is false because the list adds the row itself; the parent is passed
			// only so the layout params resolve.
			rowView = inflater.inflate(rowRsourceID, parent, false);
			holder = new PositionViewHolder();
			
			holder.mainView = (LinearLayout) rowView.findViewById(R.id.mainRowView);
			holder.extendedView = (LinearLayout) rowView.findViewById(R.id.extendedRowView);
			
			holder.optiosStatusImage = (ImageView)rowView.findViewById(R.id.assetTypeImageView);
			holder.rateUpperTitle = (AutofitTextView) rowView.findViewById(R.id.goalRateViewTitle);
			AutofitTextView expirationTitle = (AutofitTextView) rowView.findViewById(R.id.expirationTitleView2);
			expirationTitle.setText(expiration);
			holder.name = (AutofitTextView) rowView.findViewById(R.id.pAssetName1);
			holder.rate = (TextView) rowView.findViewById(R.id.currentRate1);
			holder.expirationDate = (AutofitTextView) rowView.findViewById(R.id.expDateAndTime1);
			holder.payout = (AutofitTextView) rowView.findViewById(R.id.payoutVal1);
			holder.animationLay = (LinearLayout) rowView.findViewById(R.id.backgroundAnim);
			holder.payoutTitle = (AutofitTextView) rowView.findViewById(R.id.payoutTitleView1);
			holder.payoutTitle.setText(payout);
			
			holder.buttonsLayout = (LinearLayout) rowView.findViewById(R.id.additionalButtonLay);
			holder.buttonSell = (ImageView)rowView.findViewById(R.id.imageButtonSell);
			holder.buttonDoubleUp = (ImageView)rowView.findViewById(R.id.imageButtonDoubleUp);
			holder.buttonRollover = (ImageView)rowView.findViewById(R.id.imageButtonRollOver);
			// All three buttons share this adapter as listener; onClick tells them apart by the
			// tag string set while binding.
			holder.buttonSell.setOnClickListener(this);
			holder.buttonDoubleUp.setOnClickListener(this);
			holder.buttonDoubleUp.setEnabled(true);
			holder.buttonRollover.setOnClickListener(this);
			// Rollover starts disabled and is enabled only while binding a losing regular option
			// that expires today (UTC).
			holder.buttonRollover.setEnabled(false);
			
			AutofitTextView autofitTextView = (AutofitTextView) rowView.findViewById(R.id.directionTitleView1);autofitTextView.setText(direction);
			 autofitTextView = (AutofitTextView) rowView.findViewById(R.id.unitsTitleView1);autofitTextView.setText(units);
			holder.rollOverTitle = (TextView) rowView.findViewById(R.id.rolloverBtTitleView1); holder.rollOverTitle.setText(rollOver);
			TextView title = (TextView) rowView.findViewById(R.id.doubleupBtTitleView1);title.setText(doubleUp);
			title = (TextView) rowView.findViewById(R.id.sellBtTitleView1); title.setText(sell);
			
			holder.buttonSell.setEnabled(false);
			holder.buttonSell.setId(position);
			
			holder.expiredValuesLayout = (LinearLayout) rowView.findViewById(R.id.expiredValuesLay);
			holder.positionTitleLeft = (TextView) rowView.findViewById(R.id.positionAmountTitleLeft);
			holder.positionValueLeft = (TextView) rowView.findViewById(R.id.positionAmountLeft);
			holder.positionTitleRight = (TextView) rowView.findViewById(R.id.positionAmountTitleRight);
			holder.positionValueRight = (TextView) rowView.findViewById(R.id.positionAmountRight);
			
			
			holder.strkieRateContaner = (LinearLayout) rowView.findViewById(R.id.strikeRateExpContainer);
			holder.separator = (LinearLayout) rowView.findViewById(R.id.EXPseparator1);
			
			title = (TextView) rowView.findViewById(R.id.payoutTitleView3); title.setText(payout);
			holder.sixtySecViewLay = (LinearLayout) rowView.findViewById(R.id.sixtySecViewLay);
			holder.timerContainer = (LinearLayout) rowView.findViewById(R.id.timerRowContainerLay);
			holder.timeLeftTitle = (TextView) rowView.findViewById(R.id.timeLeftTitleView1); holder.timeLeftTitle.setText(seconds);
			
			holder.oneTouchExpierdViewLay = (LinearLayout) rowView.findViewById(R.id.oneTouchOpeneddPosLay);
			holder.directionView = (AutofitTextView) rowView.findViewById(R.id.directionTextView);
			holder.unitsView = (AutofitTextView) rowView.findViewById(R.id.unitsTextView);
			
			holder.positionId = (TextView) rowView.findViewById(R.id.positionId1);
			holder.strikeRate = (TextView) rowView.findViewById(R.id.strikeRate1);
			holder.timeView = (TextView) rowView.findViewById(R.id.time1);
			holder.investment = (TextView) rowView.findViewById(R.id.investmentAmmount1);
			
			AutofitTextView positionIdTitle = (AutofitTextView) rowView.findViewById(R.id.positionidTitleView1);
			positionIdTitle.setText(positionId);
			AutofitTextView strikeRateTitle = (AutofitTextView) rowView.findViewById(R.id.strikerateTitleView1);
			strikeRateTitle.setText(strikeRate);
			AutofitTextView timeTitle = (AutofitTextView) rowView.findViewById(R.id.timeTitleView1);
			timeTitle.setText(timeStr);
			AutofitTextView investmentTitle = (AutofitTextView) rowView.findViewById(R.id.investmentTitleView1);
			investmentTitle.setText(investment);
			
			// Each new row gets its own timer view added to the timer container, with this adapter
			// as its finish callback. A recycled row keeps its timer view, and binding
			// re-initiates it.
			holder.smallImageView = this.sixtySecondViewManager.createRawSmallSixtySecView(this);
			LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.timerContainer.addView(holder.smallImageView, linParams);
			
			holder.binaryExpPosStatus = (TextView) rowView.findViewById(R.id.binaryExpPosStatus);
			holder.statusViewContainer = (LinearLayout)rowView.findViewById(R.id.statusViewContainer2);
			title = (TextView) rowView.findViewById(R.id.statusTitleView1); title.setText(status);
			
			// The holder is stored as the tag so the else branch below can skip every findViewById
			// call on recycled rows.
			rowView.setTag(holder);
		}
		else
		{
			holder = (PositionViewHolder) rowView.getTag();
		}
		
		Position pos = positionsList.get(position); 
		String currencyChar = DataManager.getCustomerCurrencySign();
		
		if(pos != null)
		{
			// isExpandedRowView is switched by openOrCloseExpandedView; collapsed rows must hide
			// the detail area explicitly because a recycled row may still show another position's
			// details.
			if(pos.isExpandedRowView)
			{
				holder.extendedView.setVisibility(View.VISIBLE);
				
				holder.positionId.setText(pos.id);
				holder.strikeRate.setText(pos.entryRate);
				holder.timeView.setText(pos.executionDate);
				
				// One-touch positions hide the strike-rate block and its separator; every other
				// type shows them again, undoing a recycled one-touch row.
				if((game_type == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION))
				{
					holder.strkieRateContaner.setVisibility(View.GONE);
					holder.separator.setVisibility(View.GONE);
				}
				else
				{
					holder.strkieRateContaner.setVisibility(View.VISIBLE);
					holder.separator.setVisibility(View.VISIBLE);
				}
				// The amount string goes through BigDecimal, so a non-numeric value throws
				// NumberFormatException. For example "12.5" becomes 12.5f, is formatted by the
				// shared formatter and is prefixed with the currency sign.
				holder.investment.setText(currencyChar + FormaterManager.decimalPointFiveFormater.format(new BigDecimal(pos.amount).floatValue()));
			}
			else
			{//need to close the extended view
				holder.extendedView.setVisibility(View.GONE);
			}
			
			
			if(view_mode == PositionsActivity.EXPIRED_POSITIONS_VIEW) //expired POSITIONS (History)
			{
				holder.rateUpperTitle.setVisibility(View.VISIBLE);
				// Open portfolio rows hide the payout with INVISIBLE and open one-touch rows hide
				// it with GONE, so expired rows turn it back on in case the recycled view came
				// from one of those.
				if(!holder.payoutTitle.isShown())
					holder.payoutTitle.setVisibility(View.VISIBLE);
				if(!holder.payout.isShown())
					holder.payout.setVisibility(View.VISIBLE);
				holder.payout.setText(currencyChar+pos.payout);
				
				// For expired sixty-second positions the status string chooses the small circle's
				// state. "canceled" and "sold" hide the circle with INVISIBLE, which keeps its
				// space, and show a black status text instead. A status outside these five strings
				// leaves the circle as the recycled row had it.
				if(game_type == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS)
				{
					holder.sixtySecViewLay.setVisibility(View.VISIBLE);
					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.GONE);
					holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
					holder.timeLeftTitle.setVisibility(View.GONE);
					holder.rateUpperTitle.setText(expiryRate);
					holder.rate.setText(pos.endRate);
					holder.expirationDate.setText(FormaterManager.timeDateFormaterWithSec.format(new Date(pos.endDateMillis)));
					
					if(pos.status.equals("tie"))
					{
						holder.smallImageView.setTie();
						holder.smallImageView.updateView();
					}
					else if(pos.status.equals("won"))
					{
						holder.smallImageView.setWon();
						holder.smallImageView.updateView();
					}
					else if(pos.status.equals("lost"))
					{
						holder.smallImageView.setLost();
						holder.smallImageView.updateView();
					}
					else if(pos.status.equals("canceled"))
					{
						holder.sixtySecViewLay.setVisibility(View.INVISIBLE);
						holder.statusViewContainer.setVisibility(View.VISIBLE);
						holder.binaryExpPosStatus.setText(canceled);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					}
					else if(pos.status.equals("sold"))
					{
						holder.sixtySecViewLay.setVisibility(View.INVISIBLE);
						holder.statusViewContainer.setVisibility(View.VISIBLE);
						holder.binaryExpPosStatus.setText(sold);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					}
				}
				else if((game_type == AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS) || (game_type == AppConfigAndVars.PRODUCT_TYPE_PAIRS) || (game_type == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM))
				{// BO and YAO and DO
					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.sixtySecViewLay.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.VISIBLE);
					holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
					
					holder.expirationDate.setText(FormaterManager.timeDateFormater.format(new Date(pos.endDateMillis)));
					holder.rateUpperTitle.setText(expiryRate);
					holder.rate.setText(pos.endRate);
					if(pos.status.equals("won"))
					{
						holder.binaryExpPosStatus.setText(won);
						holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.GREEN_COLOR);
					}
					else if(pos.status.equals("lost"))
					{
						holder.binaryExpPosStatus.setText(lost);
						holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.RED_COLOR);
					}
					else
					{
						holder.binaryExpPosStatus.setText(canceled);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					}
					
					if(pos.status.equals("sold"))
					{
						holder.binaryExpPosStatus.setText(sold);
					}
				}
				else if(game_type == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION)
				{
					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.sixtySecViewLay.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.VISIBLE);
					holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
					
					if(pos.status.equals("won"))
					{
						holder.binaryExpPosStatus.setText(won);
						holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.GREEN_COLOR);
					}
					else if(pos.status.equals("lost"))
					{
						holder.binaryExpPosStatus.setText(lost);
						holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.RED_COLOR);
					}
					else
					{
						holder.binaryExpPosStatus.setText(canceled);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					}
					
					if(pos.status.equals("sold"))
					{
						holder.binaryExpPosStatus.setText(sold);
					}
				}
				
			}
			else if(view_mode == PositionsActivity.OPEN_POSITIONS_VIEW) //open POSITIONS
			{
				if(game_type == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS)
				{
					holder.rate.setText(pos.entryRate);
					holder.expirationDate.setText(FormaterManager.timeDateFormaterWithSec.format(new Date(pos.endDateMillis)));
				}
				else
				{
					holder.rate.setText(pos.entryRate);
					holder.expirationDate.setText(FormaterManager.timeDateFormater.format(new Date(pos.endDateMillis)));
				}
				
				// Portfolio mode shows the win sum on the left and the loss sum on the right, with
				// titles ordered by direction. A call reads "above" over winSum and "below" over
				// loseSum, and a put swaps the titles. The payout is hidden with INVISIBLE so the
				// row keeps its width.
				if(lounch_mode == PositionsActivity.FROM_PORTFOLIO)//fixed mode
				{
					holder.sixtySecViewLay.setVisibility(View.GONE);
					holder.expiredValuesLayout.setVisibility(View.VISIBLE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.GONE);
					holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
					holder.rateUpperTitle.setVisibility(View.GONE);
					
					if(pos.position.equals("call"))
					{//call displays above in left and below in right
						holder.positionTitleLeft.setText(above);
						holder.positionTitleRight.setText(below);
					}
					else if(pos.position.equals("put"))
					{//put displays below in left and above in right
						holder.positionTitleLeft.setText(below);
						holder.positionTitleRight.setText(above);
					}
					
					holder.positionValueLeft.setText(currencyChar+pos.winSum);
					holder.positionValueRight.setText(currencyChar+pos.loseSum);
					holder.payoutTitle.setVisibility(View.INVISIBLE);
					holder.payout.setVisibility(View.INVISIBLE);
				}
				else if(lounch_mode == PositionsActivity.FROM_TRADE)//Flash deal mode
				{
					if(!holder.payoutTitle.isShown())
						holder.payoutTitle.setVisibility(View.VISIBLE);
					if(!holder.payout.isShown())
						holder.payout.setVisibility(View.VISIBLE);
					
					//at this point we know what's the position status...
					PositionStatus positionStatus = pos.getCurrentWinLossStatus(null);
					if(positionStatus == PositionStatus.STATUS_WIN)
					{
						holder.payout.setText(currencyChar+pos.winSum);
					}
					else if(positionStatus == PositionStatus.STATUS_LOSE)
					{
						holder.payout.setText(currencyChar+pos.loseSum);
					}
					else
					{
						holder.payout.setText(currencyChar+"0");
					}
					
					
					// Because the timer view is recycled, initiateView, the callback registration
					// and resetTimer rebind it to this row's start time, end time and id each time
					// the row is drawn.
					if(game_type == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS)
					{
						//show timer
						holder.sixtySecViewLay.setVisibility(View.VISIBLE); 
						holder.expiredValuesLayout.setVisibility(View.GONE);
						holder.buttonsLayout.setVisibility(View.GONE);
						holder.statusViewContainer.setVisibility(View.GONE);
						holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
						holder.rateUpperTitle.setVisibility(View.GONE);
						holder.timeLeftTitle.setVisibility(View.VISIBLE);
						//create the circle view
						
						holder.smallImageView.initiateView(pos.dateMillis, pos.endDateMillis, pos.id);
						holder.smallImageView.setOnTimerFinishCallback(this);
						holder.smallImageView.resetTimer();
						holder.smallImageView.updateView();
					}
					else if((game_type == AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS) || (game_type == AppConfigAndVars.PRODUCT_TYPE_PAIRS) || (game_type == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM))// BO or YAO or DO
					{
						holder.expiredValuesLayout.setVisibility(View.GONE);
						holder.buttonsLayout.setVisibility(View.VISIBLE);
						holder.sixtySecViewLay.setVisibility(View.GONE);
						holder.statusViewContainer.setVisibility(View.GONE);
						holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
						holder.rateUpperTitle.setVisibility(View.GONE);
						
						holder.buttonSell.setId(position);
						holder.buttonSell.setTag("Sell");
						holder.buttonDoubleUp.setId(position);
						holder.buttonDoubleUp.setTag("DoubleUp");
						holder.buttonRollover.setId(position);
						holder.buttonRollover.setTag("RollOver");
						//DO cant have rollover option
						if (game_type == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM)
						{
							holder.buttonRollover.setVisibility(View.INVISIBLE);
							holder.rollOverTitle.setVisibility(View.INVISIBLE);
						}
						else
						{
							holder.buttonRollover.setVisibility(View.VISIBLE);
							holder.rollOverTitle.setVisibility(View.VISIBLE);
						}
						
						// Rollover is enabled only when the expiry falls on the current UTC day of
						// the year and the position is losing. For example, an expiry at 23:00 UTC
						// today while losing enables it, and an expiry tomorrow disables it
						// whatever the status.
						Calendar nowUTCcalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
						Calendar endUTCcalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
						endUTCcalendar.setTimeInMillis(pos.endDateMillis);
						if(endUTCcalendar.get(Calendar.DAY_OF_YEAR) == nowUTCcalendar.get(Calendar.DAY_OF_YEAR))
						{
							//for current day only
							if(positionStatus == PositionStatus.STATUS_LOSE)
							{
								holder.buttonRollover.setEnabled(true);
							}
							else
							{
								holder.buttonRollover.setEnabled(false);
							}
						}
						else
						{
							holder.buttonRollover.setEnabled(false);
						}
						
					}
				}
				
				// Runs after the launch-mode branches, so for one-touch positions it overrides
				// whatever layout those branches chose. "above" shows in green, "below" in red,
				// and any other direction shows the tie label in black.
				if(game_type == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION)
				{
					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.sixtySecViewLay.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.GONE);
					holder.oneTouchExpierdViewLay.setVisibility(View.VISIBLE);
					if(pos.direction.equals("above"))
					{
						holder.directionView.setText(above);
						holder.directionView.setTextColor(AppConfigAndVars.GREEN_COLOR);
					}
					else if(pos.direction.equals("below"))
					{
						holder.directionView.setText(below);
						holder.directionView.setTextColor(AppConfigAndVars.RED_COLOR);
					}
					else
					{//tie
						holder.directionView.setText(tie);  //If rate not changed at the opening time and at the excpiration time
						holder.directionView.setTextColor(Color.BLACK);
					}
					
					//get this from numUnits
					holder.unitsView.setText(pos.numberUnits+"");
					
					holder.payoutTitle.setVisibility(View.GONE);//not needed
					holder.payout.setVisibility(View.GONE);
				}
			}
			
			// Runs last for every view mode, so one-touch rows always show the goal rate under the
			// goal-rate title and the raw optionEndDate string rather than a formatted date.
			if(game_type == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION)
			{
				holder.rateUpperTitle.setVisibility(View.VISIBLE);
				holder.rateUpperTitle.setText(goalRateTileText);
				//Goal rate : the set expiry rate
				holder.rate.setText(pos.goalRate);
				holder.expirationDate.setText(pos.optionEndDate);
			}
			
			holder.name.setText(pos.name);
			
			// Only "call" and "put" set an icon; any other value keeps the bitmap the recycled row
			// already had.
			if(pos.position.equals("call"))
			{
				holder.optiosStatusImage.setImageBitmap(callImage);
			}
			else if(pos.position.equals("put"))
			{
				holder.optiosStatusImage.setImageBitmap(putImage);
			}
		}
		
		return rowView;
	}
	
	/**
	 * The id read here is the row index written in getView, and the tag selects the action. Sell
	 * does nothing in this adapter. Rollover first runs isRollOverAllowed, which fills the
	 * candidate list and shows a notice when it refuses, and only then opens the dialog.
	 */
	@Override
	public void onClick(View v) 
	{
		ImageView clickedButton = (ImageView)v;
		int id = clickedButton.getId();
		String tag = (String)clickedButton.getTag();
		
		if(tag.equals("Sell"))
		{
			//selling is not handled here
		}
		else if(tag.equals("DoubleUp"))
		{
			setDoubleUpBinaryOptionPosition(positionsList.get(id));
		}
		else if(tag.equals("RollOver"))
		{
			if(isRollOverAllowed(positionsList.get(id)))
			{
				setRollOverBinaryPosition(positionsList.get(id));
			}
		}
	}
	
	/**
	 * Returns null for null or empty input. Otherwise the rate is formatted with exactly `digits`
	 * fraction digits, and the last min(digits, 3) characters, or the last one when digits is 0,
	 * are enlarged 1.2 times. For example "1.234567" with 5 digits formats as 1.23457 and enlarges
	 * "457". The fraction settings are written into the shared static formatter and stay set for
	 * its other users.
	 */
	public SpannableString prepareRateStringForView(String rate, int digits)
	{
		SpannableString text = null;
		if((rate == null) || (rate.equals("")))
		{
			//do nothing
		}
		else
		{
			BigDecimal bd = new BigDecimal(rate);
			FormaterManager.rateFormater.setMaximumFractionDigits(digits);
			FormaterManager.rateFormater.setMinimumFractionDigits(digits);
			FormaterManager.rateFormater.setMinimumIntegerDigits(1);
			String newRate = FormaterManager.rateFormater.format(bd);
			text = new SpannableString(newRate);
			if(digits >= 3)
				text.setSpan(new RelativeSizeSpan(1.2f), text.length()-3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			else if(digits > 0)
				text.setSpan(new RelativeSizeSpan(1.2f), text.length()-digits, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			else
				text.setSpan(new RelativeSizeSpan(1.2f), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		
		return text;
	}
	
	/**
	 * game_type is read on every getView and onTimerFinish call, so rows already drawn keep their
	 * old layout until they are bound again.
	 */
	public void setGameType(int game_type)
	{
		this.game_type = game_type;
	}
	
	/**
	 * Resets the remembered expanded row so the next expansion does not try to collapse a row from
	 * the previous mode; the position's own isExpandedRowView flag is left as it was.
	 */
	public void setLounchMode(int lounchMode)
	{
		this.lounch_mode = lounchMode;
		prevOpenedRow = -1;
	}
	
	public void setPositionViewMode(int viewMode)
	{
		this.view_mode = viewMode;
	}

	/**
	 * Acts only for open sixty-second positions in trade mode. The position is fetched from
	 * DataManager before it is removed there, and that same object is then removed from this list
	 * by equality before the owner is asked to refresh.
	 */
	@Override
	public void onTimerFinish(String finishedPositionId)
	{
		if(view_mode == PositionsActivity.OPEN_POSITIONS_VIEW)
		{
			if((game_type == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS) && (lounch_mode == PositionsActivity.FROM_TRADE)) //for SO in FD mode only
			{
				Position pos = DataManager.getOpenPositionByID(finishedPositionId);
				//just refresh of the adapter
				DataManager.removeOpenPositionByID(finishedPositionId);
				positionsList.remove(pos);
				if(refreshCallback != null)
				{
					refreshCallback.onRefreshParentActivity();
				}
			}
		}
	}
	
	/**
	 * Double-up is offered only before expiry, measured against AppConfigAndVars.getRealGMTtime.
	 * The dialog shows the same asset, win sum and amount. The flag passed as isPut is true
	 * exactly when the existing position is a call. Approving switches the dialog to its
	 * processing view and sends the request; an expired position gets a notice with no title
	 * instead.
	 */
	private void setDoubleUpBinaryOptionPosition(final Position openBinaryPosition)
	{
		if(AppConfigAndVars.getRealGMTtime() < openBinaryPosition.endDateMillis)
		{
			boolean isPut = false;
			if(openBinaryPosition.position.equals("call"))
				isPut = true;
			
			dialog = new ConfirmationPositionDialog(context, DataManager.getAsset(Integer.valueOf(openBinaryPosition.assetId)), openBinaryPosition.winSum, Float.valueOf(openBinaryPosition.amount), FormaterManager.timeDateFormater.format(new Date(openBinaryPosition.endDateMillis)), isPut, null, new ConfirmationPositionDialog.TradeDialogCallbacks() {
				
				@Override
				public void onCancelButton(String addedPositionID) 
				{
					dialog.dismiss();
				}

				@Override
				public void onApproveButton() 
				{
					dialog.showOptionProcessingView();
					openDoubleUpPosition(openBinaryPosition);
				}
			});
			dialog.setDoubleUpInitialView();
			dialog.show();
		}
		else
		{
			showNotificationDialog(null, LanguageManager.getLanguageStringValue("expiredPosition"));
		}
	}
	
	 /**
	  * Opens a new position on the same option, direction and amount. The response passes four
	  * checks in order: valid response, non-null body, connection flag and operation flag. On full
	  * success the dialog is dismissed, and a reload is requested only if a position could be
	  * parsed. An operation failure shows the server's error key through the localized error
	  * table; every other failure shows the generic retry message.
	  */
	 private void openDoubleUpPosition(final Position openBinaryPosition) 
	 {
		 positionsAPIManager.openBinaryOptionPosition(openBinaryPosition.optionId, openBinaryPosition.position, openBinaryPosition.amount, new GeneralRestClient.DoneCallback() {
				
				@Override
				public void onDone(RestResponse result) 
				{
					if(result.isValidResponse())
					{
						if(result.getResponseString() != null)
						{
							StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
							if(statusObj.isConnectionSuccessful)
							{
								if(statusObj.isOperationStatusOK)
								{
									Position position = PositionsParser.parseOpenPositionResponse(result.getResponseString());
									if(position != null)
									{
										if(requestCallback != null)
											requestCallback.onReloadRequest();
									}
									
									dialog.dismiss();
								}
								else
								{
									String key = BaseParser.parseApiErrorMessage(result.getResponseString());
									dialog.showOptionSetResultView(false, LanguageManager.getErrorStringValue(key), true);
								}
							}
							else
							{
								dialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
							}
						}
						else
						{
							dialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
						}
					}
					else
					{
						dialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
					}
				}
			});
	 }
	 
	 /**
	  * Sends a cancel request for positionID. On success it removes from DataManager the id the
	  * dialog reports as added, dismisses the dialog and asks the owner to refresh. Any failed
	  * check shows the cancellation error, and a null id shows it with a null message without
	  * calling the server.
	  */
	 protected void cancelNewlyOpenedPosition(String positionID) 
	 {
		if(positionID != null)
		{
			positionsAPIManager.cancelBinaryOrSixtySecPosition(DataManager.currentCustomer.id, positionID, new GeneralRestClient.DoneCallback() {
				@Override
				public void onDone(RestResponse result) {
					boolean ok = false;
					if(result.isValidResponse())
					{
						if(result.getResponseString() != null)
						{
							StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
							if(statusObj.isConnectionSuccessful)
							{
								if(statusObj.isOperationStatusOK)
								{
									ok = true;
									DataManager.removeOpenPositionByID(dialog.getAddedPosotionID());
									dialog.dismiss();
									if(refreshCallback != null)
										refreshCallback.onRefreshParentActivity();
								}
							}
						}
					}
					
					if(!ok)
					{
						dialog.showCancelationErrorView(LanguageManager.getLanguageStringValue("failedCancelingPosition"));
					}
				}
			});
		}
		else 
		{
			dialog.showCancelationErrorView(null);
		}
	}
	
	/**
	 * Keeps at most one row expanded. With row 2 open, a tap on row 5 clears row 2's flag and
	 * rebinds its stored view, then opens row 5 and remembers it. A second tap on row 5 closes it
	 * and resets the index to -1. getView is called with a null parent and works only because the
	 * view passed in is non-null, so nothing is inflated.
	 */
	public void openOrCloseExpandedView(final int rowID, final View view)
	{
		if(positionsList.size() -1 >= rowID)
		{
			if(positionsList.get(rowID).isExpandedRowView)
			{
				positionsList.get(rowID).isExpandedRowView = false;//close
				prevOpenedRow = -1;
				getView(rowID, view, null); //will close expanded view
			}
			else
			{
				//close prev
				if((prevOpenedRow != -1) && (positionsList.size() -1 >= prevOpenedRow))
				{
					positionsList.get(prevOpenedRow).isExpandedRowView = false;
					getView(prevOpenedRow, prevOpenedView, null); //will close expanded view
				}
				
				positionsList.get(rowID).isExpandedRowView = true; //open
				prevOpenedRow = rowID;
				prevOpenedView = view;
				getView(prevOpenedRow, prevOpenedView, null); //will open expanded view
			}
		}
	}
	
	/**
	 * Clears the candidate list first so an earlier check never leaks candidates into this one.
	 * The asset's options are sorted by end time once, and a flag on the asset marks that.
	 * Candidates must end after the position's option, on today's UTC day, must not have ended yet
	 * and must have started already. A positive lastRolloverInterval, in seconds, also caps how
	 * far past the current expiry a candidate may end. Each refusal shows a notice and returns
	 * false.
	 */
	private boolean isRollOverAllowed(Position position)
	{
		boolean isOk = false;
		qualifiedRollOverOptionsList.clear();
		
		if(position != null)
		{
			Asset asset = DataManager.getAsset(Integer.parseInt(position.assetId));
			if(asset.isBinaryOptionSorted == false)
			{//SORT once by expiry time
				Collections.sort(asset.binaryOptionsList, new Comparator<BinaryOption>() {
					@Override
					public int compare(BinaryOption lhs, BinaryOption rhs) {
						return (lhs.endDateTimestamp.longValue()>rhs.endDateTimestamp.longValue() ? 1 : (lhs.endDateTimestamp.longValue()==rhs.endDateTimestamp.longValue() ? 0 : -1));
					}
				});
				asset.isBinaryOptionSorted = true;
			}
			
			Calendar utcCalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
			int currentDay = utcCalendar.get(Calendar.DAY_OF_YEAR);
			
			BinaryOption currentOption = null;
			
			for(int w=0;w<asset.binaryOptionsList.size();w++)
	    	{
	    		BinaryOption binaryOption = asset.binaryOptionsList.get(w);
	    		// Besides testing candidates, the loop finds the position's own option by id; its
	    		// no-position and no-rollover times are read further down.
	    		if(binaryOption.id == Integer.valueOf(position.optionId))
	    		{
	    			currentOption = binaryOption;
	    		}
	    		
	    		utcCalendar.setTimeInMillis(binaryOption.endDateTimestamp);
	    		
	    		if((binaryOption.endDateTimestamp > position.optionEndDateMillis) && 
	    				(utcCalendar.get(Calendar.DAY_OF_YEAR) == currentDay) &&
	    				(binaryOption.endDateTimestamp > AppConfigAndVars.getRealGMTtime()) &&
	    				(AppConfigAndVars.getRealGMTtime() > binaryOption.startDateTimestamp))
	    		{
	    			//no rollover to same expiry....future expires only
	    			if(AppConfigAndVars.configData.lastRolloverInterval > 0)
	    			{
		    			// The interval is in seconds, hence the factor 1000. With the option
		    			// ending at 14:00 UTC and an interval of 3600, only options ending after
		    			// 14:00 and before 15:00 qualify.
		    			if(binaryOption.endDateTimestamp < (position.optionEndDateMillis + (AppConfigAndVars.configData.lastRolloverInterval*1000/*milisec*/)))
		    			{
		    				qualifiedRollOverOptionsList.add(binaryOption);  //sorted ascending
		    			}
	    			}
	    			else
	    			{
	    				qualifiedRollOverOptionsList.add(binaryOption);  //sorted ascending
	    			}
	    		}
	    	}
			
			if(qualifiedRollOverOptionsList.size() > 0)
			{
				// Candidates were collected from the already sorted asset list, so this sort keeps
				// the ascending end-time order that the last-item check below depends on.
				Collections.sort(qualifiedRollOverOptionsList, new Comparator<BinaryOption>() {
					@Override
					public int compare(BinaryOption lhs, BinaryOption rhs) {
						return (lhs.endDateTimestamp.longValue()>rhs.endDateTimestamp.longValue() ? 1 : (lhs.endDateTimestamp.longValue()==rhs.endDateTimestamp.longValue() ? 0 : -1));
					}
				});
				
				if(qualifiedRollOverOptionsList.size() >= 0)
				{
					//check with the last item as prohibited to use
					if(AppConfigAndVars.configData.lastDayOptionRollover == false)
					{
						// When last-day rollover is off, the latest candidate is dropped if it is
						// also the asset's latest option overall.
						if(qualifiedRollOverOptionsList.get(qualifiedRollOverOptionsList.size() -1).id == asset.binaryOptionsList.get(asset.binaryOptionsList.size() -1).id )
						{
							qualifiedRollOverOptionsList.remove(qualifiedRollOverOptionsList.size() -1);
						}
					}
				}
				
				// The larger of the two cut-offs applies: with a no-position time of 2 and a
				// no-rollover time of 5, both converted by the same factor, rollover needs more
				// than 5 converted units left before the position's end.
				long noPositionTime = currentOption.noPositionTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR;
				long noRolloverTime = currentOption.noRolloverTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR;
				long noRollover = noRolloverTime;
				if(noPositionTime > noRolloverTime)
				{
					noRollover = noPositionTime;
				}
				
				if(qualifiedRollOverOptionsList.size() >= 1)
				{
					//check for in time for rollover
					if(AppConfigAndVars.getRealGMTtime() < (position.endDateMillis  - noRollover))
					{
						//in time..
						isOk = true;
					}
					else
					{
						showNotificationDialog(LanguageManager.getLanguageStringValue("cantUseRollover"), LanguageManager.getLanguageStringValue("inTheMoneyOrExpiring") );
					}
				}
				else
				{
					showNotificationDialog(LanguageManager.getLanguageStringValue("cantUseRollover"), LanguageManager.getLanguageStringValue("noFutureExpiryTimes") );
				}
			}
			else
			{
				showNotificationDialog(LanguageManager.getLanguageStringValue("cantUseRollover"), LanguageManager.getLanguageStringValue("noFutureExpiryTimes") );
			}
		}
		return isOk;
	}

	/**
	 * The parameters receive text that callers have already localized. The first call builds the
	 * dialog with an OK button that dismisses it, and later calls only replace the title and
	 * message. show is skipped while the dialog is visible, so a new notice replaces the text of
	 * an open one in place.
	 */
	private void showNotificationDialog(String titleKey, String messageKey)
	{
		if(alertDialogBuilder == null)
		{
			alertDialogBuilder = new AlertDialogBuilder(context,	titleKey,
					messageKey, -1);

			alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"),	new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					alertDialogBuilder.dismiss();
				}
			});
		}
		else
		{
			alertDialogBuilder.setTitle(titleKey);
			alertDialogBuilder.setMeassage(messageKey);
		}
		
		if (alertDialogBuilder.isShowing() == false)
			alertDialogBuilder.show();
	}

	/**
	 * Creates a new dialog for each rollover and fills it with the candidates from the
	 * isRollOverAllowed call made just before. Starting a rollover sends the customer's MTId, the
	 * position and the chosen option id. Success reloads the position, an operation error shows
	 * the server's localized error, and an invalid response closes the dialog.
	 */
	private void setRollOverBinaryPosition(final Position position) 
	 {
		//open the dialog
		rollOverConfirmationDialog = new RollOverConfirmationDialog(context, new RollOverConfirmationDialog.RollOverDialogActionCallback() {
			@Override
			public void onStartRollOver(String new_optionId) {
				positionsAPIManager.makeRollOverOnPosition(DataManager.currentCustomer.MTId, position, new_optionId, new GeneralRestClient.DoneCallback() {
					
					@Override
					public void onDone(RestResponse result) 
					{
						if(result.isValidResponse())
						{
							if(result.getResponseString() != null)
							{
								StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
								if(statusObj.isConnectionSuccessful)
								{
									if(statusObj.isOperationStatusOK)
									{
										updateExisitingPositionDataAfterRollOver(position);
									}
									else
									{
										String key = BaseParser.parseApiErrorMessage(result.getResponseString());
										rollOverConfirmationDialog.showMessage(LanguageManager.getErrorStringValue(key) ,false);
									}
								}
								else
								{
									rollOverConfirmationDialog.showMessage(LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain") ,false);
								}
							}
							else
							{
								rollOverConfirmationDialog.showMessage(LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain") ,false);
							}
						}
						else
						{
							rollOverConfirmationDialog.dismiss();
						}
					}
				});
			}
		});
		
		rollOverConfirmationDialog.populateDialogViews(position, qualifiedRollOverOptionsList);
		rollOverConfirmationDialog.show();
	}


	/**
	 * Fetches the rolled-over position again and copies the first parsed entry into the existing
	 * Position object, so the list keeps the same element. notifyDataSetInvalidated then forces
	 * every row to rebind before the success message is shown. Any failed check closes the dialog.
	 */
	private void updateExisitingPositionDataAfterRollOver(final Position position)
	{//after a successful rollover, reload this position's data
		positionsAPIManager.getSinglePositionData(position.id, new GeneralRestClient.DoneCallback() 
		{
			@Override
			public void onDone(RestResponse result) 
			{
				boolean isOk = false;
				
				if(result.isValidResponse())
				{
					StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
					if(statusObj.isConnectionSuccessful)
					{
						if(statusObj.isOperationStatusOK)
						{
							isOk = true;
							ArrayList<Position> positions = PositionsParser.parseSixtyBinaryAllPositions(result.getResponseString());
							if(!positions.isEmpty())
							{
								position.updatePositionWithNewData(positions.get(0));
								
								PositionsListAdapter.this.notifyDataSetInvalidated();
								rollOverConfirmationDialog.showMessage(LanguageManager.getLanguageStringValue("successfulOperation") ,true);
							}
						}
						else
						{
							rollOverConfirmationDialog.dismiss();
						}
					}

				}
				
				if(!isOk)
				{
					rollOverConfirmationDialog.dismiss();
				}
			}
		});
		
	}

	/**
	 * The expanded flag is cleared on the old object before the contents are swapped in place.
	 * This method does not notify the adapter, so the caller has to for the list to redraw.
	 */
	public void populateAdapterWithNewData(ArrayList<Position> newPositionList)
	{
		if((prevOpenedRow != -1) && (positionsList.size() -1 >= prevOpenedRow))
		{
			positionsList.get(prevOpenedRow).isExpandedRowView = false; 
		}

		//with new data
		positionsList.clear();
		positionsList.addAll(newPositionList);
	}
	
	/**
	 * Called after a sixty-second timer removes a position and after a successful cancel.
	 */
	public void setRefreshParentAcitivtyCallBack(RefreshParentAcitivtyCallback refreshcallback)
	{
		this.refreshCallback = refreshcallback;
	}
	
	/**
	 * Called only after a successful double-up that returns a parsable position.
	 */
	public void setReloadPositionCallback(ReloadPositionsRequestCallback requestCallback)
	{
		this.requestCallback = requestCallback;
	}

	/**
	 * Caches a row's child views so each is looked up once per inflation and then reached directly
	 * on every rebind.
	 */
	public class PositionViewHolder
    {
    	//views declaration
		public LinearLayout mainView;
		public LinearLayout extendedView;
		
    	public ImageView optiosStatusImage;//call or put image
    	public AutofitTextView rateUpperTitle; //upper rate title
    	public AutofitTextView name;
    	public TextView rate;
    	public AutofitTextView payout;//in many cases as the payout amount
    	public AutofitTextView payoutTitle;
    	public AutofitTextView expirationDate;
    	public LinearLayout animationLay;
    	public ImageView buttonSell;
    	public ImageView buttonDoubleUp;
    	public ImageView buttonRollover;
    	public LinearLayout buttonsLayout;
    	
    	public TextView rollOverTitle;
    	
    	public LinearLayout expiredValuesLayout;
    	public TextView positionTitleLeft;
    	public TextView positionValueLeft;
    	public TextView positionTitleRight;
    	public TextView positionValueRight;
    	
    	//expended
    	public TextView positionId;
    	public TextView strikeRate;
    	public TextView timeView;
    	public TextView investment;
    	
    	public LinearLayout separator;
    	public LinearLayout strkieRateContaner;
    	
    	public LinearLayout oneTouchExpierdViewLay;//1Touch view layout
    	public AutofitTextView directionView;
    	public AutofitTextView unitsView;//1Touch
    	
    	public LinearLayout sixtySecViewLay;
    	/**
    	 * Created in code by sixtySecondViewManager and added to timerContainer, not inflated from
    	 * the row layout.
    	 */
    	public SixtySecondSmallView smallImageView;
    	public TextView timeLeftTitle;
    	public LinearLayout timerContainer;
    	
    	//This consist of the state of win/lose/tie
    	public LinearLayout statusViewContainer; //other binary
    	public TextView binaryExpPosStatus;
    }
	
	/**
	 * Implemented by the owner to fetch positions again after a double-up opens a new one.
	 */
	public interface ReloadPositionsRequestCallback
	{
		public void onReloadRequest();
	}
	
	/**
	 * Implemented by the owner to redraw after this adapter removes a position.
	 */
	public interface RefreshParentAcitivtyCallback
	{
		public void onRefreshParentActivity();
	}
}
