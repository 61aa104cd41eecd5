/*
 * Shows the signed-in customer's open or expired positions for one product type at a time; a
 * horizontal pager chooses the type and two tabs switch between the open and expired views. Open
 * positions are fetched once per product family and cached in DataManager. Expired positions are
 * stored in a local database and fetched from the server only for dates the database lacks, with
 * more pages loaded as the list is scrolled to its end. Every load ends in
 * showFilteredOptionsBySotringType, which fills the shared adapter from the DataManager list that
 * gameType and viewMode select. When the screen is opened from trading, the visible open positions
 * are subscribed to the streamer, whose updates restyle rows, and a 250 ms timer refreshes
 * sixty-second progress views; gameType, viewMode and lounchMode are the state all these paths
 * read and survive recreation through the saved instance state.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.adapters.PositionsListAdapter;
import com.ellebex.net.animation.AnimationManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.PositionStatus;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.fragments.ScrollItemFragment;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Acts as its own click listener for the tabs and pager arrows, and as the streamer's result
 * callback so option and connection events arrive here.
 */
public class PositionsActivity extends BaseLoadingDialogFragmentActivity implements View.OnClickListener, StreamerManager.ResultCallback {
	
	/**
	 * Values for lounchMode. Only FROM_TRADE turns on streaming and the timer-driven row refresh;
	 * any other value just lists positions.
	 */
	public static final int FROM_PORTFOLIO=0;
	public static final int FROM_TRADE=1;
	
	/**
	 * Values for viewMode, also handed to the adapter so rows are drawn for the matching list.
	 */
	public static final int OPEN_POSITIONS_VIEW=0;
	public static final int EXPIRED_POSITIONS_VIEW=1;
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; the launching intent
	 * uses its own keys "lounchMode", "gameType" and "viewMode".
	 */
	private static final String VIEW_MODE = "view_mode";
	private static final String GAME_TYPE ="game_type";
	private static final String LOUNCH_MODE ="lounch_mode";
	
	private ListView positionListView;
	private PositionsListAdapter positionsListAdapter;
	
	private LinearLayout openPositionTab,expiredPositionTab;
	private TextView actionTitle;
	private ViewPager pager;
	private ScrollPagerAdapter sortingPagerAdapter;
	private ArrayList<String> ScrollValues;
	
	private ImageButton leftScrollerButton,rightScrollerButton;
	private Button topViewBarButton;
	private View footerView;
	
	private PositionsAPIManager positionsAPIManager;

	/**
	 * Keys of the current streamer subscription, kept so the same array can be passed to
	 * removeAssetsFromUpdate before a new one is built or when the activity pauses. Null until the
	 * first subscription is prepared.
	 */
	private JSONArray streamJSONoptions;
	
	private int viewMode=OPEN_POSITIONS_VIEW;
	/**
	 * Product type of the shown page. It doubles as the pager index, since onPageSelected sets it
	 * straight from pager.getCurrentItem().
	 */
	private int gameType=0;
	private int lounchMode=0;
	
	/**
	 * Cache flags: true means the matching list has not yet come back from the server with a
	 * result, so the next load asks the server; each is cleared only on a good result. The first
	 * and third flags cover binary, sixty-second, pairs and long-term together.
	 */
	private boolean openSixtyAndBinaryPosFirstLoad=true;
	private boolean openOneTouchPosFirstLoad=true;
	private boolean newExpiredSixtyBinaryPosFirstLoad=true;
	private boolean newExpiredOneTouchPosFirstLoad=true;
	
	/**
	 * Gate for the scroll-triggered load of more expired positions. It is set after a load yields
	 * positions and cleared when a load starts or comes back empty.
	 */
	private boolean allowLoadingMorePositions=false;
	
	/**
	 * True only when restored from saved state; onCreate then loads the data itself for types
	 * other than regular options.
	 */
	boolean isReloaded=false;
	/**
	 * Counts load-more fetches since the last reset; onScroll resets it and stops further loading
	 * once it passes one while the list end is in view.
	 */
	int expierdPosLoadMoreCounter=0;
	/**
	 * Set by a load-more worker when it starts and cleared once its results are shown, so a worker
	 * started meanwhile returns without fetching.
	 */
	boolean isInLoadingProcess=false;
	
	/**
	 * Drives updateVisibleRows while the activity is resumed; a new one is made on each start and
	 * it is cancelled on pause.
	 */
	private Timer updateTimer;
	private static final long FIVE_SECONDS_MILLIS = 5000l,ONE_MINUTE_MILLIS=60000l;
	private static final String  TIME_AMOUNT_MILLIS="2678400000"; //31 days
	/**
	 * Receives the raw server response text, or an empty string when the connection failed or the
	 * retries ran out; callers treat the empty string as no new positions.
	 */
	private interface ExpiredPositionsServerResult{
		public void onServerResult(String result);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON RESTART POSITION ACITIVTY    @@@@@@@@@@@@@@@@");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Tracking runs only when the configuration value is exactly "1"; a null value skips it,
		// and onStop uses the same test so start and stop calls stay paired.
		if(AppConfigAndVars.configData.useGoogleAnalytics!=null&&AppConfigAndVars.configData.useGoogleAnalytics.equals("1")){
			 EasyTracker.getInstance().activityStart(this);
		}
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON START POSITION ACITIVTY    @@@@@@@@@@@@@@@@");

	}

