/*
 * Base screen for trading one asset. onCreate reads the asset id from the launching intent, builds
 * the views, the small graph with its rate label overlay and the investment amount field, and
 * leaves the bottom buttons, open positions and amount handling to subclasses through abstract and
 * empty hook methods. Live data arrives through onStream, which parses each JSON batch into a
 * rate, a GraphPoint, a balance and the server time, then posts the point through the shared
 * handler to updateUIviews. Graph history is read from a per-key cache in DataManager and topped
 * up from the server when its newest point is over two minutes old. Trade, open-positions and
 * deposit actions check the login token first and fall back to the login screen or a login
 * suggestion dialog.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.ellebex.net.animation.AnimationManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.CustomerAPIManager.CustomerBalanceResultCallback;
import com.ellebex.net.connection.DepositAPIManager;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralAPIManager.GraphDataCallback;
import com.ellebex.net.connection.GeneralRestClient.DoneCallback;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.connection.StreamerManager.ResultCallback;
import com.ellebex.net.custom.CustomBackEditText;
import com.ellebex.net.custom.MultiDirectionSlidingDrawer;
import com.ellebex.net.custom.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.ellebex.net.custom.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.ellebex.net.custom.NetworkErrorNotificator;
import com.ellebex.net.custom.NetworkErrorNotificator.OnRefreshButtonListener;
import com.ellebex.net.custom.VerticalTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.dialogs.DepositPickerDialogManager;
import com.ellebex.net.dialogs.DepositPickerDialogManager.DepositTypePickListener;
import com.ellebex.net.dialogs.LoginSuggestionDialog;
import com.ellebex.net.drawers.LabelRateDrawer;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.DynamicGraph;
import com.ellebex.net.graph.GraphPoint;
import com.ellebex.net.help.UserTutorialDialog;
import com.ellebex.net.help.UserTutorialDialog.FinishTutorialCallBack;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.ConnectionChangeManager.ConnectivityChangeCallback;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.UtilityFunctions.ExecutionCallback;
import com.ellebex.net.utils.UtilityFunctions.GeneralHandler;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement loadUserOpenPositions, cancelPosition, initiateBottomViewButtons and
 * onInvestmentAmmountChangeCallback, and may override the empty plus/minus, stream, disconnect and
 * result hooks. The class is both the streamer's ResultCallback and the connectivity callback, so
 * the streamer and the network receiver call straight back into it. launchHelpTutorial reads
 * putButton, which this class never assigns, so a subclass must set it before the window first
 * gains focus.
 */
public abstract class BaseTradeActivity extends BaseLoadingDialogFragmentActivity implements ResultCallback, ConnectivityChangeCallback{

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; both sides must use
	 * the same constants.
	 */
	protected static final String SAVED_WORKING_LIST = "working_list";
	protected static final String SAVED_GAME_TYPE = "game_type";
	/**
	 * 1000 * 2 * 60 = 120,000 ms; cached graph data whose last point is older than this is topped
	 * up from the server.
	 */
	protected static final int TWO_MIN_TIME_INTERVAL_MILLIS = 1000 * 2 * 60; // 2 minutes
	/**
	 * Static reference to the most recently created instance, set at the start of onCreate.
	 */
	protected static Activity activityInstance;

	protected ImageButton amountBtPlus, amountBtMinus, optionListPickerBt;
	protected CheckBox bt6, bt5, bt4, bt3, bt2, bt1;
	protected TextView bottomTitle1, bottomTitle2, bottomTitle3, bottomTitle4, bottomTitle5;
	
	protected Button depositMoneyBt;

	protected CustomBackEditText investmentAmountEditText;
	/**
	 * Re-entry guard for the amount TextWatcher: afterTextChanged sets it to true before calling
	 * setText, and setText fires afterTextChanged again at once; that nested call sees true,
	 * resets it to false and skips reformatting, so the rewrite does not loop.
	 */
	private boolean notUpdateFlag = false;

	protected ImageView imageIconView2;
	protected String optionExpiryTime;
	protected String payOutValue;

	protected TextView bigRateView, optionSpinnertextView, investmentTitleView, timeTitleView;

	protected RelativeLayout smallGraphAndSurfaceViewContainer, bottomButtonContainer, expandedViewContainer;
	protected LinearLayout topViewsContainer, rightDateViewLayout;

	protected VerticalTextView verticalUserBalance;

	protected LabelRateDrawer labelRateDrawer;
	protected DynamicGraph smallDynamicGraph, largeDynamicGraph;
	protected CustomProgressBar smallGraphloadingProgressBar, largeGraphloadingProgressBar;

	protected MultiDirectionSlidingDrawer userInfoSlider;
	protected RelativeLayout userSliderContainer;

	/**
	 * Static, so it is shared by every instance: launchHelpTutorial runs its body only while this
	 * is true and then clears it, so after the first check no later instance shows the tutorial.
	 */
	protected static boolean startedOnce = true;

	protected TextView userName, accountNum, userBalance, currentBalanceTitle;

	protected Button topViewBarButton;
	protected LinearLayout putButton, callButton, openPositionsCountVontainer;
	protected TextView putButtonTitle, callButtonTitle, actionTitle, openPositionsCount;

	protected LinearLayout ratingView;

	/**
	 * Created in onCreate with an empty pattern and the shared decimal symbols;
	 * setTailDigitLablesViewFormater sets its fraction digits to the asset's tailDigits before
	 * each use.
	 */
	protected DecimalFormat bigLableViewFormater;

	/**
	 * Login suggestion dialog, created lazily by startLoginSuggestionDialog and reused afterwards.
	 */
	protected AlertDialog dialog;

	protected NetworkErrorNotificator networkErrorNotificator;
	protected LinearLayout networkNotificationContainer, notificationExpiryContainer;
	protected TextView notificationExpiryTextView;
	/**
	 * Subscription list sent to the streamer; it is filled by prepareAssetForStream and replaced,
	 * not edited, when the user logs in.
	 */
	protected JSONArray streamJSONassets;

	protected ProgressDialog progressDialog;
	
	protected GeneralAPIManager generalAPIManager;
	protected PositionsAPIManager positionsAPIManager;
	protected DepositAPIManager depositAPIManager;
	protected CustomerAPIManager customerAPIManager;
	
	protected ImageView userImageAvatar;
	
	/**
	 * Handler that stream updates are posted to; onPause removes all of its pending callbacks so
	 * queued updates are dropped.
	 */
	protected GeneralHandler exectutionHandelr;
	/**
	 * Static asset looked up from assestID in onCreate; updateLargeAndSmallLabels and
	 * setTailDigitLablesViewFormater read its tailDigits.
	 */
	protected static Asset myAsset;
	/**
	 * Asset id from the "asset_ID" intent extra, -1 when the extra is absent; it also names the
	 * stream channel and the graph cache keys.
	 */
	protected int assestID;
	/**
	 * Last rate string seen, from graph history or from the stream.
	 */
	protected String currentRateValue = null;

	protected ConfirmationPositionDialog tradeDialog = null;
	protected LoginSuggestionDialog loginSuggestionDialog = null;

	/**
	 * Defaults of 25 and a 25..25000 range; this class never reads them, only stores them for
	 * subclasses.
	 */
	protected BigDecimal userInvestmentAmount = new BigDecimal(25);
	protected int maxInvestmentValue = 25000, minInvestmentValue = 25, currentGameType;
	/**
	 * allowStreamerGraphUpdates is false while graph history is loading; updateUIviews adds stream
	 * points to a graph only when it is true, so live points cannot land on a graph that is about
	 * to be replaced.
	 */
	protected boolean isInititialLounch = true, allowStreamerGraphUpdates = true; 
	protected boolean  isOptionActionAllowed = false, islargeTimerViewOn = false;
	protected boolean isActivityFirstCreated = true;
	protected int firstPickedPageIndex = -1;

