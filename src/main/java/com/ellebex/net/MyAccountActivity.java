/*
 * Shows the signed-in customer's account screen: a header with name, account number and balance,
 * and a menu list whose rows depend on config flags. onCreate binds the views, the list adapter
 * and the deposit picker. onResume refills the header from DataManager, checks the session token,
 * and rebuilds the menu from scratch every time the screen returns. Each menu row carries a
 * numeric id (1 deposit, 2 banking history, 3 portfolio, 4 personal details, 5 settings) that the
 * item click listener switches on to open other screens. Logging out, from the top bar button or
 * an expired token, clears private customer data and starts the login screen.
 */
package com.ellebex.net;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.adapters.MyAccountListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.DepositPickerDialogManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

public class MyAccountActivity extends BaseLoadingDialogActivity implements View.OnClickListener 
{
 
	private AutofitTextView balance;
	private AutofitTextView customerName;
	private Button topViewBarButton,backToTraidingBt;
	private AutofitTextView accountNum;
	private AutofitTextView balanceTitle;
	private ImageView customerImage;
	private TextView actionTitle;
	private ListView selectionListView;
	private MyAccountListAdapter myAccountListAdapter;
	
	@Override	
	public void onStart() {
		mLogger.printInfo("%%%%%%%%%%%%   MY ACCOUNT ACTIVITY ON START  %%%%%%%%%%%%");
		super.onStart();
		// Analytics tracking runs only when the config value is exactly the string "1"; null or
		// any other value skips it. onStop uses the same test, so start and stop calls stay
		// paired.
		if(AppConfigAndVars.configData.useGoogleAnalytics!=null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
			EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		mLogger.printInfo("%%%%%%%%%%%%   MY ACCOUNT ACTIVITY ON STOP  %%%%%%%%%%%%");
		super.onStop();
		if(AppConfigAndVars.configData.useGoogleAnalytics!=null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
			EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The header is filled only when an active user exists and currentCustomer is non-null;
		// otherwise the views keep their previous text. The balance is the currency sign placed
		// directly before the raw value, so sign "$" and balance 120.5 show "$120.5".
		if(DataManager.isCurrentActiveUserExist())
		{	
			if(DataManager.currentCustomer!=null)
			{
				customerName.setText(DataManager.currentCustomer.FirstName+" "+DataManager.currentCustomer.LastName);
				accountNum.setText(LanguageManager.getLanguageStringValue("accountNumber")+" "+DataManager.currentCustomer.id);
				balance.setText(DataManager.getCustomerCurrencySign()+DataManager.currentCustomer.accountBalance);
				balanceTitle.setText(LanguageManager.getLanguageStringValue("currentBalance"));
			}	
			
			// The token check reports its result through a callback: false sends the user back to
			// login, and true leaves the screen as it is.
			AccountAPIManager.checkIfTokenExpired(this,new UtilityFunctions.ExecutionCallback() {

				@Override
				public void onExecute(boolean isValid) {
					if(!isValid)
					{
						returnToLogin();
					}
				}});

		}
		
		
		// Clearing first is needed because onResume runs on every return to the screen; without
		// it, each resume would append a duplicate set of rows.
		myAccountListAdapter.clearMenusList();
		
		
		
		// On a MetaTrader platform the deposit and banking history rows are never added, so only
		// the three fixed rows remain. Deposit appears only when at least one deposit type is
		// configured, and banking history only when its flag is "1".
		if(!AppConfigAndVars.configData.isMetaTraderPlatform)
		{
			if(AppConfigAndVars.configData.depositTypes!=null && !AppConfigAndVars.configData.depositTypes.isEmpty())
				myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("depositFunds"),R.drawable.account_deposit_icon,1);
			
			if(AppConfigAndVars.configData.bankingHistory!=null && AppConfigAndVars.configData.bankingHistory.equals("1"))
				myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("bankingHistory"),R.drawable.account_banking_history_icon,2);
		}	
		myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("portfolio"),R.drawable.porfolio_a_icon,3);
		myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("personalDetails"),R.drawable.personal_details_icon,4);
		myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("settings"),R.drawable.settings_icon,5);
		// The adapter must be notified after its list changes so the ListView redraws the rebuilt
		// rows.
		myAccountListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores data and settings state through DataAndSettingStateLoader before the layout is
		// set and before onResume reads DataManager and config values.
		DataAndSettingStateLoader.reObtainDataAndSettingsState(this);
		
		setContentView(R.layout.myaccount_activity_layout);
		initTopViewBar();
		
		customerName  = (AutofitTextView)findViewById(R.id.customerNameView1);
		accountNum  = (AutofitTextView)findViewById(R.id.accountNumView1);
		balance      = (AutofitTextView)findViewById(R.id.balanceView1);	
		
		balanceTitle  = (AutofitTextView)findViewById(R.id.myAccountBalanceTitle1);	
		customerImage  = (ImageView)findViewById(R.id.customerImageView1);	
		
		selectionListView = (ListView) findViewById(R.id.selectionListView1);
        // Initialize the adapter
        myAccountListAdapter = new MyAccountListAdapter(this);
        selectionListView.setAdapter(myAccountListAdapter);
        
         
        
        // The picker reports the chosen deposit type through the listener, which opens
        // DepositFundsActivity with that type and isFromTrade set to false.
        depositPickerDialogManager = new DepositPickerDialogManager(this);
        
        depositPickerDialogManager.setOnDepositTypePickListener(new DepositPickerDialogManager.DepositTypePickListener() {
			
			@Override
			public void OnDepositTypePick(int type) {
				Intent depositFundsActivityIntent = new Intent(MyAccountActivity.this,DepositFundsActivity.class);
				depositFundsActivityIntent.putExtra("depositType", type);
				depositFundsActivityIntent.putExtra("isFromTrade",false);
				startActivity(depositFundsActivityIntent);
			}
		});
        
        selectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The switch uses the id stored with each row, not its position, because the
				// visible rows vary with config and positions shift. For example, on MetaTrader
				// the portfolio row sits at position 0 but still has id 3.
				switch(myAccountListAdapter.getItemID(position)){
				
				
				// The deposit types are checked again before the dialog is shown.
				case 1: //deposit Funds
					if(AppConfigAndVars.configData.depositTypes!=null && !AppConfigAndVars.configData.depositTypes.isEmpty())
						depositPickerDialogManager.showDepositTypesDialog();
				break;	
					
				case 3: //Portfolio
					// Opens the positions screen flagged as launched from the portfolio and
					// showing the expired positions view.
					Intent positionsIntent = new Intent(MyAccountActivity.this,PositionsActivity.class);
					positionsIntent.putExtra("lounchMode",PositionsActivity.FROM_PORTFOLIO);
					positionsIntent.putExtra("viewMode",PositionsActivity.EXPIRED_POSITIONS_VIEW);
					startActivity(positionsIntent);
				break;	
					
				case 4: //personal details
					Intent personalDetailsActivityIntent = new Intent(MyAccountActivity.this,PersonalDetailsActivity.class);
					startActivity(personalDetailsActivityIntent);
				break;	
					
				case 5: //settings
					// With localization off, the settings row only shows a long toast instead of
					// opening SettingsActivity.
					if(AppConfigAndVars.configData.allowLocalization){
				    Intent settingsActivityIntent = new Intent(MyAccountActivity.this,SettingsActivity.class);
				    startActivity(settingsActivityIntent);
					}else{
						Toast.makeText(MyAccountActivity.this, "Localization capabilities will be added here soon...", Toast.LENGTH_LONG).show();
					}
				break;	
				
				}
				
			}
        });
       
        backToTraidingBt = (Button) findViewById(R.id.backToTraidingBt1);
        backToTraidingBt.setOnClickListener(this);
        
      
	}
	
	/**
	 * Created once in onCreate and reused for every deposit click.
	 */
	private DepositPickerDialogManager depositPickerDialogManager;
	
	@SuppressLint("InlinedApi")
	private void initTopViewBar() {
		topViewBarButton = (Button) findViewById(R.id.topActionButton1);
		topViewBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnToLogin();
				}
		});
		
		actionTitle = (TextView) findViewById(R.id.actionTitle1);
		
	}
	
	/**
	 * Calls the base logout, then clears private customer data. Above API 10, NEW_TASK with
	 * CLEAR_TASK wipes the whole back stack while launching login. CLEAR_TASK does not exist on
	 * API 10 and below, so there the activity held in MainTabActivity.activityInstance and this
	 * activity are finished by hand, with CLEAR_TOP and SINGLE_TOP reusing an existing login
	 * instance.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void returnToLogin() {
		super.returnToLogin();
		DataManager.clearCustomerPrivateData();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			Intent loginIntent = new Intent(this,LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
		}else{
			Intent loginIntent = new Intent(this,LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainTabActivity.activityInstance.finish();
			startActivity(loginIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
	
		
		// Back to trading only finishes this screen, returning to the activity beneath it.
		if(v == backToTraidingBt){
			finish();
		}
		
	}
	
	/**
	 * Holds an immutable text, icon and id triple. The Integer icon is unboxed into the int field,
	 * so a null icon throws a NullPointerException. toString returns the text.
	 */
	public static class Item {
	    public final String text;
	    public final int icon;
	    public final int id;
	    public Item(String text, Integer icon, int id) {
	        this.text = text;
	        this.icon = icon;
	        this.id=id;
	    }
	    @Override
	    public String toString() {
	        return text;
	    }
	}
	

	/**
	 * Sets the title and both buttons' labels from LanguageManager. actionTitle, topViewBarButton
	 * and backToTraidingBt must already be bound, which onCreate does through initTopViewBar and
	 * findViewById.
	 */
	@Override
	void initiateViewsWithProperTextLanguage()
	{
		actionTitle.setText(LanguageManager.getLanguageStringValue("myAccount"));
		topViewBarButton.setText(LanguageManager.getLanguageStringValue("logout"));
		backToTraidingBt.setText(LanguageManager.getLanguageStringValue("backToTrade"));
	}

}