	@Override
	public void onStop() {
		super.onStop();
		if(AppConfigAndVars.configData.useGoogleAnalytics!=null&&AppConfigAndVars.configData.useGoogleAnalytics.equals("1")){
			 EasyTracker.getInstance().activityStop(this);
		}
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON STOP POSITION ACITIVTY    @@@@@@@@@@@@@@@@");
   }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops row refreshing and drops the stream subscription while the screen is hidden.
		stopUpdateTimer();
		if(streamJSONoptions!=null){
			StreamerManager.removeAssetsFromUpdate(streamJSONoptions);
		}
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON PAUSE POSITION ACITIVTY    @@@@@@@@@@@@@@@@");

	}
 
	@Override
	protected void onResume() {
		super.onResume();		
		// The timer restarts on every resume; updateVisibleRows itself decides whether there is
		// anything to refresh.
		startUpdateTimer();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON RESUME POSITION ACITIVTY    @@@@@@@@@@@@@@@@");
	}
	
	/**
	 * When connected, this activity becomes the streamer's callback and the prepared keys are
	 * added. Otherwise streaming is started and onConnect calls back into this method once it is
	 * up. prepareCurrentOptionArrayForStream must run first, since streamJSONoptions is what gets
	 * subscribed.
	 */
	private void startOpenPositionSreaming(){
		if(StreamerManager.isConnected()){
			StreamerManager.setCurrentResultCallback(PositionsActivity.this);
			StreamerManager.addAssestsForUpdate(streamJSONoptions);
		}else{
			StreamerManager.startStreaming(this);
		}
	}
	
	/**
	 * Builds streamJSONoptions from the open-position list of the current product type: a "time"
	 * key first, one key per distinct option id, then the customer balance key when a customer is
	 * signed in and the configuration's platform flag is off. One-touch matches no case, so for it
	 * only "time" and the balance key are subscribed.
	 */
	private void prepareCurrentOptionArrayForStream(){
		HashMap<String, Position> positionsByOptionId= new HashMap<String, Position>();
		switch(gameType){
			case AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS:
				// binary game type
				if(!DataManager.openPositionsRegularBinaryList.isEmpty()){
					
					for (int i = 0; i < DataManager.openPositionsRegularBinaryList.size(); i++) {
						
						// Keyed by optionId, so when several positions share an option only the
						// first in list order is kept, giving one stream key per option.
						if(!positionsByOptionId.containsKey(DataManager.openPositionsRegularBinaryList.get(i).optionId)){
							positionsByOptionId.put(DataManager.openPositionsRegularBinaryList.get(i).optionId, DataManager.openPositionsRegularBinaryList.get(i));
						}
					}
				}
				
				break;
			case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS:
				// sixty-sec game type
				if(!DataManager.openPositionsSixtySecList.isEmpty()){
					
					for (int i = 0; i < DataManager.openPositionsSixtySecList.size(); i++) {
						if(!positionsByOptionId.containsKey(DataManager.openPositionsSixtySecList.get(i).optionId)){
							positionsByOptionId.put(DataManager.openPositionsSixtySecList.get(i).optionId, DataManager.openPositionsSixtySecList.get(i));
						}
					}
				}
				break;
			
			case AppConfigAndVars.PRODUCT_TYPE_PAIRS:
				// pairs game type
				if(!DataManager.openPositionsPairsList.isEmpty()){
					
					for (int i = 0; i < DataManager.openPositionsPairsList.size(); i++) {
						if(!positionsByOptionId.containsKey(DataManager.openPositionsPairsList.get(i).optionId)){
							positionsByOptionId.put(DataManager.openPositionsPairsList.get(i).optionId, DataManager.openPositionsPairsList.get(i));
						}
					}
				}
				break;
				
			case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
				// long-term game type
				if(!DataManager.openPositionsLongTermList.isEmpty()){
					
					for (int i = 0; i <DataManager.openPositionsLongTermList.size(); i++) {
						if(!positionsByOptionId.containsKey(DataManager.openPositionsLongTermList.get(i).optionId)){
							positionsByOptionId.put(DataManager.openPositionsLongTermList.get(i).optionId, DataManager.openPositionsLongTermList.get(i));
						}
					}
				}
				break;
			}
		
		streamJSONoptions=new JSONArray();
		streamJSONoptions.put("time");
		
		for(Map.Entry<String, Position> entry: positionsByOptionId.entrySet()){
			// Example: assetId 12 and optionId 345 give "asset_12_345_" followed by the configured
			// label name.
			String streamKey = "asset_"+entry.getValue().assetId+"_"+entry.getValue().optionId+"_"+AppConfigAndVars.configData.labelName;
			streamJSONoptions.put(streamKey);
		}
		
		if (DataManager.isCurrentActiveUserExist() && (!AppConfigAndVars.configData.isMetaTraderPlatform)) {
			streamJSONoptions.put("customerBalance_" + AppConfigAndVars.configData.labelName+"_" + String.valueOf(DataManager.currentCustomer.id));
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON CREATE POSITION ACITIVTY    @@@@@@@@@@@@@@@@");
		// The cached open and expired lists are cleared on every creation, matching the first-load
		// flags that start true, so this screen always fetches afresh.
		DataManager.clearOpenAndExpieredPositonsLocalMemory();
		// Page titles in pager order. Because the selected page index becomes gameType, this order
		// has to match the product-type constants.
		ScrollValues=new ArrayList<String>();
		ScrollValues.add(LanguageManager.getLanguageStringValue("binaryOption"));
		ScrollValues.add(LanguageManager.getLanguageStringValue("sixtySec"));
		ScrollValues.add(LanguageManager.getLanguageStringValue("oneTouch"));
		ScrollValues.add(LanguageManager.getLanguageStringValue("pairs"));
		ScrollValues.add(LanguageManager.getLanguageStringValue("longTerm"));
		// Saved state takes precedence over the intent on recreation and marks isReloaded.
		if(savedInstanceState!=null){
			this.viewMode=savedInstanceState.getInt(VIEW_MODE);
			this.gameType=savedInstanceState.getInt(GAME_TYPE);
			this.lounchMode=savedInstanceState.getInt(LOUNCH_MODE);
			isReloaded=true;
		}else{
			Intent intent=getIntent();
			if(intent!=null){
				this.lounchMode=intent.getIntExtra("lounchMode",FROM_PORTFOLIO);
				// the main tabs send -1 while no product is chosen: that opens the first page
				this.gameType=Math.max(0, intent.getIntExtra("gameType", AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS));
				this.viewMode=intent.getIntExtra("viewMode", OPEN_POSITIONS_VIEW);
				mLogger.printInfo("@@@@@@@@@@@@@@@   INTEEEEENNNNTTTTTTTTTTTT   @@@@@@@@@@@@@@@@");
			}
		}
		// Created before any view is built because every load path goes through it.
		positionsAPIManager = new PositionsAPIManager(this);
		setContentView(R.layout.my_positions_activity_layout);
		initTopViewBar();
    	DataAndSettingStateLoader.reObtainDataAndSettingsState(this);
    	initSortingRoller();
        initPositionAndListView();
      
        // With no signed-in customer nothing loads and the list stays empty.
        if(DataManager.isCurrentActiveUserExist()){
        	//if customer is connected check if token exists
        	  AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {
	      			
	      			@Override
	      			public void onExecute(boolean isValid) {
	      				// An expired token sends the user to the login screen instead of loading
	      				// anything.
	      				if(!isValid){
	      					returnToLogin();
	      				}else{
	      					if(viewMode==OPEN_POSITIONS_VIEW){
	      						setOpenPositionViewMode();
	      			        }else{
	      			        	setExpiredPositionViewMode();
	      			        }
	      					
	      					// Regular options are loaded directly here in the chosen view.
	      					if(gameType==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS){
	     	                	if(viewMode==OPEN_POSITIONS_VIEW){
	     	                		loadUserOpenPositions(false,true);
	     	                	}else{
	     	                		loadExpiredPositions();
	     	                	}
	     	                }else{
	     	                	// For other types the pager is moved to the page and the
	     	                	// page-change listener loads when the page changes; after a
	     	                	// restore the load is also made here.
	     	                	pager.setCurrentItem(gameType);
	     	                	if(isReloaded){
	     	                		if(viewMode==OPEN_POSITIONS_VIEW){
	     	     						loadUserOpenPositions(false,true);
	     	     					}else{
	     	     						loadExpiredPositions();
	     	     					}
	     	                	}
	     	                }
	      				}
	      			}
	      		});
        }
	}
	
	
	@Override
	void initiateViewsWithProperTextLanguage() {
		AutofitTextView title;
    	title=(AutofitTextView)findViewById(R.id.openPosTitleView1);
    	title.setText(LanguageManager.getLanguageStringValue("openPositions"));
    	title=(AutofitTextView)findViewById(R.id.expierdPositionsTileView1);
    	title.setText(LanguageManager.getLanguageStringValue("expiredPositions"));
	}
	
	
	private void initTopViewBar(){
		topViewBarButton = (Button) findViewById(R.id.topActionButton1);
		topViewBarButton.setText(LanguageManager.getLanguageStringValue("sortBy"));
		// The sort button is set up with its text but kept hidden.
		topViewBarButton.setVisibility(View.GONE);

		actionTitle = (TextView) findViewById(R.id.actionTitle1);
		actionTitle.setText(LanguageManager.getLanguageStringValue("openPositions"));
	}
	
	private void initSortingRoller() {
		sortingPagerAdapter = new ScrollPagerAdapter( getSupportFragmentManager(),ScrollValues);
		pager = (ViewPager) findViewById(R.id.positionPager);
		pager.setAdapter(sortingPagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int index) {
			   // Taken from the pager rather than the callback argument, keeping gameType equal to
			   // the shown page.
			   gameType=pager.getCurrentItem();
			   positionsListAdapter.setGameType(gameType);
			   //hide footer
			   footerView.setVisibility(View.GONE);
			   
				if(viewMode==OPEN_POSITIONS_VIEW){
					loadUserOpenPositions(false,true);
				}else if(viewMode==EXPIRED_POSITIONS_VIEW){
					// In the expired view a page switch resets all load-more state so the new
					// product type pages from its own start.
					allowLoadingMorePositions=true;
					expierdPosLoadMoreCounter=0;
					isInLoadingProcess=false;
					loadExpiredPositions();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Both arrow buttons are handled in onClick.
		leftScrollerButton=(ImageButton)findViewById(R.id.leftRollerButton);
		leftScrollerButton.setOnClickListener(this);
		rightScrollerButton=(ImageButton)findViewById(R.id.rightRollerButton);
		rightScrollerButton.setOnClickListener(this);
 
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPositionAndListView(){
		positionListView=(ListView)findViewById(R.id.positionsListView);
		
		positionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	           
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, 
	            int visibleItemCount, int totalItemCount) {
	        	//make sure to reset the counter if there is no more items to load
	        	int lastInScreen = firstVisibleItem + visibleItemCount;
	        	// Example: firstVisibleItem 20 and visibleItemCount 6 with totalItemCount 26 put
	        	// the end in view. If two or more load-more fetches have run since the last reset,
	        	// the counter returns to 0 and loading stops until a page change or a load that
	        	// yields positions allows it again. totalItemCount includes the footer row.
	        	if((totalItemCount <= lastInScreen)&&(expierdPosLoadMoreCounter>1)){
	        		expierdPosLoadMoreCounter=0;
	        		allowLoadingMorePositions=false;
	        	}
	            // Loads more only when the end is exactly reached, in the expired view, and while
	            // allowed.
	            if((lastInScreen == totalItemCount)&&(allowLoadingMorePositions)&&(viewMode==EXPIRED_POSITIONS_VIEW)){
	            	
	            	footerView.setVisibility(View.VISIBLE);
	            	// Cleared here, before a worker starts, so later scroll events do not start
	            	// another one. isInLoadingProcess skips the fetch while one is still running.
	            	allowLoadingMorePositions=false;
            		// These four types share the sixty-second and binary expired lists and loader;
            		// one-touch has its own.
            		if(gameType ==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS||gameType==AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS||gameType==AppConfigAndVars.PRODUCT_TYPE_PAIRS||gameType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
            			mLogger.printInfo("PASSED LOADING MORE FILTERS !!@@@@@@");
	            		 Thread thread = new Thread(new Runnable() {

	         	            @Override
	         	            public void run() {
	         	            	if(!isInLoadingProcess){
	         	            		getMoreSixtyBinaryExpiredPositions();
	         	            	}
	         	            }
	         	        });
	         	        thread.start();
            		}else if(gameType==AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION){
            			Thread thread = new Thread(new Runnable() {

         	            @Override
         	            public void run() {
         	            	if(!isInLoadingProcess){
         	            		getMoreOneTouchExpiredPositions();
         	            	}
         	            }
       	        		});
       	        		thread.start();
            		}
	            }
	        }
	    });
		
		openPositionTab=(LinearLayout)findViewById(R.id.openPositionsTabBt);
		openPositionTab.setOnClickListener(this);
        openPositionTab.setSelected(true);
        
        expiredPositionTab=(LinearLayout)findViewById(R.id.expiredPositionsTabBt);
        expiredPositionTab.setOnClickListener(this);
        expiredPositionTab.setSelected(false);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.positions_activity_list_footer_layout, null, false);
        
        // The footer is added before setAdapter, which ListView requires on older Android
        // versions.
        positionListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        
        // The adapter starts empty; each load refills it through showFilteredOptionsBySotringType.
        positionsListAdapter = new PositionsListAdapter(this,R.layout.position_list_row_layout,new ArrayList<Position>());
        positionListView.setAdapter(positionsListAdapter);
        
        positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View curentV,
					int curentPosition, long arg3) {
				// Tapping a row toggles its expanded part.
				positionsListAdapter.openOrCloseExpandedView(curentPosition,curentV);
			}
		});
        
		positionsListAdapter.setRefreshParentAcitivtyCallBack(new PositionsListAdapter.RefreshParentAcitivtyCallback() {
			
			@Override
			public void onRefreshParentActivity() {
				showFilteredOptionsBySotringType();
			}
		});
		
		positionsListAdapter.setReloadPositionCallback(new PositionsListAdapter.ReloadPositionsRequestCallback() {
			
			@Override
			public void onReloadRequest() {
				// Only these three types force a reload of open positions; the call bypasses the
				// first-load cache and shows no progress dialog.
				if(gameType==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS||gameType==AppConfigAndVars.PRODUCT_TYPE_PAIRS||gameType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
					loadUserOpenPositions(true,false);
				}
				
			}
		});
		// The adapter gets the same launch mode, view mode and product type so its rows match the
		// list shown.
		positionsListAdapter.setLounchMode(lounchMode);
     	positionsListAdapter.setPositionViewMode(viewMode);
     	positionsListAdapter.setGameType(gameType);
		
	}

	@Override
	public void onClick(View v) {
		
		if (v == topViewBarButton) {
			// the sort button has no action
		} else if (v == openPositionTab) {
			// The open tab reloads only when its cache is still empty; otherwise it redisplays.
			setOpenPositionViewMode();
			loadUserOpenPositions(false,true);
		} else if (v == expiredPositionTab) {
            setExpiredPositionViewMode();
            loadExpiredPositions();
		}else if(v == leftScrollerButton){
			// The left arrow stops at the first page.
			if(pager.getCurrentItem()>0){
				pager.setCurrentItem(pager.getCurrentItem() - 1, true);
			}	
		}else if(v == rightScrollerButton){
			if(pager.getCurrentItem()<sortingPagerAdapter.getCount()){
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}		
		}
	
	}

	/**
	 * Switches to the open view; the footer is hidden because load-more applies only to expired
	 * positions.
	 */
	private void setOpenPositionViewMode(){
		openPositionTab.setSelected(true);
	    expiredPositionTab.setSelected(false);
	    actionTitle.setText(LanguageManager.getLanguageStringValue("openPositions"));
	    viewMode=OPEN_POSITIONS_VIEW;
	    positionsListAdapter.setPositionViewMode(viewMode);
	    positionsListAdapter.setGameType(gameType);
	    footerView.setVisibility(View.GONE);
	}
	
	/**
	 * Switches to the expired view; the load that follows decides whether the list comes from
	 * memory, the database or the server.
	 */
	private void setExpiredPositionViewMode(){
		openPositionTab.setSelected(false);
	    expiredPositionTab.setSelected(true);
	    actionTitle.setText(LanguageManager.getLanguageStringValue("expiredPosition"));
	    viewMode=EXPIRED_POSITIONS_VIEW;
	    positionsListAdapter.setPositionViewMode(viewMode);
	    positionsListAdapter.setGameType(gameType);
	}
	
	/**
	 * For the four types served by one "open" request, the server is asked on the first call or
	 * when isToForce is set; otherwise the cached lists are redisplayed. In both cases a screen
	 * opened from trading replaces its stream subscription with one for the current type.
	 * One-touch uses its own request, flag and parser, always shows the dialog and never
	 * subscribes.
	 */
	public void loadUserOpenPositions(boolean isToForce,boolean useProgressDialog){
		if(gameType==AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS||gameType==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS||gameType==AppConfigAndVars.PRODUCT_TYPE_PAIRS||gameType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
			if((openSixtyAndBinaryPosFirstLoad)||isToForce){
			
				if(useProgressDialog){
					showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
				}
				
				positionsAPIManager.getPositions(DataManager.currentCustomer.id,null,"open",new GeneralRestClient.DoneCallback() {		
					@Override
					public void onDone(RestResponse result) {
						 
						   new Thread(new Runnable() {
							  @Override
							   public void run() {
								  ArrayList<Position> newOpenPositions=PositionsParser.parseSixtyBinaryOpenPositions(result.getResponseString());
							
									 // A null parse leaves the flag set, so the next call asks the
									 // server again.
									 if(newOpenPositions!=null){
						   							      DataManager.setOpenPositionsToLocalMemory(newOpenPositions); //store positions to local memory
						   							      openSixtyAndBinaryPosFirstLoad=false;
									 }
									 
									 
									 runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showFilteredOptionsBySotringType();
												removeLoadingDialog();
												if(lounchMode==FROM_TRADE){
									            	// Old keys are removed first so the previous product
									            	// type's options stop streaming.
									            	if(streamJSONoptions!=null){
									            		StreamerManager.removeAssetsFromUpdate(streamJSONoptions);
									            	}
									            	prepareCurrentOptionArrayForStream();
									            	startOpenPositionSreaming();
												}
											}
									 });
							   }
						 	}).run();
				}
			});
		}else{
			// Cached path: same display and subscription steps without a request.
			showFilteredOptionsBySotringType();
			if(lounchMode==FROM_TRADE){
				if(streamJSONoptions!=null){
            		StreamerManager.removeAssetsFromUpdate(streamJSONoptions);
            	}
				prepareCurrentOptionArrayForStream();
            	startOpenPositionSreaming();
			}
		}
			
		}else if(gameType==AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION){
			if(openOneTouchPosFirstLoad||isToForce){
			    showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
			    //Get OPEN ONE-TOUCH Positions
			    positionsAPIManager.getOneTouchOpenPositions(DataManager.currentCustomer.id,new GeneralRestClient.DoneCallback() {
				@Override
				public void onDone(RestResponse result) {
					
					  new Thread(new Runnable() {
						  @Override
						   public void run() {
							   ArrayList<Position> newOpenPositions=PositionsParser.parseOneTouchOpenPositions(result.getResponseString());
							   if(newOpenPositions!=null){
								            DataManager.storeOpenOneTouchPositionsToLocalMemory(newOpenPositions);  //store positions to local memory
								            openOneTouchPosFirstLoad=false;
										}
							   runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										removeLoadingDialog();
										showFilteredOptionsBySotringType();
									}
							   });
							   
						   }
				 	}).run();
				}
			});
				
			}else{
				showFilteredOptionsBySotringType();
			}
		}
	}
	
	/**
	 * The first expired load per family goes through the database-and-server loaders; later calls
	 * only redisplay what is held in memory.
	 */
	private void loadExpiredPositions(){
		if(gameType==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS||gameType==AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS||gameType==AppConfigAndVars.PRODUCT_TYPE_PAIRS||gameType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
				if(newExpiredSixtyBinaryPosFirstLoad){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
								showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"),false);	
						}
					});
					loadNewSixtyBinaryExpiredPositions();
				}else{
					showFilteredOptionsBySotringType();
				}
		}else if(gameType==AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION){
				if(newExpiredOneTouchPosFirstLoad){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
						}
					});
					
					loadNewOneTouchExpiredPositions();
				}else{
					//load filtered positions
					showFilteredOptionsBySotringType();
				}
		}
	}
	
	/**
	 * Fetches only when both local expired lists are empty. With nothing stored, it asks the
	 * server for the last 31 days up to now, widening by 31 days up to three more times. With a
	 * stored position, it asks only for positions from five seconds after the newest one, retried
	 * once. Either result goes to storeNewLoadedExpiredPositionToDBandAddToView.
	 */
	private void loadNewSixtyBinaryExpiredPositions(){
		Position mostRecentPsotion;
		if(DataManager.expiredPositionsBinaryList.isEmpty()&&DataManager.expiredPositionsSixtySecList.isEmpty()){ //get most recent position
			mostRecentPsotion=DataManager.sqlDBmanager.getSixtyBinaryRecentExpiredPosition(DataManager.currentCustomer.id);
			if(mostRecentPsotion==null){
				getExpiredSixtyBinaryPositionsFromServer(AppConfigAndVars.getRealGMTtime(), Long.parseLong(TIME_AMOUNT_MILLIS), 1, 3, new ExpiredPositionsServerResult() {
					
					@Override
					public void onServerResult(String result) {
						storeNewLoadedExpiredPositionToDBandAddToView(result);
					}
				});
			}else{
				// Example: a newest stored position at 100,000 ms gives a minDate of 105,000 ms,
				// and interval 0 leaves maxDate unset.
				getExpiredSixtyBinaryPositionsFromServer(mostRecentPsotion.dateMillis+FIVE_SECONDS_MILLIS, 0l, 1, 1, new ExpiredPositionsServerResult() {
					
					@Override
					public void onServerResult(String result) {
						storeNewLoadedExpiredPositionToDBandAddToView(result);
					}
				});
			}
			
		}else{
			redisplayExpiredPositions();
		}
	}
	
	/**
	 * Removes the loading dialog and shows the expired lists already held, on the UI thread.
	 */
	private void redisplayExpiredPositions(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				removeLoadingDialog();
				showFilteredOptionsBySotringType();
			}
		});
	}
	
	/**
	 * Same scheme as loadNewSixtyBinaryExpiredPositions for one-touch, with a one-minute offset.
	 * With a filled list it only redisplays.
	 */
	private void loadNewOneTouchExpiredPositions(){
		Position mostRecentPsotion;
		if(DataManager.expiredPositionsOneTouchList.isEmpty()){
			mostRecentPsotion=DataManager.sqlDBmanager.getOneTouchRecentExpiredPosition(DataManager.currentCustomer.id);	
			if(mostRecentPsotion==null){
				//get all expierd one touch positions from server
				getExpiredOneTouchPositionsFromServer(AppConfigAndVars.getRealGMTtime(),Long.parseLong(TIME_AMOUNT_MILLIS), 1, 3, new ExpiredPositionsServerResult() {
					
					@Override
					public void onServerResult(String result) {
						storeNewLoadedExpiredPositionToDBandAddToView(result);
					}
				});
			}else{
				getExpiredOneTouchPositionsFromServer(mostRecentPsotion.dateMillis+ONE_MINUTE_MILLIS, 0l, 1, 1, new ExpiredPositionsServerResult() {
					
					@Override
					public void onServerResult(String result) {
						storeNewLoadedExpiredPositionToDBandAddToView(result);
					}
				});
			}
			
		}else{
			redisplayExpiredPositions();
		}
	}
	
	/**
	 * Asks for the range from date minus interval×repeats to date. Example: interval 31 days and
	 * repeats 1 ask for the 31 days before date; a non-OK status makes it call itself with repeats
	 * 2, covering 62 days. Retries go on while repeats ≤ repeatMax, so repeatMax 3 allows four
	 * requests in all. With interval 0 every retry asks for the same range. A failed connection
	 * removes the dialog, redisplays and reports an empty string.
	 */
	private void getExpiredSixtyBinaryPositionsFromServer(final Long date,final Long interval,final int repeats,final int repeatMax,final ExpiredPositionsServerResult serverResultCallback){
		String maxDate=null;
		if(interval!=0l){
			//if zero use end Date as current date
			maxDate= FormaterManager.posDateTimeFormater.format(date);
		}
		
		//set minDate
		String minDate=FormaterManager.posDateTimeFormater.format(date-(interval*repeats));
		//get server response and check he has true success status
		positionsAPIManager.getExpiredSixtyBinaryPositions(DataManager.currentCustomer.id,minDate,maxDate,new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(RestResponse result) {
				StatusObj statusObj=BaseParser.parseStatus(result.getResponseString());
				 if(statusObj.isConnectionSuccessful){
					 if(statusObj.isOperationStatusOK){
						 if(serverResultCallback!=null){
							 serverResultCallback.onServerResult(result.getResponseString());
							 // The flag is cleared only when the server answered OK and a callback
							 // was given.
							 newExpiredSixtyBinaryPosFirstLoad=false;//data was loaded from server
						 }
					 }else{
						 //operation status not OK: while repeats <= repeatMax try again with a wider range,
						 //else inform Callback and send empty result
						 if(repeats<=repeatMax){
							 getExpiredSixtyBinaryPositionsFromServer(date, interval,repeats+1 , repeatMax,serverResultCallback);
						 }else{
							 if(serverResultCallback!=null){
								 serverResultCallback.onServerResult("");
							 }
						 }
					 }
				 }else{
					 //Connection failed: stop waiting
					removeLoadingDialog();
					showFilteredOptionsBySotringType();
					serverResultCallback.onServerResult("");
				 }
			}
		});
	}

	/**
	 * Same request, window and retry scheme as the sixty-second and binary version, against the
	 * one-touch endpoint and clearing the one-touch flag.
	 */
	private void getExpiredOneTouchPositionsFromServer(final Long date,final Long interval,final int repeats,final int repeatMax, final ExpiredPositionsServerResult serverResultCallback){
		String maxDate=null;
		if(interval!=0l){
			//if zero use end Date as current date
			maxDate= FormaterManager.posDateTimeFormater.format(date);
		}

		//set minDate
		String minDate=FormaterManager.posDateTimeFormater.format(date-(interval*repeats));
		
		positionsAPIManager.getOneTouchExpiredPositions(DataManager.currentCustomer.id, minDate, maxDate, new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(RestResponse result) {
				StatusObj statusObj=BaseParser.parseStatus(result.getResponseString());
				 if(statusObj.isConnectionSuccessful){
					 if(statusObj.isOperationStatusOK){
						 if(serverResultCallback!=null){
							 serverResultCallback.onServerResult(result.getResponseString());
							 newExpiredOneTouchPosFirstLoad=false; //data was loaded from server
						 }
					 }else{
						 //operation status not OK: while repeats <= repeatMax try again with a wider range
						 if(repeats<=repeatMax){
							 getExpiredOneTouchPositionsFromServer(date, interval,repeats+1 , repeatMax,serverResultCallback);
						 }else{
							 serverResultCallback.onServerResult("");
						 }
					 }
				 }else{
					 removeLoadingDialog();
					 showFilteredOptionsBySotringType();
					 serverResultCallback.onServerResult("");
				 }

			}
		});
	}

	/**
	 * On a worker thread, parses the response by the current gameType and saves any positions to
	 * the database. With the local lists empty it then reads stored positions up to now from the
	 * database, so earlier stored ones show along with the new; otherwise only the newly parsed
	 * positions are added. A non-empty result allows load-more. An empty response string yields an
	 * empty list and no database write.
	 */
	private void storeNewLoadedExpiredPositionToDBandAddToView(final String result){
		new Thread(new Runnable() {
			   @Override
			   public void run() {
				   ArrayList<Position> list=new ArrayList<Position>();
				   if(!result.equals("")){
					   if(gameType ==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS||gameType==AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS||gameType==AppConfigAndVars.PRODUCT_TYPE_PAIRS||gameType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
	        			     list=PositionsParser.parseSixtyBinaryExpiredPositions(result);
	                       }else if(gameType==AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION){
	                    	 list=PositionsParser.parseOneTouchExpiredPositions(result);  
					   }
				   }
				   
				   if(!list.isEmpty()){
                 	  //add to DB
                 	DataManager.sqlDBmanager.addExpiredPositionListToDB(list);
				  }
							   
				  ArrayList<Position> expiredList=null;
				  if(gameType ==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS||gameType==AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS||gameType==AppConfigAndVars.PRODUCT_TYPE_PAIRS||gameType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
					  if(DataManager.expiredPositionsBinaryList.isEmpty()&&DataManager.expiredPositionsSixtySecList.isEmpty()){
						  expiredList=DataManager.sqlDBmanager.getSixtybinaryExpiredPositions(AppConfigAndVars.getRealGMTtime(),DataManager.currentCustomer.id,"30");
					    }else{
					    	expiredList=list;
					    }
					   if(!expiredList.isEmpty()){
						   DataManager.setSixtyBinaryExpiredPositionsToLocalMemory(expiredList);
						   allowLoadingMorePositions=true;
					   }
                  }else if(gameType==AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION){
                	  if(DataManager.expiredPositionsOneTouchList.isEmpty()){
                		  expiredList=DataManager.sqlDBmanager.getOneTouchExpiredPositions(AppConfigAndVars.getRealGMTtime(),DataManager.currentCustomer.id,"30");
                	    }else{
                	        	expiredList=list;
					        }
					     if(!expiredList.isEmpty()){
					    	 DataManager.setOneTouchExpiredPositionsToLocalMemory(expiredList);
					    	 allowLoadingMorePositions=true;
					      }
                     }
				   runOnUiThread(new Runnable() {
						@Override
						public void run() {
						   removeLoadingDialog();
						  showFilteredOptionsBySotringType();
						}
				  });
			   }
			}).start();
	}
	
	/**
	 * Counts the fetch and marks loading, takes the last held date, then looks in the database for
	 * older positions first. Only when the database has none does it ask the server, looking back
	 * 31 days and widening up to five more times, six requests or at most 186 days. Found
	 * positions are added to the local lists and keep load-more allowed; an empty answer turns it
	 * off. With both lists empty there is no start date, so both flags are cleared and nothing is
	 * fetched.
	 */
	private void getMoreSixtyBinaryExpiredPositions(){
		mLogger.printInfo("GET MORE - OE SIXTY-BINARY EXPIRED POSITIONS !!");
		expierdPosLoadMoreCounter++;
		long lastOptionEndDateMillis=0l;
		isInLoadingProcess=true;
		//try to get from data manager
		if(!DataManager.expiredPositionsBinaryList.isEmpty()){
			lastOptionEndDateMillis=(DataManager.expiredPositionsBinaryList.get(DataManager.expiredPositionsBinaryList.size()-1).dateMillis);
		}
		// Moves the start point to the sixty-second list's last date when that is earlier than the
		// binary one, or when there is no binary one.
		if(!DataManager.expiredPositionsSixtySecList.isEmpty()){
			long sixtySecondLastDateMillis=(DataManager.expiredPositionsSixtySecList.get(DataManager.expiredPositionsSixtySecList.size()-1).dateMillis);
			if(sixtySecondLastDateMillis<lastOptionEndDateMillis||lastOptionEndDateMillis==0){
				lastOptionEndDateMillis=sixtySecondLastDateMillis;
			}
			
		}
		
		if(lastOptionEndDateMillis!=0){
			    //try to get from DB first to save a server request
			    ArrayList<Position> expiredList=DataManager.sqlDBmanager.getSixtybinaryExpiredPositions(lastOptionEndDateMillis-FIVE_SECONDS_MILLIS,DataManager.currentCustomer.id,"30");
			    if(expiredList.isEmpty()){
			    	getExpiredSixtyBinaryPositionsFromServer(lastOptionEndDateMillis-FIVE_SECONDS_MILLIS,Long.parseLong(TIME_AMOUNT_MILLIS), 1, 5, new ExpiredPositionsServerResult() {
						@Override
						public void onServerResult(final String result) {
							new Thread(new Runnable() {
								
								 @Override
								 public void run() {
									 if(!result.equals("")){
										 ArrayList<Position> positions=PositionsParser.parseSixtyBinaryExpiredPositions(result);
										  if(!positions.isEmpty()){
		                                 	  //add to DB
		                                 	  DataManager.addExpiredPositionToDBAsync(positions);
		                                 	  //add data manager
		                                 	  DataManager.setSixtyBinaryExpiredPositionsToLocalMemory(positions);
		                                 	  //update footer show
		                                 	  footerView.setVisibility(View.VISIBLE);
		                                 	  allowLoadingMorePositions=true;
										  }else{
											  allowLoadingMorePositions=false;
										  }
									}else{
										allowLoadingMorePositions=false;
									}
									 
									 
									  runOnUiThread(new Runnable() {
										@Override
										public void run() {
												   // Cleared on the UI thread after the list is
												   // refreshed, so the next load-more can start only
												   // once this page is shown.
												   isInLoadingProcess=false;
												   removeLoadingDialog();
												   showFilteredOptionsBySotringType();	   
												   footerView.setVisibility(View.GONE);
										}
								  });
								}
							}).run();
							
						}
					});
			    }else{
			    	mLogger.printInfo("SIXTY-BINARY POSITIONS LOADED FROM DB");
			    	DataManager.setSixtyBinaryExpiredPositionsToLocalMemory(expiredList);
			    	allowLoadingMorePositions=true;
			    	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isInLoadingProcess=false;
							removeLoadingDialog();
							footerView.setVisibility(View.GONE);
							showFilteredOptionsBySotringType();
						}
				  });
			    }
			    
		}else{
			//if no expired positions were loaded return
			//and ignore
			isInLoadingProcess=false;
			allowLoadingMorePositions=false;
		}
	}
	
	/**
	 * Same scheme as getMoreSixtyBinaryExpiredPositions for the single one-touch list, with a
	 * one-minute offset from its last date.
	 */
	private void getMoreOneTouchExpiredPositions(){
		mLogger.printInfo("GET MORE - ONE TOUCH EXPIRED POSITIONS !!");
		expierdPosLoadMoreCounter++;
		isInLoadingProcess=true;
		long lastOptionEndDateMillis=0l;
		//try to get from data manager
		if(!DataManager.expiredPositionsOneTouchList.isEmpty()){
			lastOptionEndDateMillis=(DataManager.expiredPositionsOneTouchList.get(DataManager.expiredPositionsOneTouchList.size()-1).dateMillis);	
		}
		
		if(lastOptionEndDateMillis!=0){
			//try to get from DB first to save a server request
			ArrayList<Position> expiredList=DataManager.sqlDBmanager.getOneTouchExpiredPositions(lastOptionEndDateMillis-ONE_MINUTE_MILLIS,DataManager.currentCustomer.id,"30");
			if(expiredList.isEmpty()){
				getExpiredOneTouchPositionsFromServer(lastOptionEndDateMillis-ONE_MINUTE_MILLIS, Long.parseLong(TIME_AMOUNT_MILLIS),1, 5, new ExpiredPositionsServerResult() {
					@Override
					public void onServerResult(final String result) {
						new Thread(new Runnable() {
							
							 @Override
							 public void run() {
								 if(!result.equals("")){
									 ArrayList<Position> positions=PositionsParser.parseOneTouchExpiredPositions(result);
									  if(!positions.isEmpty()){
	                                 	  //add to DB
	                                 	  DataManager.addExpiredPositionToDBAsync(positions);
	                                 	  //add data manager
	                                 	  DataManager.setOneTouchExpiredPositionsToLocalMemory(positions);
	                                 	  //update footer show
	                                 	  footerView.setVisibility(View.VISIBLE);	 
	                                 	 allowLoadingMorePositions=true;
									  }else{
										  allowLoadingMorePositions=false;
									  }
								  }else{
									  allowLoadingMorePositions=false;
								  }
								 
								 
								  runOnUiThread(new Runnable() {
									@Override
									public void run() {					
												isInLoadingProcess=false;
												removeLoadingDialog();	
												footerView.setVisibility(View.GONE);
												showFilteredOptionsBySotringType();
											
									}
							  });
							}
						}).run();
						
					}
				});
			}else{
				mLogger.printInfo("ONE-TOUCH POSITIONS LOADED FROM DB");
				DataManager.setOneTouchExpiredPositionsToLocalMemory(expiredList);
				allowLoadingMorePositions=true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isInLoadingProcess=false;
						removeLoadingDialog();
						footerView.setVisibility(View.GONE);
						showFilteredOptionsBySotringType();
				}
		        });
			}
		 
		}else{
			//if no expired positions were loaded return
			//and ignore
			isInLoadingProcess=false;
			allowLoadingMorePositions=false;
		}
	}
	
	/**
	 * Any previous timer is cancelled so only one runs; the task starts at once and repeats every
	 * 250 ms on the timer's own thread.
	 */
	private void startUpdateTimer(){
        if(updateTimer!=null){
        	updateTimer.cancel();
        	updateTimer.purge();
        }
        
        updateTimer=new Timer();
        TimerTask timerTask=new TimerTask() {
			
			@Override
			public void run() {
				updateVisibleRows();
			}
		};
		
		updateTimer.schedule(timerTask, 0, 250);
	}
	
	/**
	 * Returns unless the screen came from trading and shows non-empty open sixty-second positions.
	 * Each visible row's child index is its list position minus the first visible one: with first
	 * visible 7, position 9 is child 2.
	 */
	private void updateVisibleRows(){
		//only open sixty-second positions launched from trade get progress updates
		if(lounchMode!=FROM_TRADE || positionsListAdapter.isEmpty() || gameType!=AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS || viewMode!=OPEN_POSITIONS_VIEW){
			return;
		}
		int start=positionListView.getFirstVisiblePosition();
		int j=positionListView.getLastVisiblePosition();
		View rowView;
		PositionsListAdapter.PositionViewHolder holder;
		for(int i=start;i<=j;i++)
		{
			// Positions at or past the adapter count are the footer, which has no position holder.
			if(i<positionsListAdapter.getCount()){
				// Errors are logged per row, since an exception escaping a TimerTask ends the
				// Timer's thread and stops all later refreshes.
				try{
					rowView=positionListView.getChildAt(i-start);
					if(rowView!=null){
						holder =(PositionsListAdapter.PositionViewHolder)rowView.getTag();
						if(holder!=null){
							holder.smallImageView.postUpdateView();
						}
					}
				}catch(Exception ex){
					mLogger.printError(ex.getMessage());
				}
			}
			
		}
			
	}
    
	private void stopUpdateTimer(){
        if(updateTimer!=null){
        	updateTimer.cancel();
        	updateTimer.purge();
        }
	}
	
	/**
	 * Picks the DataManager list for gameType and viewMode and loads it into the adapter, then
	 * notifies the list on the UI thread. A gameType that matches no case leaves the adapter
	 * contents as they were.
	 */
	private void showFilteredOptionsBySotringType(){
		
		new Thread(new Runnable() {
			   @Override
			   public void run() {
			
				   switch(gameType){
					case AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS:
						if(viewMode==EXPIRED_POSITIONS_VIEW){
							  positionsListAdapter.populateAdapterWithNewData(DataManager.expiredPositionsRegularBinaryList);
						 }else{
							  positionsListAdapter.populateAdapterWithNewData(DataManager.openPositionsRegularBinaryList);
						 }
						
						break;
					case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS:
						if(viewMode==EXPIRED_POSITIONS_VIEW){
							 positionsListAdapter.populateAdapterWithNewData(DataManager.expiredPositionsSixtySecList);
						 }else{
							 positionsListAdapter.populateAdapterWithNewData(DataManager.openPositionsSixtySecList);
						 }
						
						break;
					case AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION:
						 if(viewMode==EXPIRED_POSITIONS_VIEW){
							 positionsListAdapter.populateAdapterWithNewData(DataManager.expiredPositionsOneTouchList);
						 }else{
							 positionsListAdapter.populateAdapterWithNewData(DataManager.openPositionsOneTouchList);
						 }
						break;
					case AppConfigAndVars.PRODUCT_TYPE_PAIRS:
						if(viewMode==EXPIRED_POSITIONS_VIEW){
							 positionsListAdapter.populateAdapterWithNewData(DataManager.expiredPositionsPairsList);
						 }else{
							 positionsListAdapter.populateAdapterWithNewData(DataManager.openPositionsPairsList);
						 }
						
						break;
					case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
						if(viewMode==EXPIRED_POSITIONS_VIEW){
							 positionsListAdapter.populateAdapterWithNewData(DataManager.expiredPositionsLongTermList);
						 }else{
							 positionsListAdapter.populateAdapterWithNewData(DataManager.openPositionsLongTermList);
						 }
						
						break;
				 }
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						positionsListAdapter.notifyDataSetChanged();
					  } 
		          });
			   }
		    }).run();
	}

	@Override
	public void onConnect() {
		// Called once the streamer connects, which adds the prepared keys.
		startOpenPositionSreaming();
	}

	@Override
	public void onStream(final String stream) {
		// Updates are applied only for a screen opened from trading that shows open positions;
		// parsing happens here and the row changes run on the UI thread.
		if(lounchMode==FROM_TRADE && viewMode==OPEN_POSITIONS_VIEW){
			final ArrayList<Position>  positionsInfo=GeneralDataParser.parseOptionsStreamerInfo(stream);
			if(!positionsInfo.isEmpty()){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						  updateCurrentlyViewedPositionsRowList(positionsInfo);
						 }
				       }); 
				
			}else{
				// stream is not for an option, it might be for customer balance
			}
		}	
	}

	@Override
	public void onDisconnect(int code, String reason) {
		// reconnect after the streamer disconnects
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
						 StreamerManager.startStreaming(PositionsActivity.this); 
			}
		});
	}

	@Override
	public void onError(Exception error) {
		
	}
	
	/**
	 * For each visible row, every update with the same optionId sets the rate text, blinks by the
	 * rate change and sets the payout text. Sixty-second rows also recolour their progress, and
	 * regular, pairs and long-term rows get their rollover button set. An empty adapter returns at
	 * once.
	 */
	private void updateCurrentlyViewedPositionsRowList(ArrayList<Position> listMap){
		if(positionsListAdapter.isEmpty()){
			return;
		}
		
	   	int start=positionListView.getFirstVisiblePosition();
		int j=positionListView.getLastVisiblePosition();
		Position update; 
		for(int i=start;i<=j;i++){
			if(i<positionsListAdapter.getCount()){	
				Position position=(Position)positionListView.getItemAtPosition(i);
				if(position!=null){
					for(int k=0;k<listMap.size();k++){
							   update=listMap.get(k);
							   if(update!=null&&update.optionId.equals(position.optionId)){			  
							   // The child index is the list position minus the first visible
							   // position.
							   View  rowView=positionListView.getChildAt(i-start);
							   PositionsListAdapter.PositionViewHolder holder =(PositionsListAdapter.PositionViewHolder)rowView.getTag();
							   
							   if(holder != null){
								   if(holder.rate!=null){
									   holder.rate.setText(update.rate);
								   }
								   
								   // Runs before the change and win/loss status are read below,
								   // which are computed from the rate stored here.
								   position.setNewRateUpdate(update.rate); //calculate rate change and update old rate
								   
								   int change=position.getCurrentRateChange();
								   
								   // Change code 2 blinks red and codes 1 or 0 blink green; any
								   // other code gives no blink.
								   if(change == 2){
  									  AnimationManager.makeBlinkAnimationMain(this,holder.animationLay,AppConfigAndVars.RED_BLINK_COLOR);
  								   }else if(change == 1 || change == 0){
  									  AnimationManager.makeBlinkAnimationMain(this,holder.animationLay,AppConfigAndVars.GREEN_BLINK_COLOR);
  								   }
								   
  								  // Win shows winSum, lose shows loseSum and any other status
  								  // shows 0, each after the currency sign.
  								  PositionStatus status= position.getCurrentWinLossStatus(null);
  								  if( status == PositionStatus.STATUS_WIN){
  									  holder.payout.setText(DataManager.getCustomerCurrencySign()+position.winSum);
  								  }else if(status == PositionStatus.STATUS_LOSE){
  									  holder.payout.setText(DataManager.getCustomerCurrencySign()+position.loseSum);
  								  }else{
  									  holder.payout.setText(DataManager.getCustomerCurrencySign()+0);
  								  }
	      						 
	   							 //change colors
	   							 if(gameType==AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS){
	   								if( status == PositionStatus.STATUS_WIN){
	   									// Progress colour types: 1 for win, 2 for lose, 3 for tie;
	   									// other statuses leave the colour unchanged.
	   									holder.smallImageView.setProgressColorType(1);
		   							 }else if( status == PositionStatus.STATUS_LOSE){
		   								holder.smallImageView.setProgressColorType(2);
			   						}else if(status == PositionStatus.STATUS_TIE){
			   							holder.smallImageView.setProgressColorType(3);
			   						}
	   							 }
	   							if(gameType==AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS||gameType==AppConfigAndVars.PRODUCT_TYPE_PAIRS||gameType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
		   							 //check if we can enable roll over after trading for the same day
		   							  Calendar calendar=Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
		   							  int currentDay=calendar.get(Calendar.DAY_OF_YEAR);
		   							  calendar.setTimeInMillis(position.endDateMillis);
		   							  // Example: a losing position ending later today gets
		   							  // rollover enabled; one ending on another day has it off
		   							  // whatever its status.
		   							  if(calendar.get(Calendar.DAY_OF_YEAR)==currentDay){
		   								   if(status==PositionStatus.STATUS_LOSE){
		   									  holder.buttonRollover.setEnabled(true); //turn on
		   								   }else{
		   								      holder.buttonRollover.setEnabled(false); //turn off
		   								   }	   								   
		   							   }else{
		   								   holder.buttonRollover.setEnabled(false);//turn off
		   							   }
	   							 }
	   						}
	    				}
					}	
				}
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void returnToLogin(){
		super.returnToLogin();
		// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so newer versions clear the back stack
		// with one intent while older ones finish the known activities by hand.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("invalidToken", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //start login in a new, cleared task
			startActivity(intent);
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //finish the other activities manually
			intent.putExtra("invalidToken", true);
			BaseTradeActivity.activityInstance.finish();
			MainTabActivity.activityInstance.finish();
			startActivity(intent);
			finish();
		}
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Values are stored before calling super, and onCreate reads them back with the same keys.
		savedInstanceState.putInt(VIEW_MODE, viewMode);
		savedInstanceState.putInt(GAME_TYPE,gameType);
		savedInstanceState.putInt(LOUNCH_MODE, lounchMode);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Supplies one title fragment per string in values, so the page count is the list size.
	 */
	private class ScrollPagerAdapter extends FragmentStatePagerAdapter{
		List<String>values;
	    public ScrollPagerAdapter(FragmentManager fm,List<String>values) {
	        super(fm);
	        this.values=values;
	    	
	    }

	    @Override
	    public int getCount() {
	        return values.size();
	    }

	    @Override
	    public Fragment getItem(int position) {
			return ScrollItemFragment.newInstance(values.get(position)); 

	    }

	    @Override
	    public int getItemPosition(Object object) {
	    	// POSITION_NONE makes the pager rebuild every page on a data change instead of keeping
	    	// old fragments.
	    	return POSITION_NONE;
	    }
	}


}