	protected AlphaAnimation notificationfadeIn, notificationfadeOut;
	/**
	 * Selected large-graph range, 1 to 6, set by the range buttons and mapped to a time span in
	 * handleLargeGraphUnitsPick.
	 */
	protected int currentLargeGraphUnits = 1;
	protected RelativeLayout largeGraphAndSurfaceViewContainer, largeGraphInnerContainer;
	protected LinearLayout largeGraphButtonsContainer;
	protected DepositPickerDialogManager depositPickerDialogManager = null;

	/**
	 * onRestart, onStart, onStop and onDestroy only log and call the superclass.
	 */
	protected void onRestart() {
		super.onRestart();
		mLogger.printInfo("@@@@@@@@@@@@@@@  !!!!! ON RESTART BASE ACITIVTY  !!!!!  @@@@@@@@@@@@@@@@");
	}
	
	protected void onStart() {
		super.onStart();
		mLogger.printInfo("@@@@@@@@@@@@@@@  !!!!! ON START BASE ACITIVTY  !!!!!  @@@@@@@@@@@@@@@@");
	}

	/**
	 * Must stay paired with onPause, which unregisters the connectivity receiver and unsubscribes
	 * the asset. For a guest the user slider is hidden; for a logged-in user the slider is filled
	 * and, once the token check reports valid, open positions and balance are reloaded, while an
	 * expired token sends the user to the login screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON RESUME BASE ACITIVTY    @@@@@@@@@@@@@@@@");
		// check if user exists
		if (DataManager.isCurrentActiveUserExist()){
			populateUserInfoSlider();
		}
		else{ // hide it
			userInfoSlider.setVisibility(View.GONE);
		}
		
		// The receiver is registered before the callback is set, and the callback is this
		// activity, so connectivity events reach onConnectNetwork and onDisconnectNetwork.
		ConnectionChangeManager.registerConnectivityReciever(BaseTradeActivity.this);
		ConnectionChangeManager.setConnectivityChangeCallback(this);
		// Check if token expired
		if (DataManager.isCurrentActiveUserExist()){
			AccountAPIManager.checkIfTokenExpired(BaseTradeActivity.this, new ExecutionCallback() {
				@Override
				public void onExecute(boolean isValid) {
					if (isValid){
						loadUserOpenPositions();
						updateUserBalance();
					}
					else{ // token expired goto login activity
						exitToLoginScreen();
					}					
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing null removes every pending runnable, so stream points posted before the pause do
		// not touch views after it.
		exectutionHandelr.removeCallbacksAndMessages(null);
		removeAssetsFromStreaming();
		ConnectionChangeManager.unregisterConnectivityReciever(BaseTradeActivity.this);
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON PAUSE BASE ACITIVTY    @@@@@@@@@@@@@@@@");
	}

	/**
	 * When the streamer is already connected, this activity takes over as its callback and
	 * subscribes at once; otherwise only a connection is started, and the subscription happens
	 * later in onConnect.
	 */
	protected void startAssetsStreaming(){
		if(StreamerManager.isConnected()){
			StreamerManager.setCurrentResultCallback(BaseTradeActivity.this);
			StreamerManager.addAssestsForUpdate(streamJSONassets);
		}
		else{
			StreamerManager.startStreaming(BaseTradeActivity.this);
		}
	}

	/**
	 * When the streamer is not connected nothing is unsubscribed.
	 */
	protected void removeAssetsFromStreaming(){
		if(StreamerManager.isConnected()){
			StreamerManager.removeAssetsFromUpdate(streamJSONassets);
		}
	}


