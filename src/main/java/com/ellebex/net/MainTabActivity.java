/*
 * Runs the app's main screen, where the user picks a product, then an asset type, then an asset to
 * trade, each step in its own tab whose layout handleTabViewSelection swaps in. Platform data is
 * loaded from internal storage or from the server and parsed into static DataManager collections.
 * showProductAssets then turns those collections into list rows; when a product has ten or fewer
 * assets in total it skips the type step and goes straight to the trade list. Live rates arrive
 * through StreamerManager callbacks, update the shared Asset objects, and are painted onto only
 * the visible rows through a handler queue. The lifecycle methods subscribe and unsubscribe the
 * streamed asset keys and the connectivity receiver, and a favorites mode swaps the list for the
 * user's saved assets until the user leaves it.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.adapters.AssetTypesListAdapter;
import com.ellebex.net.adapters.AssetsListAdapter;
import com.ellebex.net.animation.AnimationManager;
import com.ellebex.net.animation.MyViewAnimator;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.custom.NetworkErrorNotificator;
import com.ellebex.net.custom.ProductCustomViewAdapter;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.datamng.TypeVal;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.dialogs.LoginSuggestionDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.ApplicationRater;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.CustomUncaughtExpetionHandler;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.RegionCountryValidator;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class MainTabActivity extends BaseLoadingDialogActivity implements
		StreamerManager.ResultCallback, View.OnClickListener, ConnectionChangeManager.ConnectivityChangeCallback {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * choose how a result is handled.
	 */
	public static final int LOGIN_ACITVITY_REQUEST_CODE = 213;
	public static final int MY_ACCOUNT_ACITVITY_REQUEST_CODE = 215;
	public static final int OPEN_ACCOUNT_ACITVITY_REQUEST_CODE = 117;

	private GeneralAPIManager generalAPIManager;
	private ImageButton refreshMainDataBt;
	private LinearLayout networkNotificationContainer;
	private NetworkErrorNotificator networkErrorNotificator;

	/**
	 * Tab ids passed to handleTabChange and handleTabViewSelection; the numbers match the case
	 * note inside handleTabViewSelection.
	 */
	private static final int PRODUCT_TAB = 1;
	private static final int ASSETS_TAB = 2;
	private static final int TRADE_TAB = 3;
	/**
	 * Tab that was showing when favorites mode opened; closeFavoritesModeView reads it to decide
	 * which tab and which labels to restore.
	 */
	private int prevTabInView;

	/**
	 * Keys currently subscribed on the streamer: "time" followed by one "asset_<id>" per listed
	 * asset. Only startAssetsStreaming rebuilds it, so every path that changes the list must
	 * unsubscribe these keys before the rebuild replaces the array.
	 */
	private JSONArray streamedAssets;

	// top info label view
	private LinearLayout tradeInfoLabelView;
	private LinearLayout choseInfoLabelView;
	private AutofitTextView choseInfoLabeltitle1;
	private AutofitTextView choseInfoLabeltitle2;
	private AutofitTextView assetsType;
	private AutofitTextView assetsTypeTitle;
	private AutofitTextView productType;
	private AutofitTextView productTypeTitle;
	private TextView notAvailableStringTitle;

	// alert
	private AlertDialog suggestionDialog;

	// credential banner(login displays)
	private LinearLayout credentialsBanner;

	// buttom tab holder
	private LinearLayout tabsHolder;
	/**
	 * Created only after the first layout pass and only on Honeycomb or later, so it stays null
	 * until then and the show and hide helpers check for that.
	 */
	private MyViewAnimator viewAnimator;
	// tabs layouts
	private LinearLayout tradeTabLay;
	private LinearLayout assetsTabLay;
	private LinearLayout productsTabLay;

	// tab buttons
	private LinearLayout tradeTabBT;
	private LinearLayout assetsTabBT;
	private LinearLayout productsTabBT;

	private LinearLayout myPortfolioTabBT;
	private LinearLayout myAccountTabBT;
	// tab title
	private TextView tabTitle1;
	private TextView tabTitle2;
	private AutofitTextView tabTitle3;
	private TextView tabTitle4;
	private TextView tabTitle5;

	// tab content views
	private ListView assetsListView;
	private AssetsListAdapter assetsViewlistAdapter;

	// product picker view
	private LinearLayout productScrollContainerView;
	private ProductCustomViewAdapter productCustomViewAdapter;

	// product type picker view
	private ListView typesListView;
	private AssetTypesListAdapter typeslistAdapter;
	/**
	 * Backing list shared with typeslistAdapter; the type click handler reads it by row index, so
	 * it must hold the same items the adapter shows.
	 */
	private ArrayList<TypeVal> typesList = new ArrayList<TypeVal>();

	/**
	 * Starts on the product tab; onCreate shows that tab and the first layout pass hides the
	 * bottom bar while it is current.
	 */
	private int currentTabInView = PRODUCT_TAB;
	/**
	 * Cleared by logoutFromCurrentUser so that onDestroy skips stopping the execution pipeline;
	 * onResume sets it back to true.
	 */
	private boolean allowRelaseResource = true;

	protected static Activity activityInstance;
	/**
	 * Last result of showProductAssets from a product click: true means every asset of the product
	 * sits in one list under type separators, so a type click scrolls to its separator instead of
	 * filtering.
	 */
	private boolean isFuLLView = false;
	/**
	 * While true, the top button toggles edit mode instead of opening favorites, and the back
	 * button leaves favorites mode instead of asking to exit.
	 */
	private boolean isFavoritesMode = false;

	private Button loginButton;
	private Button openAccountButton;
	private TextView orTextView;
	private Button topViewButton;
	private TextView actionTitle;
	private LinearLayout topViewCounterHolder;
	private TextView topViewCounter;
	private LinearLayout notAavailableContainer;

	// open account progress bar
	private CustomProgressBar openAccountBtProgressBar;

	/**
	 * Passed to the login screen as "userEmail" only when not null.
	 */
	private String tempEmailString = null;

	/**
	 * Queue for row repaints requested by onStream; handlers that leave the trade list clear it
	 * first so queued repaints of that list are dropped.
	 */
	private UtilityFunctions.GeneralHandler uiUpdateHandler;

	@Override
	public void onStart() {
		super.onStart();
		// Settings and language are reloaded on every start, not only when the activity is
		// created.
		DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(this);

		mLogger.printInfo("@@@@@@@@@@@@@@@   ON SART MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
		// Analytics runs only when the config flag is exactly "1"; the null check treats a missing
		// flag as off. onStop uses the same test so start and stop stay paired.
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

		mLogger.printInfo("@@@@@@@@@@@@@@@   ON STOP MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON RESTART MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON RESUME MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
		// Set back to true so that a destroy after this resume stops the pipeline again, even if
		// an earlier logout had cleared the flag.
		allowRelaseResource = true;
		// Resubscribes the keys for whatever the list now holds, since onPause removed them.
		startAssetsStreaming();
		if (DataManager.isCurrentActiveUserExist()) {
			credentialsBanner.setVisibility(View.GONE);
			// The token check reports back through a callback; an expired token only drops the
			// screen into its logged-out state and does not leave it.
			AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {

				@Override
				public void onExecute(boolean isValid) {
					if (!isValid) {
						logoutFromCurrentUser();
					}
				}
			});

		}

		// The callback is set before the receiver is registered, and onPause unregisters the
		// receiver, so connectivity events reach this screen only while it is resumed.
		ConnectionChangeManager.setConnectivityChangeCallback(this);
		ConnectionChangeManager.registerConnectivityReciever(this);

		updateAppConfigDataIfNeeded();
		// Clears a network error banner left from earlier when the streamer is already connected
		// on resume.
		if (StreamerManager.isConnected()) {
			networkErrorNotificator.hideNetworkErrorNotification();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON PAUSE MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
		// Stops rate updates while the screen is hidden; onResume subscribes again with a freshly
		// built key array.
		StreamerManager.removeAssetsFromUpdate(streamedAssets);
		ConnectionChangeManager.unregisterConnectivityReciever(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when logoutFromCurrentUser has run since the last resume.
		if (allowRelaseResource)
			DataManager.executionPipeLine.requestStop();

		// The streamer is stopped 2000 ms after destruction by a Handler created on the calling
		// thread, not right away.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				StreamerManager.stopStreaming();
			}
		}, 2000);

		mLogger.printInfo("@@@@@@@@@@@@@@@   ON DESTROY MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
	}

	private void startAssetsStreaming() {
		// Builds the key array from the adapter's assets. For assets with ids 5 and 12 it yields
		// ["time", "asset_5", "asset_12"]. When already connected the keys are sent at once, but
		// only for a non-empty list. Otherwise streaming is started, and onConnect subscribes the
		// keys later if the list has rows by then.
		ArrayList<Asset> list = assetsViewlistAdapter.getAssetsItemsList();
		streamedAssets = new JSONArray();
		// "time" always comes first, so even an empty list produces a one-key array.
		streamedAssets.put("time");
		for (int i = 0; i < list.size(); i++) {
			streamedAssets.put("asset_" + String.valueOf((list.get(i).id)));
		}
		if (StreamerManager.isConnected()) {
			StreamerManager.setCurrentResultCallback(this);
			if (!list.isEmpty()) {
				StreamerManager.addAssestsForUpdate(streamedAssets);
			}
		} else {
			StreamerManager.startStreaming(this);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON CREATE MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
		setContentView(R.layout.main_activity_layout);

		generalAPIManager = new GeneralAPIManager(this);
		uiUpdateHandler = new UtilityFunctions.GeneralHandler();

		tabsHolder = (LinearLayout) findViewById(R.id.bottomTabHolder);

		// The bar's height is known only after layout, so it is read in a global layout listener
		// that removes itself on its first call. Jelly Bean renamed the removal method, hence the
		// two branches.
		ViewTreeObserver vto = tabsHolder.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					tabsHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					tabsHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				tabsHolder.getMeasuredWidth();
				int height = tabsHolder.getMeasuredHeight();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The animator needs the measured height. Before Honeycomb no animator exists
					// and the bar is shown or hidden through plain visibility. The product tab's
					// earlier hide call had no animator to act on, so the bar is hidden here with
					// zero duration.
					viewAnimator = new MyViewAnimator(tabsHolder, height);
					if (currentTabInView == PRODUCT_TAB) {
						viewAnimator.hideWithDuration(0);
					}
				}
			}
		});

		// The order matters: the credentials banner must exist before
		// verifyUserLoginAndGetUserInfoData uses it, and every label and adapter must exist before
		// handleTabViewSelection. The assets adapter is still null during the login check, which
		// is why that method tests for null.
		initTopViewBar();
		initTopInfoLabel();
		initCredentialsBanner();
		initNetworkErrorViewLabel();
		verifyUserLoginAndGetUserInfoData();
		initTabsLayouts();
		initAssetsListView();
		initTypesListView();
		initProductPickerView();
		notAavailableContainer = (LinearLayout) findViewById(R.id.optionNotAvailableContainer);
		notAvailableStringTitle = (TextView) findViewById(R.id.naTitle);
		// Shows the product tab directly, without going through the guard in handleTabChange; the
		// product picker is already filled, so its count label is correct.
		handleTabViewSelection(currentTabInView);
		// Fills the lists from cache or server; the cache path works on a background thread and
		// then updates the views on the UI thread.
		getPlatformData();

		// Installs a process-wide default handler for uncaught exceptions on any thread, built
		// with this file name.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExpetionHandler("stucktrace.txt"));
		ApplicationRater.promtRatingDialog(this);
	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		// common texts
		actionTitle.setText(LanguageManager.getLanguageStringValue("trade"));
		assetsTypeTitle.setText(LanguageManager.getLanguageStringValue("assetsType"));
		productTypeTitle.setText(LanguageManager.getLanguageStringValue("productType"));

		// productTypeTitle
		if (DataManager.currentProductType == AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS) {
			productType.setText(LanguageManager.getLanguageStringValue("binaryOption"));
		} else if (DataManager.currentProductType == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS) {
			productType.setText(LanguageManager.getLanguageStringValue("sixtySec"));
		} else if (DataManager.currentProductType == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION) {
			productType.setText(LanguageManager.getLanguageStringValue("oneTouch"));
		} else if (DataManager.currentProductType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
			productType.setText(LanguageManager.getLanguageStringValue("longTerm"));
		} else if (DataManager.currentProductType == AppConfigAndVars.PRODUCT_TYPE_PAIRS) {
			productType.setText(LanguageManager.getLanguageStringValue("pairs"));
		}

		// The "all" type has its own label; any other type string is used directly as the language
		// key.
		if (assetsViewlistAdapter.getCurentTypeInView().equals("all"))
			assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
		else
			assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));

		// tab navigation
		tabTitle1.setText(LanguageManager.getLanguageStringValue("navProducts"));
		tabTitle2.setText(LanguageManager.getLanguageStringValue("navAssets"));
		tabTitle3.setText(LanguageManager.getLanguageStringValue("navTrade"));

		tabTitle4.setText(LanguageManager.getLanguageStringValue("navAccount"));
		tabTitle5.setText(LanguageManager.getLanguageStringValue("navPortfolio"));

		// credentials
		loginButton.setText(LanguageManager.getLanguageStringValue("login"));
		openAccountButton.setText(LanguageManager.getLanguageStringValue("openAccountTitle"));
		orTextView.setText(LanguageManager.getLanguageStringValue("or"));

		notAvailableStringTitle.setText(LanguageManager.getLanguageStringValue("noOptionsTitle"));
		topViewButton.setText(LanguageManager.getLanguageStringValue("myAssets"));

		// choose products
		if (!AppConfigAndVars.configData.disabledProducts.contains("sixtySec"))
			productCustomViewAdapter.setProductTitleText(1, LanguageManager.getLanguageStringValue("sixtySec"));

		if (!AppConfigAndVars.configData.disabledProducts.contains("binaryOption"))
			productCustomViewAdapter.setProductTitleText(0, LanguageManager.getLanguageStringValue("binaryOption"));

		if (!AppConfigAndVars.configData.disabledProducts.contains("longTerm"))
			productCustomViewAdapter.setProductTitleText(4, LanguageManager.getLanguageStringValue("longTerm"));

		if (!AppConfigAndVars.configData.disabledProducts.contains("pairs"))
			productCustomViewAdapter.setProductTitleText(2, LanguageManager.getLanguageStringValue("pairs"));
		if (!AppConfigAndVars.configData.disabledProducts.contains("oneTouch"))
			productCustomViewAdapter.setProductTitleText(3, LanguageManager.getLanguageStringValue("oneTouch"));

		// notify asset types adapter
		typeslistAdapter.notifyDataSetChanged();

		// The choose label is shared with the product tab, so the asset type wording is written
		// only while the Assets tab is showing.
		if (currentTabInView == ASSETS_TAB) {
			choseInfoLabeltitle1.setText(LanguageManager.getLanguageStringValue("chooseAssetType"));
			choseInfoLabeltitle2.setText(DataManager.assetsCachedByTypes.size() + " "
					+ LanguageManager.getLanguageStringValue("types"));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login OK reloads the customer and their favorites; My Account OK replaces this screen
		// with the login screen; Open Account OK only shows a confirmation.
		if (requestCode == LOGIN_ACITVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// update current user info
				verifyUserLoginAndGetUserInfoData();
				DataManager.getCustomerFavoriteAssetsFromDB();

			}
		} else if (requestCode == MY_ACCOUNT_ACITVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == OPEN_ACCOUNT_ACITVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				showNotificationMessageDialog(this, LanguageManager.getLanguageStringValue("openAccountTitle"),
						LanguageManager.getLanguageStringValue("accountOpenedSuccessfully"));
			}
		}
	}

	private void verifyUserLoginAndGetUserInfoData() {
		// -1 means no stored login. A stored id with no matching customer in the database is
		// treated as a logout.
		if (ValuesAndPreferencesManager.getUserLoginID() != -1) {
			DataManager.currentCustomer = DataManager.getCustomerFromDB(ValuesAndPreferencesManager
					.getUserLoginID());
			if (DataManager.currentCustomer != null) {
				credentialsBanner.setVisibility(View.GONE);
				// The adapter is null when this runs from onCreate, because initAssetsListView
				// runs later.
				if (assetsViewlistAdapter != null) {
					assetsViewlistAdapter.allowFavoritesViewAction(true);
					assetsViewlistAdapter.notifyDataSetChanged();
				}
			} else {
				logoutFromCurrentUser();
			}
		} else {
			credentialsBanner.setVisibility(View.VISIBLE);
		}
	}

	private void initTopViewBar() {
		topViewButton = (Button) findViewById(R.id.topActionButton1);
		topViewButton.setVisibility(View.VISIBLE);
		// Starts disabled; updateMyAssetsButtonAndCounterView enables it once a "myAssets" group
		// exists.
		topViewButton.setEnabled(false);

		topViewButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Outside favorites mode it opens favorites only when the "myAssets" group has
				// entries. Inside favorites mode it flips edit mode, and the label then names the
				// next action ("done" while editing, "edit" otherwise).
				if (!isFavoritesMode) {
					if (DataManager.assetsCachedByTypes.containsKey("myAssets")
							&& !DataManager.assetsCachedByTypes.get("myAssets").isEmpty())
						openFavoritesModeView("myAssets");
				} else {
					// in favorites mode: toggle edit mode
					if (assetsViewlistAdapter.isInEditMode()) {
						topViewButton.setText(LanguageManager.getLanguageStringValue("edit"));
						assetsViewlistAdapter.setEditFavoritesMode(false);
					} else {
						assetsViewlistAdapter.setEditFavoritesMode(true);
						topViewButton.setText(LanguageManager.getLanguageStringValue("done"));
					}
				}
			}

		});

		refreshMainDataBt = (ImageButton) findViewById(R.id.refreshMainDataButton1);
		refreshMainDataBt.setVisibility(View.VISIBLE);
		refreshMainDataBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Always reloads from the server, whatever the stored data's TTL.
				getNewPlatformDataFromServer();
			}
		});

		actionTitle = (TextView) findViewById(R.id.actionTitle1);

		topViewCounterHolder = (LinearLayout) findViewById(R.id.numViewCounterContainer);
		topViewCounterHolder.setVisibility(View.GONE);

		topViewCounter = (TextView) findViewById(R.id.openPosCounter);

	}

	private void initTopInfoLabel() {
		tradeInfoLabelView = (LinearLayout) findViewById(R.id.tradeInfoLabelView1);
		choseInfoLabelView = (LinearLayout) findViewById(R.id.choseInfoLabelView1);

		choseInfoLabeltitle1 = (AutofitTextView) findViewById(R.id.choseInfoTitle1);
		choseInfoLabeltitle2 = (AutofitTextView) findViewById(R.id.choseInfoTitle2);

		assetsType = (AutofitTextView) findViewById(R.id.assetsTypeView2);
		assetsTypeTitle = (AutofitTextView) findViewById(R.id.assetTypeTitle1);

		productType = (AutofitTextView) findViewById(R.id.productTypeView2);
		productTypeTitle = (AutofitTextView) findViewById(R.id.productTypeTitle);

	}

	private void initCredentialsBanner() {

		credentialsBanner = (LinearLayout) findViewById(R.id.credentialsBanner);
		loginButton = (Button) findViewById(R.id.mloginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
				// Tells the login screen it was opened from inside the app and passes the stored
				// email when one is set.
				intent.putExtra("fromAppCall", true);
				if (tempEmailString != null)
					intent.putExtra("userEmail", tempEmailString);

				startActivityForResult(intent, LOGIN_ACITVITY_REQUEST_CODE);

			}

		});

		openAccountButton = (Button) findViewById(R.id.mopenAccountButton);
		openAccountButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The blocked-country test comes first, then the registration test; either one
				// shows a dialog instead of opening the form.
				if (RegionCountryValidator.isCountryBlocked(MainTabActivity.this)) {
					showNotificationMessageDialog(MainTabActivity.this,
							LanguageManager.getLanguageStringValue("countryBlockedTitle"),
							LanguageManager.getLanguageStringValue("countryBlockedMessage"));

				} else if (!RegionCountryValidator.isRegAllowed(MainTabActivity.this)) {
					showNotificationMessageDialog(MainTabActivity.this,
							LanguageManager.getLanguageStringValue("countryRegistrationBlockedTitle"),
							LanguageManager.getLanguageStringValue("countryRegistrationBlockedMessage"));
				} else {
					startOpenAccountActivity();
				}
			}
		});

		orTextView = (TextView) findViewById(R.id.orTextView);

		// open account progress bar
		openAccountBtProgressBar = (CustomProgressBar) findViewById(R.id.openAccuntBtProgressBar2);

		// When configData.isMetaTraderPlatform is true, the open account button and the "or" text
		// are removed, and the login button gets weight 0.5 and 5 dp margins on every side.
		if (AppConfigAndVars.configData.isMetaTraderPlatform) {
			openAccountButton.setVisibility(View.GONE);
			orTextView.setVisibility(View.GONE);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					(int) getResources().getDimension(R.dimen.main_activity_credentials_banner_buttons_height));
			p.weight = 0.5f;
			p.setMargins(UtilityFunctions.pxFromDp(this, 5.0f), UtilityFunctions.pxFromDp(this, 5.0f),
					UtilityFunctions.pxFromDp(this, 5.0f), UtilityFunctions.pxFromDp(this, 5.0f));
			loginButton.setLayoutParams(p);
		}

	}

	private void initNetworkErrorViewLabel() {
		networkNotificationContainer = (LinearLayout) findViewById(R.id.networkErrorContainer1);
		networkErrorNotificator = new NetworkErrorNotificator(this, networkNotificationContainer,
				new NetworkErrorNotificator.OnRefreshButtonListener() {

					public void onRefreshClicked() {
						// Runs on the UI thread because it changes views and shows toasts.
						runOnUiThread(new Runnable() {

							public void run() {
								if (ConnectionChangeManager.isNetworkAvailable(MainTabActivity.this)) {
									// The banner switches to its active state while reconnecting;
									// onConnect hides it, and onError or onDisconnect switches it
									// back to not active.
									networkErrorNotificator.showNetworkErrorNotificationActive();
									StreamerManager.startStreaming(MainTabActivity.this);
									ToastMessageManager.printShortToastMessage(MainTabActivity.this,
											LanguageManager.getLanguageStringValue("reconnectingToLiveTrading"));
								} else {
									ToastMessageManager.printShortToastMessage(MainTabActivity.this,
											LanguageManager.getLanguageStringValue("errorCheckInternetConnection"));
								}

							}
						});

					}
				});
	}

	private void initTabsLayouts() {

		// handle buttom layout
		tradeTabLay = (LinearLayout) findViewById(R.id.tradeLay);
		productsTabLay = (LinearLayout) findViewById(R.id.productLay);
		assetsTabLay = (LinearLayout) findViewById(R.id.assetsLay);

		// Tab buttons
		tradeTabBT = (LinearLayout) findViewById(R.id.tradeTabBT);
		// All five tab buttons route to this class's onClick(View), which tells them apart by
		// reference.
		tradeTabBT.setOnClickListener(this);

		productsTabBT = (LinearLayout) findViewById(R.id.productTabBT);
		productsTabBT.setOnClickListener(this);

		assetsTabBT = (LinearLayout) findViewById(R.id.assetsTabBT);
		assetsTabBT.setOnClickListener(this);

		myAccountTabBT = (LinearLayout) findViewById(R.id.myaccountTabBT);
		myAccountTabBT.setOnClickListener(this);

		myPortfolioTabBT = (LinearLayout) findViewById(R.id.myportfolioTabBT);
		myPortfolioTabBT.setOnClickListener(this);

		// Tab titles
		tabTitle1 = (TextView) findViewById(R.id.tabTitle1);
		tabTitle2 = (TextView) findViewById(R.id.tabTitle2);
		tabTitle3 = (AutofitTextView) findViewById(R.id.tabTitle3);
		tabTitle4 = (TextView) findViewById(R.id.tabTitle4);
		tabTitle5 = (TextView) findViewById(R.id.tabTitle5);

	}

	private void initAssetsListView() {

		assetsListView = (ListView) findViewById(R.id.tradeListView);
		assetsViewlistAdapter = new AssetsListAdapter(this);
		// After a favorite is added or removed: refresh the counter, and mark the types list dirty
		// so the Assets tab rebuilds it. In favorites mode, leave the mode once no "myAssets"
		// group remains, and drop a removed asset from the working list.
		assetsViewlistAdapter.setOnAssetFavoriteChangeListener(new AssetsListAdapter.FavoriteAssetChangeCallBack() {

			@Override
			public void onChanged(Asset deletedAsset) {
				updateMyAssetsButtonAndCounterView();
				typeslistAdapter.setListDirty(true);
				if (isFavoritesMode) {
					if (!DataManager.assetsCachedByTypes.containsKey("myAssets")) {
						closeFavoritesModeView();
					}
					if (deletedAsset != null) {
						DataManager.workingInViewAssetsList.remove(deletedAsset);
					}
				}

			}
		});

		// Favorite actions are offered only to a logged-in user.
		if (DataManager.isCurrentActiveUserExist()) {
			assetsViewlistAdapter.allowFavoritesViewAction(true);
		}
		assetsListView.setAdapter(assetsViewlistAdapter);
		assetsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Drops queued row repaints before opening a trade screen.
				uiUpdateHandler.removeCallbacksAndMessages(null);
				// Separator rows are type headers and open nothing.
				if (!assetsViewlistAdapter.isSeparatorItem(position)) {
					// Picks the trade screen from the current product; long term reuses the binary
					// option screen. Each screen gets the asset id as "asset_ID".
					switch (DataManager.currentProductType) {
					case AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS:// 0 = binary
						Intent intent = new Intent(MainTabActivity.this, BinaryOptionTradeActivity.class);
						intent.putExtra("asset_ID", assetsViewlistAdapter.getItem(position).id);
						startActivity(intent);
						break;
					case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS:// 1 = 60 sec
						Intent intent3 = new Intent(MainTabActivity.this, SixtySecondTradeActivity.class);
						intent3.putExtra("asset_ID", assetsViewlistAdapter.getItem(position).id);
						startActivity(intent3);
						break;
					case AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION:// 2 = touch
						Intent intent2 = new Intent(MainTabActivity.this, OneTouchOptionTradeActivity.class);
						intent2.putExtra("asset_ID", assetsViewlistAdapter.getItem(position).id);
						startActivity(intent2);
						break;
					case AppConfigAndVars.PRODUCT_TYPE_PAIRS:// 3 = pairs
						Intent intent4 = new Intent(MainTabActivity.this, PairsOptionTradeActivity.class);
						intent4.putExtra("asset_ID", assetsViewlistAdapter.getItem(position).id);
						startActivity(intent4);
						break;
					case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:// 4 = long term
						Intent intent5 = new Intent(MainTabActivity.this, BinaryOptionTradeActivity.class);
						intent5.putExtra("asset_ID", assetsViewlistAdapter.getItem(position).id);
						startActivity(intent5);
						break;
					default:
						break;
					}
				}

			}
		});

	}

	private void initTypesListView() {

		typesListView = (ListView) findViewById(R.id.productsList);
		typeslistAdapter = new AssetTypesListAdapter(this, R.layout.assets_list_row_layout, typesList);
		typesListView.setAdapter(typeslistAdapter);
		typesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The "myAssets" row opens favorites mode instead of filtering by type.
				if (typesList.get(index).type.equals("myAssets")) {
					openFavoritesModeView("myAssets");
				} else {

					// In sub mode the list is rebuilt with one type. In full mode the list already
					// holds every type, so the handler finds that type's separator, switches to
					// the trade tab and scrolls there. The scroll is posted so it runs after the
					// tab change. With no separator found (-1), the tab does not change, but the
					// label is still set.
					if (!isFuLLView) {
						populateMainAssetViewListWithSingleTypeAssets(typesList.get(index).type);
					} else {

						final int pos = assetsViewlistAdapter.getSeparatorPositionByType(typesList.get(index).type);

						assetsViewlistAdapter.allowFavoritesViewAction(true);
						if (pos != -1) {
							handleTabChange(TRADE_TAB);
							assetsListView.post(new Runnable() {
								public void run() {
									assetsListView.setSelection(pos);
								}
							});
						}
						assetsType.setVisibility(View.VISIBLE);
						assetsTypeTitle.setVisibility(View.VISIBLE);
						assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));

					}
				}

			}

		});

	}

	private void populateMainAssetViewListWithSingleTypeAssets(String type) {
		// Unsubscribes the old keys before clearing, because startAssetsStreaming at the end
		// replaces streamedAssets and the old keys could no longer be removed.
		StreamerManager.removeAssetsFromUpdate(streamedAssets);
		assetsViewlistAdapter.clearAdapterFromAllData();
		// A synthetic header row that carries only the type name.
		Asset asset = new Asset();
		asset.isSeparator = true;
		asset.type = type;
		assetsViewlistAdapter.addSeparatorItem(asset);
		assetsViewlistAdapter.addItems(DataManager.getSingleTypeAssetList(type));
		// Favorite actions are turned off while the "myAssets" list itself is shown and on for
		// every other type.
		if (type.equals("myAssets")) {
			assetsViewlistAdapter.allowFavoritesViewAction(false);
		} else {
			assetsViewlistAdapter.allowFavoritesViewAction(true);
		}

		handleTabChange(TRADE_TAB);
		if (assetsViewlistAdapter.getCurentTypeInView().equals("all"))
			assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
		else
			assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));

		assetsType.setVisibility(View.VISIBLE);
		assetsTypeTitle.setVisibility(View.VISIBLE);
		startAssetsStreaming();
	}

	private void initProductPickerView() {
		productScrollContainerView = (LinearLayout) findViewById(R.id.productScrollContainerView);
		productCustomViewAdapter = new ProductCustomViewAdapter(this, R.layout.product_grid_sell_layout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		productScrollContainerView.addView(productCustomViewAdapter, layoutParams);

		// product id's: 1 - sixty sec 0- binary 4- long 2 - pairs 3 - one touch
		if (!AppConfigAndVars.configData.disabledProducts.contains("sixtySec"))
			productCustomViewAdapter.addProduct(R.drawable.sixty_sec_product_icon,
					LanguageManager.getLanguageStringValue("sixtySec"), 1);

		if (!AppConfigAndVars.configData.disabledProducts.contains("binaryOption"))
			productCustomViewAdapter.addProduct(R.drawable.binary_option_product_icon,
					LanguageManager.getLanguageStringValue("binaryOption"), 0);

		if (!AppConfigAndVars.configData.disabledProducts.contains("longTerm"))
			productCustomViewAdapter.addProduct(R.drawable.long_term_product_icon,
					LanguageManager.getLanguageStringValue("longTerm"), 4);

		if (!AppConfigAndVars.configData.disabledProducts.contains("pairs"))
			productCustomViewAdapter.addProduct(R.drawable.pairs_product_icon,
					LanguageManager.getLanguageStringValue("pairs"), 2);

		if (!AppConfigAndVars.configData.disabledProducts.contains("oneTouch"))
			productCustomViewAdapter.addProduct(R.drawable.one_touch_product_icon,
					LanguageManager.getLanguageStringValue("oneTouch"), 3);

		// Builds the picker views once every enabled product has been added.
		productCustomViewAdapter.constructProductsView();

		productCustomViewAdapter
				.setOnProductButtonClickListener(new ProductCustomViewAdapter.OnProductButtonClickListener() {

					// Each product follows the same steps: unsubscribe the old keys, set the
					// product type, turn the rate column on or off, and rebuild the lists. Full
					// mode then goes to the trade tab and restarts streaming; sub mode goes to the
					// Assets tab. The one touch case hides rates and starts no streaming. The
					// bottom bar is shown afterwards because the product tab hid it.
					public void onProductClick(int productId) {
						// 1 - sixty sec 0- binary 4- long 2 - pairs 3 - one
						// touch
						switch (productId) {
						case 0:// binary option
							// remove old streamed
							StreamerManager.removeAssetsFromUpdate(streamedAssets);
							DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS;
							assetsViewlistAdapter.enableRateView(true);
							// Also false when the product has no assets, so the user lands on the
							// Assets tab.
							isFuLLView = showProductAssets();
							if (isFuLLView) {
								navigateStraightToTradeTab();
								startAssetsStreaming();
							} else {
								handleTabChange(MainTabActivity.ASSETS_TAB);
							}
							productType.setText(LanguageManager.getLanguageStringValue("binaryOption"));
							break;
						case 1:// sixty sec
							// remove old streamed
							StreamerManager.removeAssetsFromUpdate(streamedAssets);
							DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS;
							assetsViewlistAdapter.enableRateView(true);
							isFuLLView = showProductAssets();
							if (isFuLLView) {
								navigateStraightToTradeTab();
								startAssetsStreaming();
							} else {
								handleTabChange(MainTabActivity.ASSETS_TAB);
							}

							productType.setText(LanguageManager.getLanguageStringValue("sixtySec"));
							break;
						case 2:// pairs
							// remove old streamed
							StreamerManager.removeAssetsFromUpdate(streamedAssets);
							DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_PAIRS;
							assetsViewlistAdapter.enableRateView(true);
							isFuLLView = showProductAssets();
							if (isFuLLView) {
								navigateStraightToTradeTab();
								startAssetsStreaming();
							} else {
								handleTabChange(MainTabActivity.ASSETS_TAB);
							}

							productType.setText(LanguageManager.getLanguageStringValue("pairs"));
							break;
						case 3:// one touch
							// remove old streamed
							StreamerManager.removeAssetsFromUpdate(streamedAssets);
							DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION;
							assetsViewlistAdapter.enableRateView(false);
							isFuLLView = showProductAssets();
							if (isFuLLView) {
								navigateStraightToTradeTab();

							} else {
								handleTabChange(MainTabActivity.ASSETS_TAB);
							}

							productType.setText(LanguageManager.getLanguageStringValue("oneTouch"));
							break;
						case 4:// long term
							// remove old streamed
							StreamerManager.removeAssetsFromUpdate(streamedAssets);
							DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_LONG_TERM;
							assetsViewlistAdapter.enableRateView(true);
							isFuLLView = showProductAssets();
							if (isFuLLView) {
								navigateStraightToTradeTab();
								startAssetsStreaming();
							} else {
								handleTabChange(MainTabActivity.ASSETS_TAB);
							}

							productType.setText(LanguageManager.getLanguageStringValue("longTerm"));
							break;
						default:
							break;
						}
						showButtomTabView();
					}
				});
	}

	/**
	 * Switches to the trade tab and labels it with the type shown, or "allAssets" when the adapter
	 * reports "all".
	 */
	private void navigateStraightToTradeTab() {
		handleTabChange(TRADE_TAB);
		assetsType.setVisibility(View.VISIBLE);
		assetsTypeTitle.setVisibility(View.VISIBLE);
		if (assetsViewlistAdapter.getCurentTypeInView().equals("all"))
			assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
		else
			assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));
	}

	private void getPlatformData() {
		// An expired TTL forces a server load. Otherwise the cached response is read from internal
		// storage and parsed on a background thread, and the views are updated on the UI thread
		// afterwards.
		if (ValuesAndPreferencesManager.isDBExpiredTTL()) {
			getNewPlatformDataFromServer();
		} else {
			Thread thr = new Thread(new Runnable() {

				public void run() {
					String data = DeviceStorageManager.getStringFromInternalStorage(MainTabActivity.this);
					GeneralDataParser.parsePlatformTraderData(data);
					DataManager.getCustomerFavoriteAssetsFromDB();

					runOnUiThread(new Runnable() {
						public void run() {
							// Does nothing while no product is selected; its return value is not
							// needed here.
							showProductAssets();
							// onResume may have subscribed the list before it was filled here.
							startAssetsStreaming();
						}
					});

				}
			});
			thr.start();
		}

	}

	private void getNewPlatformDataFromServer() {
		showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
		generalAPIManager.getPlatformData(new GeneralRestClient.DoneCallback() {

			public void onDone(final RestResponse result) {
				// An invalid response and a valid response with no body both end in the same
				// toast; the loading dialog is removed on every path.
				if (result.isValidResponse()) {
					if (result.getResponseString() != null) {
						Thread thr = new Thread(new Runnable() {

							public void run() {
								// Old arrays are cleared before parsing, so stale assets do not
								// mix with the new ones. The raw response is stored for the cache
								// path of getPlatformData.
								DataManager.clearLocalStorageArrays();
								DeviceStorageManager.storeStringToInternalStorage(MainTabActivity.this,
										result.getResponseString());
								GeneralDataParser.parsePlatformTraderData(result.getResponseString());
								DataManager.getCustomerFavoriteAssetsFromDB();

								runOnUiThread(new Runnable() {

									public void run() {
										showProductAssets();
										removeLoadingDialog();
									}
								});

							}
						});
						thr.start();
					} else {
						removeLoadingDialog();
						Toast.makeText(
								MainTabActivity.this,
								LanguageManager.getLanguageStringValue("errorOperationFailed") + " "
										+ LanguageManager.getLanguageStringValue("errorCheckInternetConnection"),
								Toast.LENGTH_LONG).show();
					}
				} else {
					removeLoadingDialog();
					Toast.makeText(
							MainTabActivity.this,
							LanguageManager.getLanguageStringValue("errorOperationFailed") + " "
									+ LanguageManager.getLanguageStringValue("errorCheckInternetConnection"),
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * Rebuilds the lists for the current product and returns true for full mode. The sizes of all
	 * groups are summed, "myAssets" included. For example, 4 currencies, 3 indices and 2 favorites
	 * sum to 9, which is 10 or less: the list gets two separators and 7 asset rows, because
	 * "myAssets" is skipped. A sum of 11 returns false and leaves the asset list untouched. The
	 * types list and the favorites counter are refreshed in both modes; false is also returned
	 * when no product is selected or nothing is cached.
	 */
	private boolean showProductAssets() {
		if (DataManager.currentProductType != AppConfigAndVars.NO_PRODUCT_TYPE) {
			DataManager.prepareLocalArraysByProductType();
			if (!DataManager.assetsCachedByTypes.isEmpty()) {
				boolean result = false;// true-full mode false-sub mode
				int size = 0;
				for (Map.Entry<String, ArrayList<Asset>> singleTypeAssets : DataManager.assetsCachedByTypes.entrySet()) {
					size += singleTypeAssets.getValue().size();
				}
				if (size <= 10) {
					assetsViewlistAdapter.clearAdapterFromAllData();
					for (Map.Entry<String, ArrayList<Asset>> singleTypeAssets : DataManager.assetsCachedByTypes
							.entrySet()) {
						if (!singleTypeAssets.getKey().equals("myAssets")) {
							Asset asset = new Asset();
							asset.isSeparator = true;
							// The separator takes its type from the group's first asset, so each
							// cached group is expected to be non-empty.
							asset.type = singleTypeAssets.getValue().get(0).type;
							assetsViewlistAdapter.addSeparatorItem(asset);
							assetsViewlistAdapter.addItems(singleTypeAssets.getValue());
						}
					}
					result = true;
				} else {
					result = false;
				}

				updateMyAssetsButtonAndCounterView();
				typeslistAdapter.addAssetTypesWithClearPrevious(DataManager.getOrderListOfAssetsTypes());

				return result;
			}

		}
		return false;
	}

	/**
	 * Shows the favorites count and enables the top button only while a "myAssets" group exists.
	 */
	private void updateMyAssetsButtonAndCounterView() {
		if (DataManager.assetsCachedByTypes.containsKey("myAssets")) {
			topViewCounterHolder.setVisibility(View.VISIBLE);
			topViewButton.setEnabled(true);
			topViewCounter.setText(String.valueOf(DataManager.assetsCachedByTypes.get("myAssets").size()));
		} else {
			topViewCounterHolder.setVisibility(View.GONE);
			topViewButton.setEnabled(false);
		}
	}

	/**
	 * Repaints only the visible rows, not the whole list. Adapter position i maps to child i -
	 * start; with rows 7 to 12 visible, children 0 to 5 are used. The shared formatter is set to
	 * exactly tailDigits fraction digits for each row, so a rate of 1.2 with 4 tail digits shows
	 * as "1.2000". A change code of 2 blinks red, 1 blinks green, and any other value does not
	 * blink.
	 */
	private void updateCurrentlyViewedRowList() {
		uiUpdateHandler.post(new Runnable() {
			public void run() {
				final ArrayList<Asset> mlist = assetsViewlistAdapter.getAssetsItemsList();

				if (!mlist.isEmpty()) {
					int start = assetsListView.getFirstVisiblePosition();
					int end = assetsListView.getLastVisiblePosition();
					for (int i = start; i <= end; i++) {
						// Guards against the visible range reaching past the rows the list
						// currently holds.
						if (i < assetsListView.getCount()) {
							Asset target = (Asset) assetsListView.getItemAtPosition(i);
							if (target != null && !target.isSeparator) {
								View rowView = assetsListView.getChildAt(i - start);
								AssetsListAdapter.Holder holder = (AssetsListAdapter.Holder) rowView.getTag();
								if (holder != null) {
									if (holder.rate != null) {
										BigDecimal bd = new BigDecimal(target.rate);
										FormaterManager.rateFormater.setMaximumFractionDigits(target.tailDigits);
										FormaterManager.rateFormater.setMinimumFractionDigits(target.tailDigits);
										FormaterManager.rateFormater.setMinimumIntegerDigits(1);
										final String newRate = FormaterManager.rateFormater.format(bd);
										holder.rate.setText(newRate);
									}

									int change = target.getCurrentRateChange();
									if (change == 2) {
										AnimationManager.makeBlinkAnimationMain(MainTabActivity.this,
												holder.linearLayout, AppConfigAndVars.RED_BLINK_COLOR);
									} else if (change == 1) {
										AnimationManager.makeBlinkAnimationMain(MainTabActivity.this,
												holder.linearLayout, AppConfigAndVars.GREEN_BLINK_COLOR);
									}
								}
							}
						}
					}
				}
			}
		});

	}

	/**
	 * Streamer callback: hides the error banner and, when the list has rows, subscribes the keys
	 * built by the last startAssetsStreaming.
	 */
	public void onConnect() {
		runOnUiThread(new Runnable() {
			public void run() {
				networkErrorNotificator.hideNetworkErrorNotification();
				if (!assetsViewlistAdapter.isEmpty())
					StreamerManager.addAssestsForUpdate(streamedAssets);
			}
		});
	}

	/**
	 * Streamer callback: parses one message and applies each rate to the shared Asset of the same
	 * id in DataManager; ids with no such asset are skipped. View work is left to
	 * updateCurrentlyViewedRowList, which is queued only when the message held at least one asset.
	 */
	public void onStream(final String stream) {
		ArrayList<Asset> tempStreamedList = GeneralDataParser.parseAssestStreamerInfo(stream);
		if (!tempStreamedList.isEmpty()) {
			for (int i = 0; i < tempStreamedList.size(); i++) {
				Asset asset = DataManager.getAsset(tempStreamedList.get(i).id);
				if (asset != null) {
					asset.setNewRateUpdate(tempStreamedList.get(i).rate, tempStreamedList.get(i).lastUpdated);
				}
			}
			updateCurrentlyViewedRowList();
		}

	}

	/**
	 * Any streamer error switches the banner to its not-active state, as a disconnect does.
	 */
	public void onError(Exception error) {
		runOnUiThread(new Runnable() {
			public void run() {
				networkErrorNotificator.showNetworkErrorNotificationNotActive();
			}
		});

	}

	public void onDisconnect(int code, String reason) {
		runOnUiThread(new Runnable() {
			public void run() {
				networkErrorNotificator.showNetworkErrorNotificationNotActive();
			}
		});

	}

	/**
	 * Trade opens only when the list has rows; otherwise a toast asks the user to choose a type.
	 * Products resets the selection. Assets rebuilds the type list only if it was marked dirty.
	 * Account and Portfolio need a logged-in user, or they show the login suggestion instead.
	 */
	public void onClick(View btView) {
		if (btView == tradeTabBT) {
			uiUpdateHandler.removeCallbacksAndMessages(null);
			if (!assetsViewlistAdapter.isEmpty()) {
				handleTabChange(TRADE_TAB);
			} else {
				ToastMessageManager.printLongToastMessage(this,
						LanguageManager.getLanguageStringValue("chooseAssetType"));
			}

		} else if (btView == productsTabBT) {
			uiUpdateHandler.removeCallbacksAndMessages(null);
			handleTabChange(PRODUCT_TAB);
			// With no product type, showProductAssets returns false until a product is picked
			// again.
			DataManager.currentProductType = AppConfigAndVars.NO_PRODUCT_TYPE;
			assetsViewlistAdapter.clearAdapterFromAllData();
			typeslistAdapter.clearAdapterFromAllData();
			// streamedAssets still holds the old keys here, because clearing the adapter does not
			// rebuild it.
			StreamerManager.removeAssetsFromUpdate(streamedAssets);
			topViewCounterHolder.setVisibility(View.GONE);
			topViewButton.setEnabled(false);
		} else if (btView == assetsTabBT) {
			if (typeslistAdapter.isListDirty())
				typeslistAdapter.addAssetTypesWithClearPrevious(DataManager.getOrderListOfAssetsTypes());
			handleTabChange(ASSETS_TAB);
		} else if (btView == myAccountTabBT) {
			if (DataManager.isCurrentActiveUserExist()) {
				uiUpdateHandler.removeCallbacksAndMessages(null);

				Intent intent = new Intent(MainTabActivity.this, MyAccountActivity.class);
				startActivityForResult(intent, MY_ACCOUNT_ACITVITY_REQUEST_CODE);
			} else {
				startLoginSuggestionDialog();
			}

		} else if (btView == myPortfolioTabBT) {
			if (DataManager.isCurrentActiveUserExist()) {
				uiUpdateHandler.removeCallbacksAndMessages(null);
				Intent intent = new Intent(MainTabActivity.this, PositionsActivity.class);
				// Opens the positions screen with launch mode 0 and the current product type.
				intent.putExtra("lounchMode", 0);
				intent.putExtra("gameType", DataManager.currentProductType);
				startActivity(intent);
			} else {
				startLoginSuggestionDialog();
			}
		}
	}

	private void startLoginSuggestionDialog() {
		// Built on first use and reused after that; not shown again while already on screen.
		if (suggestionDialog == null)
			suggestionDialog = LoginSuggestionDialog.createSuggestionLoginDialog(this);
		if (!suggestionDialog.isShowing())
			suggestionDialog.show();
	}

	/**
	 * Switches only when the target differs from the current tab, so the labels are not rebuilt
	 * for the same tab; unknown ids are ignored. currentTabInView is updated after the views
	 * change.
	 */
	private void handleTabChange(int tabToSwitch) {

		if (tabToSwitch == TRADE_TAB && currentTabInView != TRADE_TAB) {
			if (currentTabInView != TRADE_TAB) {

				handleTabViewSelection(TRADE_TAB);
				currentTabInView = TRADE_TAB;
			}
		} else if (tabToSwitch == PRODUCT_TAB && currentTabInView != PRODUCT_TAB) {

			if (currentTabInView != PRODUCT_TAB) {

				handleTabViewSelection(PRODUCT_TAB);
				currentTabInView = PRODUCT_TAB;
			}

		} else if (tabToSwitch == ASSETS_TAB && currentTabInView != ASSETS_TAB) {
			if (currentTabInView != ASSETS_TAB) {

				handleTabViewSelection(ASSETS_TAB);
				currentTabInView = ASSETS_TAB;
			}

		}

	}

	/**
	 * Hides all three tab layouts, then shows one. The product tab also hides the bottom bar, but
	 * nothing here shows it again; the callers do that. The Assets and Trade tabs show the
	 * not-available message when their adapter is empty.
	 */
	private void handleTabViewSelection(int tabToShow) {

		// hide main views
		productsTabLay.setVisibility(View.GONE);
		productsTabBT.setSelected(false);

		assetsTabLay.setVisibility(View.GONE);
		assetsTabBT.setSelected(false);

		tradeTabLay.setVisibility(View.GONE);
		tradeTabBT.setSelected(false);

		switch (tabToShow) {// case 1 = products, case 2 = assets, case 3 =
							// trade,

		case PRODUCT_TAB:

			productsTabLay.setVisibility(View.VISIBLE);
			productsTabBT.setSelected(true);

			choseInfoLabeltitle1.setText(LanguageManager.getLanguageStringValue("chooseProductType"));
			choseInfoLabeltitle2.setText(productCustomViewAdapter.getProductsCount() + " "
					+ LanguageManager.getLanguageStringValue("navProducts"));
			choseInfoLabelView.setVisibility(View.VISIBLE);
			tradeInfoLabelView.setVisibility(View.GONE);
			hideButtomTabView();
			notAavailableContainer.setVisibility(View.GONE);
			break;
		case ASSETS_TAB:
			assetsTabLay.setVisibility(View.VISIBLE);
			assetsTabBT.setSelected(true);

			choseInfoLabeltitle1.setText(LanguageManager.getLanguageStringValue("chooseAssetType"));
			choseInfoLabeltitle2.setText(DataManager.assetsCachedByTypes.size() + " "
					+ LanguageManager.getLanguageStringValue("types"));

			tradeInfoLabelView.setVisibility(View.GONE);
			choseInfoLabelView.setVisibility(View.VISIBLE);
			if (typeslistAdapter.isEmpty())
				notAavailableContainer.setVisibility(View.VISIBLE);
			else
				notAavailableContainer.setVisibility(View.GONE);
			break;
		case TRADE_TAB:
			tradeTabLay.setVisibility(View.VISIBLE);
			tradeTabBT.setSelected(true);
			tradeInfoLabelView.setVisibility(View.VISIBLE);
			choseInfoLabelView.setVisibility(View.GONE);
			if (assetsViewlistAdapter.isEmpty())
				notAavailableContainer.setVisibility(View.VISIBLE);
			else
				notAavailableContainer.setVisibility(View.GONE);

			break;

		}

	}

	/**
	 * Leaves the screen in its logged-out state: private data cleared, login banner shown,
	 * favorite actions off, and the pipeline kept running at destroy.
	 */
	private void logoutFromCurrentUser() {
		allowRelaseResource = false;
		DataManager.clearCustomerPrivateData();
		credentialsBanner.setVisibility(View.VISIBLE);
		if (assetsViewlistAdapter != null) {
			assetsViewlistAdapter.allowFavoritesViewAction(false);
			assetsViewlistAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Connectivity callback, called when the network comes back: it restarts streaming if the
	 * network is really available and otherwise warns the user.
	 */
	public void onConnectNetwork() {
		if (ConnectionChangeManager.isNetworkAvailable(this)) {
			networkErrorNotificator.showNetworkErrorNotificationActive();
			StreamerManager.startStreaming(this);
		} else {
			ToastMessageManager.printShortToastMessage(this,
					LanguageManager.getLanguageStringValue("errorCheckInternetConnection"));
		}

	}

	public void onDisconnectNetwork() {
		networkErrorNotificator.showNetworkErrorNotificationNotActive();
	}

	/**
	 * Runs only when a network is available. A background thread compares the config expiry with
	 * GMT time and, once it has passed, fetches a new config. The response is parsed on another
	 * thread; a non-null result is merged into the live config and saved to internal storage.
	 */
	private void updateAppConfigDataIfNeeded() {
		if (ConnectionChangeManager.isNetworkAvailable(this)) {
			Thread thr = new Thread(new Runnable() {

				public void run() {
					if (AppConfigAndVars.configData != null
							&& AppConfigAndVars.configData.expiryTTL < AppConfigAndVars.getRealGMTtime()) {
						generalAPIManager.getApplicationConfigrutaionData(new GeneralRestClient.DoneCallback() {

							public void onDone(final RestResponse result) {

								if (result.isValidResponse()) {
									if (result.getResponseCode() != null) {
										Thread thr = new Thread(new Runnable() {

											public void run() {
												final AppConfigDataObject appConfigData = ConfigParser
														.parseAppConfigData(result.getResponseString());
												if (appConfigData != null) {

													AppConfigAndVars.configData.applyConfiguration(appConfigData);
													DeviceStorageManager.saveSerializedConfigObjectToInternalStorage(
															MainTabActivity.this, appConfigData);
												}

											}
										});
										thr.start();

									}
								} else {
									showServerErrorNotification(MainTabActivity.this);
								}

							}
						});

					}

				}

			});
			thr.start();
		}

	}

	/**
	 * The adapter's view state and the current tab are saved before
	 * populateMainAssetViewListWithSingleTypeAssets replaces the list, so closeFavoritesModeView
	 * can restore both.
	 */
	private void openFavoritesModeView(String type) {
		assetsViewlistAdapter.setEditFavoritesMode(false);
		isFavoritesMode = true;
		prevTabInView = currentTabInView;

		assetsViewlistAdapter.saveCurrentViewStateList();
		hideButtomTabView();

		refreshMainDataBt.setVisibility(View.GONE);
		actionTitle.setText(LanguageManager.getLanguageStringValue("myAssets"));
		topViewButton.setText(LanguageManager.getLanguageStringValue("edit"));

		populateMainAssetViewListWithSingleTypeAssets(type);

	}

	/**
	 * Restores the saved list and copies it into the working list. The Assets tab gets its type
	 * list rebuilt and reselected. The trade tab restarts streaming from the restored list, except
	 * for one touch, and resets its type label. A previous product tab takes neither branch.
	 */
	private void closeFavoritesModeView() {
		isFavoritesMode = false;
		showButtomTabView();
		assetsViewlistAdapter.setEditFavoritesMode(false);
		assetsViewlistAdapter.allowFavoritesViewAction(true);

		assetsViewlistAdapter.restoreSavedViewStateList();
		DataManager.workingInViewAssetsList.clear();
		DataManager.workingInViewAssetsList.addAll(assetsViewlistAdapter.getAssetsItemsList());
		if (prevTabInView == ASSETS_TAB) {
			typeslistAdapter.addAssetTypesWithClearPrevious(DataManager.getOrderListOfAssetsTypes());
			handleTabChange(ASSETS_TAB);
		} else if (prevTabInView == TRADE_TAB) {
			if (DataManager.currentProductType != AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION)
				startAssetsStreaming();
			if (!isFuLLView) {
				if (assetsViewlistAdapter.getCurentTypeInView().equals("all"))
					assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
				else
					assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));
			} else {
				assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
			}
		}

		refreshMainDataBt.setVisibility(View.VISIBLE);
		actionTitle.setText(LanguageManager.getLanguageStringValue("trade"));
		topViewButton.setText(LanguageManager.getLanguageStringValue("myAssets"));

	}

	/**
	 * Back leaves favorites mode first; otherwise it asks before closing.
	 */
	@Override
	public void onBackPressed() {
		if (isFavoritesMode) {
			closeFavoritesModeView();
		} else {
			showExitApprovalDialog(this);
		}
	}

	private void startOpenAccountActivity() {
		Intent intent = new Intent(getApplicationContext(), OpenAccountActivity.class);
		intent.putExtra("fromAppCall", true);
		startActivityForResult(intent, OPEN_ACCOUNT_ACITVITY_REQUEST_CODE);
	}

	/**
	 * The positive button, labeled "cancel", only dismisses. The negative button, labeled "ok",
	 * finishes the activity and stops the pipeline and sounds, logging any exception instead of
	 * throwing.
	 */
	public void showExitApprovalDialog(Context context) {
		final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, null,
				LanguageManager.getLanguageStringValue("exitAppText"), -1);
		alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("cancel"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						alertDialogBuilder.dismiss();
					}
				});
		alertDialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("ok"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						MainTabActivity.this.finish();
						try {
							DataManager.executionPipeLine.requestStop();
							SoundManager.releaseResources();
						} catch (Exception e) {
							mLogger.printError(e.getMessage());
						}

					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Above API 10 the bar is animated, but only once the layout listener has created the
	 * animator; before that this call does nothing. On older versions the bar is shown through
	 * visibility.
	 */
	private void showButtomTabView() {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (viewAnimator != null) {
				viewAnimator.show();
			}
		} else {
			tabsHolder.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Same version split as showButtomTabView: the animator hides the bar when it exists, and
	 * older versions set the bar to GONE.
	 */
	private void hideButtomTabView() {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (viewAnimator != null) {
				viewAnimator.hide();
			}
		} else {
			tabsHolder.setVisibility(View.GONE);
		}

	}

}