	/**
	 * Order matters here: saved state is restored into DataManager before the asset is looked up,
	 * the handler and API managers exist before any listener is wired, and setContentView must run
	 * before every findViewById.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON CREATE BASE ACITIVTY    @@@@@@@@@@@@@@@@");
		// restore data and settings state
		DataAndSettingStateLoader.reObtainDataAndSettingsState(BaseTradeActivity.this);
		
		// On recreation, restores the product type; for any type other than one-touch it adds the
		// saved asset ids back to workingInViewAssetsList, skipping ids that DataManager no longer
		// knows. For sixty-seconds products, each restored asset's rule list is replaced by the
		// single rule cached for its id.
		if (savedInstanceState != null){
			DataManager.currentProductType = savedInstanceState.getInt(SAVED_GAME_TYPE);
			if(DataManager.currentProductType != AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION){
				int[] assetIdList = savedInstanceState.getIntArray(SAVED_WORKING_LIST);
				if (assetIdList.length > 0){
					for (int i = 0; i < assetIdList.length; i++) {
						// add them to workingInViewAssetsList
						Asset asset = DataManager.getAsset(assetIdList[i]);
						if (asset != null){
							DataManager.workingInViewAssetsList.add(asset);
							// if 60 sec, then re-add its sixty seconds rule
							if (DataManager.currentProductType == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS){
								if (DataManager.sixtySecondRules.containsKey(asset.id)){
									asset.ruleSixtySeconds.clear();
									asset.ruleSixtySeconds.add(DataManager.sixtySecondRules.get(asset.id));
								}
							}
						}
					}
				}
			}
			else{
				// One-touch state saves no id list, so the local arrays are prepared from the
				// restored product type instead.
				DataManager.prepareLocalArraysByProductType();
			}
		}
		
		// The activity is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		exectutionHandelr = new GeneralHandler();

		generalAPIManager = new GeneralAPIManager(BaseTradeActivity.this);
		positionsAPIManager = new PositionsAPIManager(BaseTradeActivity.this);
		customerAPIManager = new CustomerAPIManager(BaseTradeActivity.this);
		depositAPIManager = new DepositAPIManager(BaseTradeActivity.this);
		Intent intent = getIntent();
		if (intent != null){
			// When the extra is missing, assestID becomes -1 and DataManager.getAsset is asked for
			// -1.
			assestID = intent.getIntExtra("asset_ID", -1);
		}

		myAsset = DataManager.getAsset(assestID);
		setContentView(R.layout.trade_view_activity_layout);
		initTopViewBar();


		initUserInfoSlider();
		initNetworkErrorView();
		notificationExpiryContainer = (LinearLayout) findViewById(R.id.notificationExpiryContainer);
		notificationExpiryTextView = (TextView) findViewById(R.id.notificationExpiryTextView);

		// The shared symbols are built on first use, because the label formatter below needs them.
		if (FormaterManager.decimalSymbols == null){
			FormaterManager.initFormater();
		}

		// The empty pattern leaves the digit counts to setTailDigitLablesViewFormater.
		bigLableViewFormater = new DecimalFormat("", FormaterManager.decimalSymbols);

		smallGraphloadingProgressBar = (CustomProgressBar) findViewById(R.id.smallGraphProgressBar);

		amountBtPlus = (ImageButton) findViewById(R.id.amountBtPlus1); 
		amountBtPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				plusButtonAction();
			}
		});
		amountBtMinus = (ImageButton) findViewById(R.id.amountBtMinus1); 
		amountBtMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				minusButtonAction();
			}
		});
		optionListPickerBt = (ImageButton) findViewById(R.id.optionPicker_Bt1);

		rightDateViewLayout =  (LinearLayout) findViewById(R.id.rightDateViewLayout);
		smallGraphAndSurfaceViewContainer = (RelativeLayout) findViewById(R.id.graphAndSurfaceContainer);
		topViewsContainer = (LinearLayout) findViewById(R.id.upperLay);
		bottomButtonContainer = (RelativeLayout) findViewById(R.id.bottomButtonLay);
		expandedViewContainer = (RelativeLayout) findViewById(R.id.expandedViewContainer);

		bottomTitle1  = (TextView) findViewById(R.id.bottomTitle1); 
		bottomTitle2  = (TextView) findViewById(R.id.bottomTitle2); 
		bottomTitle3  = (TextView) findViewById(R.id.bottomTitle3); 
		bottomTitle4  = (TextView) findViewById(R.id.bottomTitle4); 
		bottomTitle5  = (TextView) findViewById(R.id.bottomTitle5); 
		optionSpinnertextView  = (TextView) findViewById(R.id.optionSpinnerTextView1); 
		imageIconView2  = (ImageView) findViewById(R.id.imageButtonSell);

		investmentTitleView = (TextView) findViewById(R.id.investmentTitleView);
		timeTitleView= (TextView) findViewById(R.id.timeTitleView);

		investmentAmountEditText = (CustomBackEditText) findViewById(R.id.amountView1);
		investmentAmountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// Rewrites the field to the currency sign plus the whole-number part of what was
				// typed. Every character that is neither a digit nor a dot is stripped, which also
				// removes the sign added on the previous pass: "$12a5.7" becomes "125.7",
				// BigDecimal 125.7, shown as the sign plus "125".
				if (!notUpdateFlag)
				{
					String str = editable.toString();
					notUpdateFlag = true;
					str = str.replaceAll("[^\\d.]", "");
					
					// A leading dot is removed: ".5" becomes "5", and a lone "." becomes "", which
					// is read as 0. Two points leave ".", which is read as 0 too.
					if (str.startsWith(".")) {
						if (str.length() > 1) {
							str = str.substring(1, str.length());
						}
						else {
							str = str.replace(".","");
						}
					}

					if(str.length() == 0 || str.equals(".")){
						// set value to 0
						userInvestmentAmount = new BigDecimal(0);
					}
					else{
						userInvestmentAmount = new BigDecimal(str);
					}
					
					// This setText fires the watcher again, and notUpdateFlag absorbs that call;
					// the stored userInvestmentAmount keeps its fraction even though only intValue
					// is shown.
					investmentAmountEditText.setText(DataManager.getCustomerCurrencySign() + String.valueOf(userInvestmentAmount.intValue()));
					// The subclass hook runs after userInvestmentAmount is updated, so it sees the
					// new value.
					onInvestmentAmmountChangeCallback();
					// setText moves the cursor, so it is put back at the end of the text.
					investmentAmountEditText.setSelection(investmentAmountEditText.length());
				}
				else
				{
					notUpdateFlag = false;
				}
			}
		});

		// The small graph is created first because the label overlay is sized from its top and
		// bottom offsets; the overlay is then added over the graph, filling the container.
		XYPlot myXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
		smallDynamicGraph = new DynamicGraph(this, myXYPlot, false);
		labelRateDrawer = new LabelRateDrawer(this, smallDynamicGraph.getTopViewOffset(),
				smallDynamicGraph.getBottomViewOffset(), 6); 
		// Hardware layers exist only from API 11 (Honeycomb) on, hence the version checks here and
		// below.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			labelRateDrawer.setLayerType(View.LAYER_TYPE_HARDWARE , null);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		smallGraphAndSurfaceViewContainer.addView(labelRateDrawer, layoutParams);
		// Subclass buttons are built only after all base views are bound.
		initiateBottomViewButtons();
		isInititialLounch = true;
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			bottomButtonContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			topViewsContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		
	}

	/**
	 * Needs initUserInfoSlider to have run, since currentBalanceTitle and depositMoneyBt are bound
	 * there.
	 */
	@Override
	void initiateViewsWithProperTextLanguage() {
		currentBalanceTitle.setText(LanguageManager.getLanguageStringValue("currentBalance"));
		investmentTitleView.setText(LanguageManager.getLanguageStringValue("investment"));
		bottomTitle1.setText(LanguageManager.getLanguageStringValue("payout"));
		bottomTitle3.setText(LanguageManager.getLanguageStringValue("protectedAmount"));
		depositMoneyBt.setText(LanguageManager.getLanguageStringValue("deposit"));
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP returns to an existing LoginActivity in the stack, closing the
	 * activities above it, instead of stacking a new copy.
	 */
	protected void exitToLoginScreen(){
		Intent intent = new Intent(BaseTradeActivity.this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Builds a fresh subscription list: the "time" channel, this asset's "asset_<id>" channel and,
	 * for a logged-in user when configData.isMetaTraderPlatform is false, the
	 * "customerBalance_<labelName>_<customerId>" channel. For asset 7 a guest gets
	 * ["time","asset_7"]. onStream looks up the same key strings, so the two must stay in step.
	 */
	protected void prepareAssetForStream(){
		streamJSONassets = new JSONArray();
		streamJSONassets.put("time");
		streamJSONassets.put("asset_" + assestID);
		if (DataManager.isCurrentActiveUserExist() && !AppConfigAndVars.configData.isMetaTraderPlatform){
			streamJSONassets.put("customerBalance_" + AppConfigAndVars.configData.labelName +"_"+ String.valueOf(DataManager.currentCustomer.id));
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initUserInfoSlider(){
		userSliderContainer = (RelativeLayout) findViewById(R.id.sliderHolder);
		userInfoSlider = (MultiDirectionSlidingDrawer) findViewById(R.id.myUserInfoSlider);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			userInfoSlider.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		userImageAvatar = (ImageView) findViewById(R.id.sliderUserImageAvatar);
		userName =(TextView) findViewById(R.id.sliderUserName);
		accountNum =(TextView) findViewById(R.id.userSliderAccountNumber1);
		userBalance =(TextView) findViewById(R.id.userSliderAccountBalance1);
		currentBalanceTitle = (TextView) findViewById(R.id.textView32);
		verticalUserBalance = (VerticalTextView) findViewById(R.id.sliderHandleBalance);

		depositMoneyBt = (Button) findViewById(R.id.depositMoneyBt);
		depositMoneyBt.setVisibility(View.GONE);
		// show the deposit button only if deposit types are configured or the platform is demo
		if ((AppConfigAndVars.configData.depositTypes != null && !AppConfigAndVars.configData.depositTypes.isEmpty()) 
				|| AppConfigAndVars.configData.isDemo){
			depositMoneyBt.setVisibility(View.VISIBLE);
			if (AppConfigAndVars.configData.depositTypes != null && !AppConfigAndVars.configData.depositTypes.isEmpty()){
				depositPickerDialogManager = new DepositPickerDialogManager(this);
				depositPickerDialogManager.setOnDepositTypePickListener(new DepositTypePickListener() {
					@Override
					public void OnDepositTypePick(int type) {
						// lounch activity						
						Intent intent = new Intent(BaseTradeActivity.this, DepositFundsActivity.class);
						intent.putExtra("depositType", type);
						intent.putExtra("isFromTrade", true);
						startActivity(intent);
					}
				});
			}
		}
		else{
			depositMoneyBt.setVisibility(View.GONE);
		}
		
		// With a demo configuration, only a customer whose isDemo is "1" gets the virtual deposit
		// dialog; otherwise the type picker opens if it was created, and the click does nothing if
		// it was not.
		depositMoneyBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// check if demo or real
				if (AppConfigAndVars.configData.isDemo){
					if (DataManager.currentCustomer.isDemo != null && DataManager.currentCustomer.isDemo.equals("1")){
						// lauch deposit money dialog
						startDepositMoneyDialog();
					}
				}
				else{
					if (depositPickerDialogManager != null){
						depositPickerDialogManager.showDepositTypesDialog();
					}
				}

			}
		});


		// The balance on the slider handle is hidden while the drawer is open and shown again when
		// it closes, so the balance is not drawn twice.
		userInfoSlider.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				verticalUserBalance.setVisibility(View.INVISIBLE);
			}
		});

		userInfoSlider.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				verticalUserBalance.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * The refresh button of the network error bar runs on the UI thread: with a network it shows
	 * the active state, restarts streaming, calls the onStreamerDisconectDo hook and shows a
	 * reconnecting toast; without one it only shows an error toast.
	 */
	private void initNetworkErrorView(){
		networkNotificationContainer = (LinearLayout) findViewById(R.id.networkErrorContainer2);
		networkErrorNotificator = new NetworkErrorNotificator(BaseTradeActivity.this,
				networkNotificationContainer,
				new OnRefreshButtonListener() {
			@Override
			public void onRefreshClicked() {
				BaseTradeActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (ConnectionChangeManager.isNetworkAvailable(BaseTradeActivity.this)){
							networkErrorNotificator.showNetworkErrorNotificationActive();
							StreamerManager.startStreaming(BaseTradeActivity.this);
							onStreamerDisconectDo();
							ToastMessageManager.printShortToastMessage(BaseTradeActivity.this,
									LanguageManager.getLanguageStringValue("reconnectingToLiveTrading"));
						}
						else{
							ToastMessageManager.printShortToastMessage(BaseTradeActivity.this,
									LanguageManager.getLanguageStringValue("errorCheckInternetConnection"));
						}
					}
				});
			}
		});
	}

	/**
	 * Both loading helpers do nothing when the progress bar was not found.
	 */
	protected void showSmallGraphLoadingDialog() {
		if (smallGraphloadingProgressBar != null){
			smallGraphloadingProgressBar.setVisibility(View.VISIBLE);
			smallGraphloadingProgressBar.startLoadingAnimation();
		}
	}

	protected void hideSmallGraphLoadingDialog() {
		if (smallGraphloadingProgressBar != null){
			smallGraphloadingProgressBar.setVisibility(View.GONE);
			smallGraphloadingProgressBar.stopLoadingAnimation();
		}
	}
	
	/**
	 * Binds the landscape graph views, creates the large graph only if it does not exist yet, and
	 * wires six range buttons; each button stores its unit from 1 to 6 before calling
	 * handleLargeGraphUnitsPick. If the device is already in landscape, the large view opens at
	 * once.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initLargeGraphView(){
		// Large graph container
		largeGraphAndSurfaceViewContainer = (RelativeLayout) findViewById(R.id.bigGraphViewContainer);
		// Large graph absolute inner container
		largeGraphInnerContainer = (RelativeLayout) findViewById(R.id.largeGraphInnerContainer);
		// Hide it first
		largeGraphAndSurfaceViewContainer.setVisibility(View.GONE);
		largeGraphloadingProgressBar = (CustomProgressBar) findViewById(R.id.largeGraphProgressBar);
		largeGraphButtonsContainer = (LinearLayout) findViewById(R.id.largeGraphButtonsLayout);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			largeGraphButtonsContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		
		if (largeDynamicGraph == null){
			XYPlot myXYPlot = (XYPlot) findViewById(R.id.myLargeSimpleXYPlot);
			largeDynamicGraph = new DynamicGraph(this, myXYPlot, true);
		}
		
		bt1 = (CheckBox) findViewById(R.id.timeButton1);
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentLargeGraphUnits = 1;
				handleLargeGraphUnitsPick();
			}
		});
		
		bt2 = (CheckBox) findViewById(R.id.timeButton2);
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentLargeGraphUnits = 2;
				handleLargeGraphUnitsPick();
			}
		});
		bt3 = (CheckBox) findViewById(R.id.timeButton3);
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentLargeGraphUnits = 3;
				handleLargeGraphUnitsPick();
			}
		});
		bt4 = (CheckBox) findViewById(R.id.timeButton4);
		bt4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentLargeGraphUnits = 4;
				handleLargeGraphUnitsPick();
			}
		});
		bt5 = (CheckBox) findViewById(R.id.timeButton5);
		bt5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentLargeGraphUnits = 5;
				handleLargeGraphUnitsPick();
			}
		});

		bt6 = (CheckBox) findViewById(R.id.timeButton6);
		bt6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentLargeGraphUnits = 6;
				handleLargeGraphUnitsPick();
			}
		});

		// check orientation
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			showLargeLandscapeFraphView();
		}
	}
	
	/**
	 * Maps currentLargeGraphUnits to a time span in ms and a cache key suffix, so each range is
	 * cached apart from the plain-id key the small graph uses. Unit 2 on asset 7 gives 86,400,000
	 * ms and key "7d". A unit outside 1..6 keeps the one-hour span and the plain id key, and no
	 * button stays checked.
	 */
	private void handleLargeGraphUnitsPick(){
		long graph_Range = 3600000L;
		String key = String.valueOf(assestID);
		
		switch (currentLargeGraphUnits) {
		case 1:
			bt1.setChecked(true);
			graph_Range = 3600000L; // 1 hour
			key = String.valueOf(assestID);
			break;
		case 2:
			bt2.setChecked(true);
			graph_Range = 86400000L; // 1 day
			key = String.valueOf(assestID) + "d";
			break;
		case 3:
			bt3.setChecked(true);
			graph_Range= Long.parseLong("604800000"); // 7 days
			key = String.valueOf(assestID) + "w";
			break;
		case 4:
			bt4.setChecked(true);
			// Long parsing is needed from here on: 2,678,400,000 ms (31 days) and the longer spans
			// exceed int's maximum of 2,147,483,647.
			graph_Range= Long.parseLong("2678400000");// 31 days
			key = String.valueOf(assestID) + "m";
			break;
		case 5:
			bt5.setChecked(true);
			graph_Range= Long.parseLong("31536000000");// 365 days
			key = String.valueOf(assestID) + "y";
			break;
		case 6:
			bt6.setChecked(true);
			graph_Range= Long.parseLong("157680000000");// 5 years
			key = String.valueOf(assestID) + "y5";
			break;
		default:
			break;
		}

		// Unchecks every other button, so the six checkboxes behave as one radio group.
		if (currentLargeGraphUnits != 1){
			bt1.setChecked(false);
		}
		if (currentLargeGraphUnits != 2){
			bt2.setChecked(false);
		}
		if (currentLargeGraphUnits != 3){
			bt3.setChecked(false);
		}
		if (currentLargeGraphUnits != 4){
			bt4.setChecked(false);
		}
		if (currentLargeGraphUnits != 5){
			bt5.setChecked(false);
		}
		if (currentLargeGraphUnits != 6){
			bt6.setChecked(false);
		}

		// Units 3 to 6 (a week and longer) use month-style axis labels; the hour and day ranges
		// use time labels.
		if (currentLargeGraphUnits > 2){
			largeDynamicGraph.setDomainValueFormatMonth();
		}
		else{
			largeDynamicGraph.setDomainValueFormatTime();
		}
		// The unit itself is passed as the server interval type for a full fetch.
		getAssetGraphHistoryForLargeGraphData(key, assestID, currentLargeGraphUnits, graph_Range);
	}
	
	/**
	 * Reads DataManager.currentCustomer without a null check, so callers only call it when a user
	 * exists. bringToFront keeps the slider drawn above the graph views.
	 */
	protected void populateUserInfoSlider(){
		userInfoSlider.setVisibility(View.VISIBLE); // just in case
		userInfoSlider.bringToFront();
		userName.setText(DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName);

		accountNum.setText(LanguageManager.getLanguageStringValue("accountNumber")+ " " + String.valueOf(DataManager.currentCustomer.id));
		userBalance.setText(DataManager.getCustomerCurrencySign() + DataManager.currentCustomer.accountBalance);
		verticalUserBalance.setText(DataManager.getCustomerCurrencySign() + DataManager.currentCustomer.accountBalance);
	}

	/**
	 * The position counter starts hidden at "0" and is shown only when updateOpenPositionCounter
	 * receives a nonzero size.
	 */
	protected void initTopViewBar(){
		actionTitle = (TextView) findViewById(R.id.actionTitle1);
		openPositionsCount = (TextView) findViewById(R.id.openPosCounter);
		openPositionsCount.setText("0");
		openPositionsCountVontainer = (LinearLayout) findViewById(R.id.numViewCounterContainer);
		openPositionsCountVontainer.setVisibility(View.INVISIBLE);
		topViewBarButton = (Button) findViewById(R.id.topActionButton1);
		topViewBarButton.setText(LanguageManager.getLanguageStringValue("openPositions"));
		
		topViewBarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user with a valid token opens PositionsActivity with launch mode 1
				// and the current game type. An expired token clears the customer's private data
				// before going to login, and a guest gets the login suggestion dialog.
				if (DataManager.isCurrentActiveUserExist()){
					AccountAPIManager.checkIfTokenExpired(BaseTradeActivity.this, new ExecutionCallback() {
						@Override
						public void onExecute(boolean isValid) {
							if (isValid){
								Intent intent = new Intent(BaseTradeActivity.this, PositionsActivity.class);
								intent.putExtra("lounchMode", 1);
								intent.putExtra("gameType", currentGameType);
								startActivity(intent);
							}
							else{ // token expired goto login activity
								DataManager.clearCustomerPrivateData();								
								exitToLoginScreen();								
							}					
						}
					});
				}
				else{
					startLoginSuggestionDialog();
				}
			}
		});
	}

	/**
	 * Removes the label and blocks stream points until history is drawn. With no cache, it fetches
	 * history with interval type 1 and caches it under the plain id. With a cache whose last point
	 * is over two minutes old, it fetches only the gap, in seconds, with type 0 and merges it into
	 * the cached object. Otherwise it draws the cache directly. Every path shows the history over
	 * one hour (3,600,000 ms).
	 */
	protected void getAssetGraphHistoryForSmallGraphData(final int assetId){
		labelRateDrawer.removeLabel();
		allowStreamerGraphUpdates = false;
		final AssetGraphData graphData = DataManager.getAssetCachedGraphData(String.valueOf(assetId));
		if (graphData == null){
			// get array from server
			smallDynamicGraph.removeAndClearGraphDataFromView();
			showSmallGraphLoadingDialog();
			generalAPIManager.getAssetGraphHistoryData(1, assetId, 1, new GraphDataCallback() {
				@Override
				public void onGraphDataRecived(AssetGraphData newGraphData) {
					hideSmallGraphLoadingDialog();
					if (newGraphData != null){
						// The response is drawn only if the activity still shows the same asset,
						// but it is cached either way.
						if (newGraphData.assetId.equals(String.valueOf(assestID))){
							smallDynamicGraph.setGraphData(newGraphData, 3600000L);
						}
						DataManager.saveAssetGraphDataToCache(newGraphData.assetId, newGraphData);
						// History carries no up or down direction, so the label and rating view
						// use grey; stream updates later use green or red.
						updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, newGraphData.getLastPoint().y);
						currentRateValue = String.valueOf(newGraphData.getLastPoint().y);
						allowStreamerGraphUpdates = true;
					}
					else{
						// On failure only a toast appears, and allowStreamerGraphUpdates stays
						// false, so stream points are not added to the graph until a later load
						// succeeds.
						ToastMessageManager.printLongToastMessage(BaseTradeActivity.this,
								LanguageManager.getLanguageStringValue("failedToGetGraphData"));
					}
				}
			});
		}
		else{ // check how long ago the cached data was last updated
			// Example: a last point 300,000 ms old exceeds 120,000, so a gap of 300,000 / 1000 =
			// 300 seconds is requested. The int cast limits the gap this can hold to 2,147,483,647
			// ms, about 24.8 days.
			int time_interval = (int) (AppConfigAndVars.getRealGMTtime() - graphData.getLastPoint().x);
			// if older than 2 min., get the missing part from server and merge it
			if (time_interval >  TWO_MIN_TIME_INTERVAL_MILLIS){ // get another graph and make union
				smallDynamicGraph.removeAndClearGraphDataFromView();
				showSmallGraphLoadingDialog();
				generalAPIManager.getAssetGraphHistoryData(
						time_interval / 1000, assetId, 0, new GraphDataCallback() {
							@Override
							public void onGraphDataRecived(AssetGraphData newGraphData) {
								hideSmallGraphLoadingDialog();
								if (newGraphData != null){
									// The gap is merged into the cached object fetched above, and
									// that merged object is what gets drawn.
									graphData.mergeNewGraphData(newGraphData);
									if (newGraphData.assetId.equals(String.valueOf(assestID))){
										smallDynamicGraph.setGraphData(graphData, 3600000L);
									}
									updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, graphData.getLastPoint().y);
									// The label value comes from the merged data, while
									// currentRateValue comes from the gap response's last point.
									currentRateValue = String.valueOf(newGraphData.getLastPoint().y);
									allowStreamerGraphUpdates = true;
								}
								else{
									ToastMessageManager.printLongToastMessage(BaseTradeActivity.this,
											LanguageManager.getLanguageStringValue("failedToGetGraphData"));
								}
							}
						});
			}
			else{ // don't update from server, use local stored asset graph data
				if (graphData.assetId.equals(String.valueOf(assestID))){
					smallDynamicGraph.setGraphData(graphData, 3600000L);
				}
				updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, graphData.getLastPoint().y);
				currentRateValue = String.valueOf(graphData.getLastPoint().y);
				allowStreamerGraphUpdates = true;
			}
		}
	}
	
	
	/**
	 * Uses the same cache-then-gap scheme as the small graph, but keyed by the range key and drawn
	 * over internalRange, with no check that the response matches the shown asset. A failed full
	 * fetch only shows a toast; a failed gap fetch still draws the cached data and re-enables
	 * stream points.
	 */
	protected void getAssetGraphHistoryForLargeGraphData(final String key,final int assetId, final int graphIntervalType, final long internalRange){
		labelRateDrawer.removeLabel();
		final AssetGraphData graphData = DataManager.getAssetCachedGraphData(key);
		if (graphData == null){
			// get array from server
			largeDynamicGraph.removeAndClearGraphDataFromView();
			largeGraphloadingProgressBar.setVisibility(View.VISIBLE);
			largeGraphloadingProgressBar.startLoadingAnimation();
			generalAPIManager.getAssetGraphHistoryData(1, assetId, graphIntervalType, new GraphDataCallback() {
				@Override
				public void onGraphDataRecived(AssetGraphData mygraphData) {
					largeGraphloadingProgressBar.setVisibility(View.GONE);
					largeGraphloadingProgressBar.stopLoadingAnimation();
					if (mygraphData != null){
						largeDynamicGraph.setGraphData(mygraphData, internalRange);
						DataManager.saveAssetGraphDataToCache(key, mygraphData);
						allowStreamerGraphUpdates = true;
					}
					else{
						ToastMessageManager.printLongToastMessage(BaseTradeActivity.this,
								LanguageManager.getLanguageStringValue("failedToGetGraphData"));
					}
				}
			});
		}
		else{ // check how long ago the cached data was last updated
			int time_interval = (int) (AppConfigAndVars.getRealGMTtime() - graphData.getLastPoint().x);
			// if older than 2 min., get the missing part from server and merge it
			if (time_interval >  TWO_MIN_TIME_INTERVAL_MILLIS){ // get another graph and make union
				largeDynamicGraph.removeAndClearGraphDataFromView();
				largeGraphloadingProgressBar.setVisibility(View.VISIBLE);
				largeGraphloadingProgressBar.startLoadingAnimation();
				generalAPIManager.getAssetGraphHistoryData(time_interval / 1000, assetId, 0, 
						new GraphDataCallback() {
							@Override
							public void onGraphDataRecived(AssetGraphData mygraphData) {
								largeGraphloadingProgressBar.setVisibility(View.GONE);
								largeGraphloadingProgressBar.stopLoadingAnimation();
								if (mygraphData != null){
									graphData.mergeNewGraphData(mygraphData);
								}
									largeDynamicGraph.setGraphData(graphData, internalRange);
									allowStreamerGraphUpdates = true;
							}
				});
			}
			else{ // don't update from server, use local stored asset graph data
				largeDynamicGraph.setGraphData(graphData, internalRange);
				allowStreamerGraphUpdates = true;
			}
		}
	}
	
	// 	-----------------------------------  Streaming Callbacks  ---------------------------------
	@Override
	public void onConnect() {
		// Runs on the UI thread: it hides the error bar and subscribes the current list, which
		// prepareAssetForStream must already have built.
		runOnUiThread(new Runnable() {
			public void run() {
				networkErrorNotificator.hideNetworkErrorNotification();
				// Start assets streaming (To show the graph)
				StreamerManager.addAssestsForUpdate(streamJSONassets);
			}
		});
	}

	/**
	 * Parses one stream message as a JSON array of objects; each object may carry this asset's
	 * rate ("asset_<id>" with "rate" and "lastUpdated"), the customer balance or the server time.
	 * When several objects carry a rate, the last one wins, since rate and nGraphPoint are
	 * overwritten. Any exception ends the loop, yet updateUIviews still runs with whatever was
	 * found; with no point it only calls onStreamDo(rate).
	 */
	@Override
	public void onStream(String stream) {
		String rate = null; 
		GraphPoint nGraphPoint = null;
		try {
			JSONArray jsonArray = new JSONArray(stream);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject assetObject = jsonArray.getJSONObject(i);
				String newRate = null;
				String lasUpdated = null;
				// Update rate
				if (assetObject.has("asset_"+ assestID)){
					JSONObject info = assetObject.getJSONObject("asset_"+ assestID);
					newRate = info.getString("rate");
					lasUpdated = info.getString("lastUpdated");
				}
				// Handle data (add it to new variables)
				if (newRate != null && !newRate.equals("") && newRate != ""){
					// Create new ratePoint of data
					nGraphPoint = new GraphPoint();
					Date date = null;
					// When lastUpdated is missing or fails to parse, x stays as the new GraphPoint
					// set it, and only y is filled.
					if (lasUpdated != null ){
						try {
							date = FormaterManager.streamerTimeFormater.parse(lasUpdated);
						} catch (ParseException e) {
							mLogger.printError(e.getMessage());
						}
						if (date!= null){
							nGraphPoint.x = date.getTime();
						}
					}

					// A rate that is not numeric throws here, and the outer catch then ends
					// parsing of the whole message.
					nGraphPoint.y = Float.valueOf(newRate);
					rate = newRate;
				}

				// If current user - got customer balance
				if(DataManager.isCurrentActiveUserExist()){
					// Balance updates come only for a logged-in user, and only when the channel
					// was added in prepareAssetForStream.
					if (assetObject.has("customerBalance_" + AppConfigAndVars.configData.labelName +"_"+ String.valueOf(DataManager.currentCustomer.id))){
						String newBalance = null;
						try {
							newBalance = assetObject.getJSONObject("customerBalance_" + AppConfigAndVars.configData.labelName +"_"+ String.valueOf(DataManager.currentCustomer.id)).getString("balance");
						} catch (JSONException e) {
							mLogger.printError(e.getMessage());
						}

						if (newBalance != null && !newBalance.equals("")){
							// Format as string
							String value = new BigDecimal(newBalance).stripTrailingZeros().toPlainString();
							// Save value
							DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id),value);
							DataManager.currentCustomer.accountBalance = value;
							runOnUiThread(new Runnable() {
								public void run() {
									userBalance.setText(DataManager.getCustomerCurrencySign() + DataManager.currentCustomer.accountBalance);
									verticalUserBalance.setText(DataManager.getCustomerCurrencySign() + DataManager.currentCustomer.accountBalance);
									userInfoSlider.postInvalidate();
								}
							});
						}
					}
				}
				//Update time- in constant time
				if (assetObject.has("time")){
					try {
						// The server clock is stored on every message that carries it, and
						// cache-age checks go through AppConfigAndVars.getRealGMTtime.
						long serverTime = assetObject.getLong("time");
						AppConfigAndVars.setServerRealGMTtime(serverTime);
					} catch (JSONException e) {
						mLogger.printError(e.getMessage());
					}
				}
			}
		}
		catch(Throwable ex){
			mLogger.printError(ex.getMessage());
		}
		//Handle data (add it to graph)
		updateUIviews(rate, nGraphPoint);
	}


	@Override
	public void onDisconnect( int code, String reason) {
		// Both disconnect and error show the inactive network bar on the UI thread; neither
		// reconnects by itself.
		runOnUiThread(new Runnable() {
			public void run() {
				networkErrorNotificator.showNetworkErrorNotificationNotActive();
			}
		});
	}


	@Override
	public void onError(Exception error) {
		runOnUiThread(new Runnable() {
			public void run() {
				networkErrorNotificator.showNetworkErrorNotificationNotActive();
			}
		});
	}
	//----------------------------------------------- Update UI ---------------------------------------------


	private void updateUIviews( final String rate,  final GraphPoint graphPoint) {
		// Posted to exectutionHandelr, so onPause can cancel it. The point goes to the large graph
		// in landscape mode and to the small one otherwise; addNewPointToGraph's result picks
		// green or red. While history loads the point is not added, isGreen stays false and the
		// label turns red anyway.
		exectutionHandelr.post(new Runnable() {
			@Override
			public void run() {
				if (graphPoint != null){
					boolean isGreen = false;
					
					if (allowStreamerGraphUpdates){
						if (isLandscapeGraphModeOn){
							isGreen = largeDynamicGraph.addNewPointToGraph(graphPoint, assestID);
						}
						else{
							isGreen = smallDynamicGraph.addNewPointToGraph(graphPoint, assestID);
						}
					}
					int color;
					int xmlColor;
					if (isGreen){
						color = AppConfigAndVars.GREEN_COLOR;
						xmlColor = R.drawable.green_color;
					}
					else{
						color = AppConfigAndVars.RED_COLOR;
						xmlColor = R.drawable.red_color;
					}
					updateLargeAndSmallLabels(color, xmlColor, graphPoint.y);
					currentRateValue = rate;
				}
				// The subclass hook runs for every message, even when rate is null.
				onStreamDo(rate);
			}
		});
	}
	
	/**
	 * The label is placed against the range of the graph now on screen. The big rate view shows
	 * the value with tailDigits fraction digits and enlarges its tail by 1.5: with a dot separator
	 * and tailDigits 5, 1.23456 becomes "1.23456" with "456" enlarged; with tailDigits 2, 105.5
	 * becomes "105.50" with "50" enlarged; with tailDigits 0, only the last character is enlarged.
	 */
	protected void updateLargeAndSmallLabels(int smallLabelColor, int largeLabelColorRes, float value){
		setTailDigitLablesViewFormater();
		
		if (isLandscapeGraphModeOn){
			labelRateDrawer.updateLabel(value, largeDynamicGraph.getRangeMin() , largeDynamicGraph.getRangeMax(),smallLabelColor);
		}
		else{
			labelRateDrawer.updateLabel(value, smallDynamicGraph.getRangeMin() , smallDynamicGraph.getRangeMax(), smallLabelColor);
		}
		if (ratingView != null){
			AnimationManager.makeBlinkAnimationTrade(BaseTradeActivity.this, ratingView, largeLabelColorRes, true, true);
		}
		// A value of 0 leaves the big rate view unchanged.
		if (value != 0 && bigRateView != null && !bigRateView.equals("")){
			String newRate  = bigLableViewFormater.format(value);
			SpannableString text = new SpannableString(newRate);
			if (myAsset.tailDigits >= 3){
				text.setSpan(new RelativeSizeSpan((float) 1.5), text.length() - 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else{
				if (myAsset.tailDigits > 0){
					text.setSpan(new RelativeSizeSpan((float) 1.5), text.length() - myAsset.tailDigits, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else{
					text.setSpan(new RelativeSizeSpan((float) 1.5), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			bigRateView.setText(text);
		}
	}
	
	protected void setTailDigitLablesViewFormater() {
		// Minimum and maximum are set equal, so trailing zeros are kept and every rate has the
		// same width; the label drawer gets the same digit count.
		bigLableViewFormater.setMaximumFractionDigits(myAsset.tailDigits);
		bigLableViewFormater.setMinimumFractionDigits(myAsset.tailDigits);
		bigLableViewFormater.setMinimumIntegerDigits(1);

		labelRateDrawer.setDrawerTailDigitFormater(myAsset.tailDigits);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login or account opening, the stored customer is loaded from the
		// database along with its favourite assets, the slider is filled and the subscription list
		// is rebuilt to include the balance channel, and then the subclass hook runs; this method
		// itself does not subscribe the new list.
		switch (requestCode){
		case MainTabActivity.LOGIN_ACITVITY_REQUEST_CODE:
		case MainTabActivity.OPEN_ACCOUNT_ACITVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK){
				if (ValuesAndPreferencesManager.getUserLoginID() != -1){
					Customer customer = DataManager.getCustomerFromDB(ValuesAndPreferencesManager.getUserLoginID());
					if (customer != null){
						DataManager.currentCustomer = customer;
						// get all favorite assets
						DataManager.getCustomerFavoriteAssetsFromDB();
						// resubscribe to stream
						removeAssetsFromStreaming();
						populateUserInfoSlider();
						// make new stream
						prepareAssetForStream();
						onTradeActivityResult();
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	protected void updateOpenPositionCounter(int size){
		// update counter
		if (size == 0){
			// With no open positions the badge is hidden and its text left unchanged.
			openPositionsCountVontainer.setVisibility(View.INVISIBLE);
		}
		else{
			openPositionsCountVontainer.setVisibility(View.VISIBLE);
			openPositionsCount.setText(String.valueOf(size));
		}
	}
	
	@Override
	public void onConnectNetwork() {
		// Called by the connectivity receiver when a network appears; it restarts streaming, and
		// onConnect later restores the subscription.
		if (ConnectionChangeManager.isNetworkAvailable(BaseTradeActivity.this)){
			networkErrorNotificator.showNetworkErrorNotificationActive();
			StreamerManager.startStreaming(BaseTradeActivity.this);
		}
		else{
			ToastMessageManager.printShortToastMessage(BaseTradeActivity.this,
					LanguageManager.getLanguageStringValue("errorCheckInternetConnection"));
		}
	}


	@Override
	public void onDisconnectNetwork() {
		// While islargeTimerViewOn is true the error bar is not shown on network loss.
		if (!islargeTimerViewOn){
			networkErrorNotificator.showNetworkErrorNotificationNotActive();
		}		
	}

	/**
	 * Empty hooks for the amount buttons; only subclasses give them behaviour.
	 */
	protected void plusButtonAction(){		
	}
	
	protected void minusButtonAction(){
	}
	
	protected abstract void onInvestmentAmmountChangeCallback();
	
	protected void onStreamerDisconectDo(){}
	
	protected void onStreamDo(String val){}
	
	protected void onTradeActivityResult(){}
	
	protected abstract void loadUserOpenPositions();
	
	protected abstract void cancelPosition(String message);
	
	protected abstract void initiateBottomViewButtons();

	/**
	 * Token-checked entry point for a put: a valid token runs setLocalPut, which subclasses
	 * extend, and an expired one goes to login. A guest has private customer data cleared and gets
	 * the login suggestion dialog. setGlobalCall below follows the same path for a call.
	 */
	protected void setGlobalPut() {
		// Check if token expired
		if (DataManager.isCurrentActiveUserExist()){
			AccountAPIManager.checkIfTokenExpired(BaseTradeActivity.this,new ExecutionCallback() {
				@Override
				public void onExecute(boolean isValid) {
					if (isValid){
						setLocalPut();
					}
					else{ // token expired goto login activity
						exitToLoginScreen();
					}					
				}
			});
		}
		else{
			DataManager.clearCustomerPrivateData();
			startLoginSuggestionDialog();
		}
	}


	protected void setGlobalCall() {
		// Check if token expired
		if (DataManager.isCurrentActiveUserExist()){
			AccountAPIManager.checkIfTokenExpired(BaseTradeActivity.this, new ExecutionCallback() {
				@Override
				public void onExecute(boolean isValid) {
					if (isValid){
						setLocalCall();
					}
					else{ // token expired goto login activity
						exitToLoginScreen();
					}					
				}
			});

		}
		else{
			DataManager.clearCustomerPrivateData();
			startLoginSuggestionDialog();
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Chooses which graph gets stream points and whose range scales the label; the show and hide
	 * methods below set it.
	 */
	protected boolean isLandscapeGraphModeOn = false;

	/**
	 * Needs initLargeGraphView to have bound the large containers and graph. Switches to
	 * fullscreen and moves the label overlay: the small one is removed and a new drawer sized to
	 * the large graph's offsets, with 9 instead of 6, is added to the large container before the
	 * selected range is loaded.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void showLargeLandscapeFraphView() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		if (labelRateDrawer != null){
			smallGraphAndSurfaceViewContainer.removeView(labelRateDrawer);
		}
		labelRateDrawer = null;
		
		largeGraphAndSurfaceViewContainer.setVisibility(View.VISIBLE);
		
		largeDynamicGraph.removeAndClearGraphDataFromView();
		labelRateDrawer = new LabelRateDrawer(this, largeDynamicGraph.getTopViewOffset(),
				largeDynamicGraph.getBottomViewOffset(), 9); 
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			labelRateDrawer.setLayerType(View.LAYER_TYPE_HARDWARE , null);
		}
		
		largeGraphInnerContainer.addView(labelRateDrawer);
		handleLargeGraphUnitsPick();
		isLandscapeGraphModeOn = true;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void hideLargeLandscapeFraphView(){
		// Cleared first, so stream points go back to the small graph before the overlay is swapped
		// back to the small container.
		isLandscapeGraphModeOn = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (labelRateDrawer != null){
			largeGraphInnerContainer.removeView(labelRateDrawer);
		}
		labelRateDrawer = null;
		
		largeGraphAndSurfaceViewContainer.setVisibility(View.GONE);
		
		labelRateDrawer = new LabelRateDrawer(this, smallDynamicGraph.getTopViewOffset(),
				smallDynamicGraph.getBottomViewOffset(), 6); 
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			labelRateDrawer.setLayerType(View.LAYER_TYPE_HARDWARE , null);
		}
		
		smallGraphAndSurfaceViewContainer.addView(labelRateDrawer);
	}

	/**
	 * Numeric-only input. An empty entry does nothing; a value above 1000 is capped, so "2500"
	 * deposits "1000".
	 */
	private void startDepositMoneyDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(BaseTradeActivity.this);
		final EditText input = new EditText(BaseTradeActivity.this); 
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		alert.setTitle(LanguageManager.getLanguageStringValue("deposit"));
		alert.setMessage(LanguageManager.getLanguageStringValue("virtualDepositMessage").replace("%@", DataManager.getCustomerCurrencySign()));
		alert.setView(input);

		alert.setPositiveButton(LanguageManager.getLanguageStringValue("approve"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				String value = input.getText().toString().trim();
				if (!value.equals("")){
					if (Float.parseFloat(value) > 1000){
						value = "1000";
					}
					dialog.dismiss();
					depositBonusMoney(value);
				}
			}
		});

		alert.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();	
	}

	/**
	 * Requests a demo "bonus" deposit for the current customer. Success needs a valid response
	 * with both connection and operation status flags set. An invalid response shows the server
	 * error notice and, since success stays false, the failure dialog as well. The loading dialog
	 * is removed after the success dialog is shown but before the failure dialog.
	 */
	private void depositBonusMoney(String sum){
		showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
		depositAPIManager.depositMoneyToCustomerAccountDemo("bonus", DataManager.currentCustomer.id, sum, new DoneCallback() {

			@Override
			public void onDone(RestResponse result) {
				boolean success = false;
				if (result.isValidResponse()) {
					StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
					if (statusObj.isConnectionSuccessful && statusObj.isOperationStatusOK) {
						success = true;
						final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(BaseTradeActivity.this,
								LanguageManager.getLanguageStringValue("depositSuccessfulTitle"),
								LanguageManager.getLanguageStringValue("depositSuccessfulMessage"), -1);

						alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialogBuilder.dismiss();
							}
						});
						alertDialogBuilder.show();
					}
				} else {
					showServerErrorNotification(BaseTradeActivity.this);
				}
				removeLoadingDialog();
				if (!success){
					final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(BaseTradeActivity.this,
							LanguageManager.getLanguageStringValue("depositFailedTitle"),
							LanguageManager.getLanguageStringValue("depositFailedMessage"), -1);
					alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialogBuilder.dismiss();
						}
					});
					alertDialogBuilder.show();
				}
			}
		});
	}
	
	/**
	 * The base versions of setLocalPut and setLocalCall only make sure the streamer is connected.
	 */
	protected void setLocalPut(){
		if(!StreamerManager.isConnected()){
			StreamerManager.startStreaming(BaseTradeActivity.this);
		}
	}

	protected void setLocalCall() {
		if(!StreamerManager.isConnected()){
			StreamerManager.startStreaming(BaseTradeActivity.this);
		}
	}
	
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void returnToLogin() {
		super.returnToLogin();
		// From API 11 on, NEW_TASK with CLEAR_TASK starts login in a fresh task and drops the old
		// back stack. CLEAR_TASK does not exist before API 11, so the older path finishes
		// MainTabActivity's instance and this activity by hand.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			Intent intent = new Intent(BaseTradeActivity.this, LoginActivity.class);
			intent.putExtra("invalidToken", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(BaseTradeActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("invalidToken", true);
			MainTabActivity.activityInstance.finish();
			startActivity(intent);
			this.finish();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON DESTROY BASE ACTIVITY    @@@@@@@@@@@@@@@@");
	};
	
	protected void onStop() {
		super.onStop();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON STOP BASE ACTIVITY    @@@@@@@@@@@@@@@@");
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// show the help tutorial for a logged-in user when the window gets focus
		if (DataManager.isCurrentActiveUserExist() 
				&& currentGameType != AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION && hasFocus){
			launchHelpTutorial();
		}
	}
	
	/**
	 * Reads the on-screen rectangles of nine views in global coordinates and passes them to the
	 * tutorial dialog, so the layout must be finished. Streaming is started and the tutorial
	 * preference turned off only when the tutorial finishes. startedOnce is cleared whether or not
	 * the tutorial was enabled.
	 */
	private void launchHelpTutorial(){ 
		if (startedOnce)
		{ 
			if(ValuesAndPreferencesManager.isStartTutorial()){
				Rect bottomButtonsContainerRect = new Rect();
				Rect bottomPutButtonRect = new Rect();
				Rect leftContainerRect = new Rect();
				Rect leftPlusButtonRect = new Rect();
				Rect rightContainerRect = new Rect();
				Rect rightOpenButtonRect = new Rect();
				Rect centralAssetInfoBannerRect = new Rect();
				Rect userInfoSliderHandleRect = new Rect();
				Rect topBarButtonRect = new Rect();

				LinearLayout leftTopButtonsContainer = (LinearLayout) findViewById(R.id.leftTopButtonsContainer);
				RelativeLayout rightTopButtonsContainer = (RelativeLayout) findViewById(R.id.rightTopButtonsContainer);
				RelativeLayout assetInfoBanner = (RelativeLayout) findViewById(R.id.assetInfoBanner1);
				LinearLayout handle = (LinearLayout) findViewById(R.id.handle);

				// bottom buttons
				bottomButtonContainer.getGlobalVisibleRect(bottomButtonsContainerRect);
				putButton.getGlobalVisibleRect(bottomPutButtonRect);
				// top left buttons
				leftTopButtonsContainer.getGlobalVisibleRect(leftContainerRect);
				amountBtPlus.getGlobalVisibleRect(leftPlusButtonRect);
				// top right buttons
				rightTopButtonsContainer.getGlobalVisibleRect(rightContainerRect);
				optionListPickerBt.getGlobalVisibleRect(rightOpenButtonRect);
				// top Asset info banner
				assetInfoBanner.getGlobalVisibleRect(centralAssetInfoBannerRect);
				// User Info Slider visible handle
				handle.getGlobalVisibleRect(userInfoSliderHandleRect);
				// top bar button
				topViewBarButton.getGlobalVisibleRect(topBarButtonRect);
				UserTutorialDialog userTutorial = new UserTutorialDialog(BaseTradeActivity.this, 
						bottomButtonsContainerRect,
						bottomPutButtonRect,
						leftContainerRect,
						leftPlusButtonRect,
						rightContainerRect,
						rightOpenButtonRect,
						centralAssetInfoBannerRect,
						userInfoSliderHandleRect,
						topBarButtonRect,
						new FinishTutorialCallBack() {
							@Override
							public void onTutorialFinish() {
								// start streaming
								startAssetsStreaming();
								ValuesAndPreferencesManager.setTutorialEnabled(false);
							}
						});
				userTutorial.show();
			}	
			startedOnce = false;
		}
	}
	
	private void startLoginSuggestionDialog(){
		// The dialog is built once and not shown a second time while it is already on screen.
		if (dialog == null)
			dialog = LoginSuggestionDialog.createSuggestionLoginDialog(BaseTradeActivity.this);

		if (!dialog.isShowing()){
			dialog.show();
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// store the ids of the assets in view
		if(DataManager.currentProductType != AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION){
			int[] list = new int[DataManager.workingInViewAssetsList.size()];
			for (int i = 0; i < DataManager.workingInViewAssetsList.size(); i++) {
				list[i] = DataManager.workingInViewAssetsList.get(i).id;
			}
			savedInstanceState.putIntArray(SAVED_WORKING_LIST, list);
		}
		// store game type
		savedInstanceState.putInt(SAVED_GAME_TYPE, DataManager.currentProductType);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
// notification methods
	
	protected void showTopNotificationMessage() {
		// Needs initUpperNotificationLabelAnimation to have built the animations; the isShown
		// checks keep an already shown bar from fading in again and a hidden one from fading out.
		if (!notificationExpiryContainer.isShown()){
			notificationExpiryContainer.startAnimation(notificationfadeIn);
		}
	}

	protected void hideTopNotificationMessage() {
		if (notificationExpiryContainer.isShown()) {
			notificationExpiryContainer.startAnimation(notificationfadeOut);
		}
	}

	/**
	 * Both fades take 320 ms and keep their final alpha. Fade-in makes the bar visible when it
	 * starts so the fade can be seen, and fade-out sets it to GONE when it ends so it stops taking
	 * space.
	 */
	protected void initUpperNotificationLabelAnimation(){
		// Notify user
		notificationfadeIn = new AlphaAnimation(0.0f, 1.0f);
		notificationfadeIn.setDuration(320L);
		notificationfadeIn.setFillAfter(true);
		notificationfadeIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				notificationExpiryContainer.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		notificationfadeOut = new AlphaAnimation(1.0f, 0.0f);
		notificationfadeOut.setDuration(320L);
		notificationfadeOut.setFillAfter(true);
		notificationfadeOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				notificationExpiryContainer.setVisibility(View.GONE);
			}
		});
	}
	
	protected void updateUserBalance(){
		// Runs only when configData.isMetaTraderPlatform is true, the case where
		// prepareAssetForStream adds no balance channel. The views are filled from
		// DataManager.currentCustomer.accountBalance, and an exception while setting them is
		// swallowed.
		if (AppConfigAndVars.configData.isMetaTraderPlatform){
			customerAPIManager.getCustomerBalance(DataManager.currentCustomer.id,new CustomerBalanceResultCallback() {
				@Override
				public void onBalanceResult(String balance) {
					BaseTradeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BaseTradeActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									if (userBalance != null && verticalUserBalance != null && userInfoSlider != null ){
										try{
											userBalance.setText(DataManager.getCustomerCurrencySign() + DataManager.currentCustomer.accountBalance);
											verticalUserBalance.setText(DataManager.getCustomerCurrencySign() + DataManager.currentCustomer.accountBalance);
											userInfoSlider.postInvalidate();
										}
										catch(Exception ex){
											return;
										}
									}
								}
							});
						}});
				}
			});
		}
	}
	
	/**
	 * Pager adapter over a private copy of the given ids, with one page per id and pages built by
	 * createFragment. Returning POSITION_NONE makes notifyDataSetChanged recreate every page
	 * rather than reuse existing fragments.
	 */
	abstract class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<Integer> values = new ArrayList<Integer>();

		public MyFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Integer> values) {
			super(fm);
			this.values.clear();
			this.values.addAll(values); 
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}

		public abstract Fragment createFragment(int position);

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
