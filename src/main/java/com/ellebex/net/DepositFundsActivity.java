package com.ellebex.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.DepositAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.CreditCardType;
import com.ellebex.net.datamng.CreditCardUser;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.DepositPickerDialogManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.CustomerParser;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deposit screen. For credit cards it offers either a saved card, charged by fund id, or a new
 * card with billing details, plus card deletion.
 */
public class DepositFundsActivity extends BasePickerActivity implements View.OnClickListener {

	/**
	 * handles deposit request to Server
	 */
	private DepositAPIManager depositAPIManager;

	/**
	 * handles customer data Request
	 */
	private CustomerAPIManager customerAPIManager;

	/**
	 * The current Deposit Method the user chose
	 */
	private int depositType;

	/**
	 * Layout element deposit button
	 */
	private Button depositBt;

	/**
	 * Layout element back to trade button
	 */
	private Button backToTradeButton;

	/**
	 * Layout element deposit amount edit box
	 */
	private EditText depositAmountEditBox;

	/**
	 * Layout element first name edit box
	 */
	private EditText firstNameEditBox;

	/**
	 * Layout element last name edit box
	 */
	private EditText lastNameEditBox;

	/**
	 * Layout element address edit box
	 */
	private EditText addressEditBox;

	/**
	 * Layout element city edit box
	 */
	private EditText cityEditBox;

	/**
	 * Layout element postal code edit box
	 */
	private EditText postalCodeEditBox;

	/**
	 * Layout element phone number edit box
	 */
	private EditText phoneEditBox;

	/**
	 * Layout element credit card selection button
	 */
	private ImageButton creditCardPickBt;

	/**
	 * Layout element credit card name
	 */
	private AutofitTextView creditCardName;

	/**
	 * Layout element credit card type field
	 */
	private AutofitTextView creditCardTypeName;

	/**
	 * Layout element credit card type field button
	 */
	private ImageButton creditCardTypeBt;

	/**
	 * Layout element credit card number edit box
	 */
	private EditText creditcardNumEditBox;

	/**
	 * Layout element Cvv number edit box
	 */
	private EditText cvvEditBox;

	/**
	 * Layout element expiration date month field
	 */
	private AutofitTextView expirationDateMonth;

	/**
	 * Layout element expiration date month field button
	 */
	private ImageButton expirationDateMonthBt;

	/**
	 * Layout element expiration date year field
	 */
	private AutofitTextView expirationDateYear;

	/**
	 * Layout element expiration date year field button
	 */
	private ImageButton expirationDateYearBt;

	/**
	 * Layout element Billing Country field
	 */
	private AutofitTextView builingCountryName;

	/**
	 * Layout element Billing Country field button
	 */
	private ImageButton builingCountryBt;

	/**
	 * Layout element Billing State field
	 */
	private AutofitTextView builingStateName;

	/**
	 * Layout element Billing State field button
	 */
	private ImageButton builingStateBt;

	/**
	 * Layout element credit cards picker delete button
	 */
	private Button creditCardDeleteButton;

	/**
	 * Credit cards list the user selects from
	 */
	private ArrayList<CreditCardUser> userSavedCreditCardList = new ArrayList<CreditCardUser>();

	/**
	 * Credit cards types list the user selects from
	 */
	private ArrayList<CreditCardType> creditCardtypes;

	/**
	 * Months options list the user selects from
	 */
	private List<String> months;

	/**
	 * Years options list the user selects from
	 */
	private List<String> years;

	/**
	 * Additional credit card fields layout
	 */
	private LinearLayout additionalFileds;

	/**
	 * This view is scrolled to the top when the new-card form appears.
	 */
	private ScrollView depositScrollView;

	/**
	 * Picked state code
	 */
	private String stateCode = "n/a";

	/**
	 * Credit card type alert dialog
	 */
	private AlertDialog creditCardTypeDialog;

	/**
	 * State picker alert dialog
	 */
	private AlertDialog stateDialog;

	/**
	 * expiration Month
	 */
	private String expirationMonth = "";

	/**
	 * Expiration Year
	 */
	private String expirationYear = "";

	/**
	 * This holds the cardTypeId sent with a new-card deposit. It defaults to the first type.
	 */
	private int typeOfCreditCard;

	/**
	 * Picked country ID
	 */
	private String bilingCountry = "";

	/**
	 * Deposit amount
	 */
	private String mDepositAmount = "";

	/**
	 * Picked saved credit card index
	 */
	private int pickedCreditCardIndex;

	/**
	 * This container is shown only when the picked country has states in the states file.
	 */
	private LinearLayout stateViewLay;

	/**
	 * JSON Object that hold the states and code and names
	 */
	private JSONObject states;

	/**
	 * true when adding a new credit card (full view), false when using a saved one
	 */
	private boolean newCreditCardMode = false;

	/**
	 * this float represent the minimum deposit amount configured for the customer's currency
	 */
	private float minimumDepositAmount = 0;

	/**
	 * States list of the picked billing country
	 */
	private ArrayList<State> statesList = new ArrayList<State>();

	/**
	 * Flag that indicates whether the activity was opened from trading
	 */
	private boolean isFromTrade = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		depositAPIManager = new DepositAPIManager(this);
		customerAPIManager = new CustomerAPIManager(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.deposit_funds_layout);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			// The default of -1 matches no case below, so only the title and buttons are set up.
			depositType = mIntent.getIntExtra("depositType", -1);
			isFromTrade = mIntent.getBooleanExtra("isFromTrade", false);
		}
		TextView tv = (TextView) findViewById(R.id.deposit_MainTitleView);
		ImageView iv = (ImageView) findViewById(R.id.deposit_mainImageView);
		tv.setText(LanguageManager.getLanguageStringValue("depositFunds"));
		depositBt = (Button) findViewById(R.id.deposit_DepositBt);
		depositBt.setText(LanguageManager.getLanguageStringValue("deposit"));
		depositBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// minimumDepositAmount stays 0 when no minimum exists for the customer's currency,
				// and then neither bound is checked here.
				if (minimumDepositAmount > 0) {
					mDepositAmount = depositAmountEditBox.getEditableText().toString();
					// Text that is no number, such as a lone decimal point, is kept as NaN.
					float amount = Float.NaN;
					try {
						amount = Float.valueOf(mDepositAmount);
					} catch (NumberFormatException e) {
					}
					// The negated comparison also rejects a NaN parse result, because every
					// comparison with NaN is false. With a minimum of 250 and an input of "100",
					// the message ends in the currency sign followed by "250.0".
					if (mDepositAmount.equals("") || !(amount >= minimumDepositAmount))
						showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("minimumDepositAmount") + " "
								+ DataManager.getCustomerCurrencySign() + String.valueOf(minimumDepositAmount));
					else if (!(amount <= DepositPickerDialogManager.MAX_DEPOSIT_AMOUNT))
						showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("maximumDepositAmount") + " "
								+ DataManager.getCustomerCurrencySign() + String.valueOf(DepositPickerDialogManager.MAX_DEPOSIT_AMOUNT));
					else
						startDepositProcess();
				} else
					startDepositProcess();
			}
		});
		backToTradeButton = (Button) findViewById(R.id.backToTraidingBt3);
		backToTradeButton.setText(LanguageManager.getLanguageStringValue("backToTrade"));
		backToTradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened from trading, finishing is enough to return there.
				if (isFromTrade)
					DepositFundsActivity.this.finish();
				else {
					Intent intent = new Intent(DepositFundsActivity.this, MainTabActivity.class);
					// These flags bring an existing MainTabActivity to the front and clear the
					// activities above it, this one included.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}
			}
		});
		stateViewLay = (LinearLayout) findViewById(R.id.stateView_Layout);
		// Only type 2 builds the credit card views. For other types the card fields and lists stay
		// unset.
		switch (depositType) {
		case DepositPickerDialogManager.WIRE:
			iv.setImageResource(R.drawable.funds_bankwiretransfer_icon);
			break;
		case DepositPickerDialogManager.CREDIT_CARD:
			iv.setImageResource(R.drawable.funds_creditcard_icon);
			initCredicardView();
			break;
		case DepositPickerDialogManager.CASHU:
			iv.setImageResource(R.drawable.funds_cashu_icon);
			break;
		case DepositPickerDialogManager.CREDIT_OR_DEBIT:
			iv.setImageResource(R.drawable.funds_creditordebit_icon);
			break;
		case DepositPickerDialogManager.MONEY_BOCKERS:
			iv.setImageResource(R.drawable.funds_moneybookers_icon);
			break;
		case DepositPickerDialogManager.WEB_MONEY:
			iv.setImageResource(R.drawable.funds_webmoney_icon);
			break;
		case DepositPickerDialogManager.WESTERN_UNION:
			iv.setImageResource(R.drawable.funds_westernunion_icon);
			break;
		}

		// Checking for min deposit amount
		if (AppConfigAndVars.configData.minDepositAmmounts != null && AppConfigAndVars.configData.minDepositAmmounts.size() > 0) {
			// The minimum is looked up by the customer's currency. A missing entry leaves
			// minimumDepositAmount at 0.
			String amount = AppConfigAndVars.configData.minDepositAmmounts.get(DataManager.getCustomerCurrency());
			if (amount != null)
				minimumDepositAmount = Float.valueOf(amount);
		}

		// The states file is parsed off the UI thread. states stays null until the thread
		// finishes, and also stays null if parsing fails.
		Thread openFileThread = new Thread(new Runnable() {

			@Override
			public void run() {
				openStatesDataFile();
			}
		});
		openFileThread.start();

	}

	private void initCredicardView() {
		String[] monthNames = getResources().getStringArray(R.array.months);
		months = Arrays.asList(monthNames);
		Calendar mCalendar = Calendar.getInstance();
		int startYear = mCalendar.get(Calendar.YEAR);
		years = new ArrayList<String>();
		// The list covers 30 years starting at the current year: for a start year N it runs from N
		// to N+29, and index 0 is the default pick.
		for (int i = 0; i < 30; i++) {
			years.add(String.valueOf(startYear + i));
		}
		creditCardtypes = AppConfigAndVars.configData.creditCardsAvailable;
		
		// These fallback types are used when the config supplies no list. Their ids are what
		// getCreditCardTypeName matches against a saved card's cardType.
		if (creditCardtypes == null) {
			creditCardtypes = new ArrayList<CreditCardType>();
			creditCardtypes.add(new CreditCardType(1, "Diners"));
			creditCardtypes.add(new CreditCardType(2, "Visa"));
			creditCardtypes.add(new CreditCardType(3, "MasterCard"));
			creditCardtypes.add(new CreditCardType(4, "Maestro"));
			creditCardtypes.add(new CreditCardType(5, "CarteBleue"));
			creditCardtypes.add(new CreditCardType(6, "American Express"));
		}

		additionalFileds = (LinearLayout) findViewById(R.id.deposit_AdditionalFieldsLay);
		depositScrollView = (ScrollView) findViewById(R.id.deposit_ScrollView);

		creditCardDeleteButton = (Button) findViewById(R.id.creditCardsDeleteButton);
		creditCardDeleteButton.setText(LanguageManager.getLanguageStringValue("delete"));
		creditCardDeleteButton.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.deposit_creditCardTitle);
		tv.setText(LanguageManager.getLanguageStringValue("creditCard"));
		creditCardName = (AutofitTextView) findViewById(R.id.deposit_creditCardPick);
		creditCardName.setOnClickListener(this);

		creditCardPickBt = (ImageButton) findViewById(R.id.deposit_creditCardBt);
		creditCardPickBt.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.deposit_DepositAmountTitle);
		tv.setText(LanguageManager.getLanguageStringValue("depositAmount"));
		depositAmountEditBox = (EditText) findViewById(R.id.deposit_AmountTextBox);

		tv = (TextView) findViewById(R.id.deposit_FirsNameTitle);
		tv.setText(LanguageManager.getLanguageStringValue("firstName"));
		firstNameEditBox = (EditText) findViewById(R.id.deposit_FirstNameBox);

		tv = (TextView) findViewById(R.id.deposit_LastNameTitle);
		tv.setText(LanguageManager.getLanguageStringValue("lastName"));
		lastNameEditBox = (EditText) findViewById(R.id.deposit_LastNameBox);

		tv = (TextView) findViewById(R.id.deposit_AddressTitle);
		tv.setText(LanguageManager.getLanguageStringValue("address"));
		addressEditBox = (EditText) findViewById(R.id.deposit_AddressBox);

		tv = (TextView) findViewById(R.id.deposit_CityTitle);
		tv.setText(LanguageManager.getLanguageStringValue("city"));
		cityEditBox = (EditText) findViewById(R.id.deposit_CityBox);

		tv = (TextView) findViewById(R.id.deposit_PostalCodeTitle);
		tv.setText(LanguageManager.getLanguageStringValue("postalCode"));
		postalCodeEditBox = (EditText) findViewById(R.id.deposit_PostalCodeBox);

		tv = (TextView) findViewById(R.id.deposit_PhoneTitle);
		tv.setText(LanguageManager.getLanguageStringValue("phoneNumberTitle"));
		phoneEditBox = (EditText) findViewById(R.id.deposit_PhoneBox);

		tv = (TextView) findViewById(R.id.deposit_CreditCardTypeTitle);
		tv.setText(LanguageManager.getLanguageStringValue("typeOfCreditCard"));
		phoneEditBox = (EditText) findViewById(R.id.deposit_PhoneBox);

		creditCardTypeName = (AutofitTextView) findViewById(R.id.deposit_CreditCardType);
		creditCardTypeName.setOnClickListener(this);

		creditCardTypeBt = (ImageButton) findViewById(R.id.deposit_CreditCardTypeBt);
		creditCardTypeBt.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.deposit_CreditCardNumberTitle);
		tv.setText(LanguageManager.getLanguageStringValue("creditCardNumber"));
		creditcardNumEditBox = (EditText) findViewById(R.id.deposit_CreditCardNumBox);

		tv = (TextView) findViewById(R.id.deposit_CvvTitle);
		tv.setText(LanguageManager.getLanguageStringValue("cvv"));
		cvvEditBox = (EditText) findViewById(R.id.deposit_CvvBox);

		tv = (TextView) findViewById(R.id.deposit_ExpirationDateTitle);
		tv.setText(LanguageManager.getLanguageStringValue("expirationDate"));
		expirationDateMonth = (AutofitTextView) findViewById(R.id.deposit_Month);
		expirationDateMonth.setOnClickListener(this);
		expirationDateMonthBt = (ImageButton) findViewById(R.id.deposit_MonthBt);
		expirationDateMonthBt.setOnClickListener(this);
		expirationDateYear = (AutofitTextView) findViewById(R.id.deposit_Year);
		expirationDateYear.setOnClickListener(this);
		expirationDateYearBt = (ImageButton) findViewById(R.id.deposit_YearBt);
		expirationDateYearBt.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.deposit_BillingCountryTitle);
		tv.setText(LanguageManager.getLanguageStringValue("billingCountry"));
		builingCountryName = (AutofitTextView) findViewById(R.id.deposit_BillingCountry);
		builingCountryName.setOnClickListener(this);
		builingCountryBt = (ImageButton) findViewById(R.id.deposit_BillingCountryBt);
		builingCountryBt.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.deposit_StateTitle);
		tv.setText(LanguageManager.getLanguageStringValue("billingState"));
		builingStateName = (AutofitTextView) findViewById(R.id.deposit_BillingState);
		builingStateName.setOnClickListener(this);
		builingStateBt = (ImageButton) findViewById(R.id.deposit_BillingStateBt);
		builingStateBt.setOnClickListener(this);

		populateCreditCardFileds();
	}

	/**
	 * Each field label and its arrow button open the same picker.
	 */
	@Override
	public void onClick(View clickView) {
		if (clickView == creditCardName || clickView == creditCardPickBt) {
			startUserSavedCreditCardPicker();
		} else if (clickView == creditCardTypeName || clickView == creditCardTypeBt) {
			startCreditCardTypePicker();
		} else if (clickView == expirationDateMonth || clickView == expirationDateMonthBt) {
			startMonthPicker();
		} else if (clickView == expirationDateYear || clickView == expirationDateYearBt) {
			startYearPicker();
		} else if (clickView == builingCountryName || clickView == builingCountryBt) {
			lounchCountryPicker();
		} else if (clickView == builingStateName || clickView == builingStateBt) {
			startStatePicker();
		} else if (clickView == creditCardDeleteButton) {
			deleteUserCreditCard();
		}
	}

	/**
	 * A credit card screen reloads the saved cards every time it resumes, so the picker and the
	 * delete button match the server. Other types have no card views to fill.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (depositType == DepositPickerDialogManager.CREDIT_CARD)
			reloadUserCreditCards();
	}

	/**
	 * Fills the text fields with the user details and sets the default type, month and year picks
	 */
	private void populateCreditCardFileds() {
		// Prefill happens only when a logged-in customer exists. The other fields stay empty.
		if (DataManager.isCurrentActiveUserExist()) {
			Customer user = DataManager.currentCustomer;
			firstNameEditBox.setText(user.FirstName);
			lastNameEditBox.setText(user.LastName);
			cityEditBox.setText(user.City);
			postalCodeEditBox.setText(user.postCode);
			phoneEditBox.setText(user.phone);
		}
		// This requires creditCardtypes, months and years to be non-empty, because get(0) throws
		// on an empty list.
		creditCardTypeName.setText(creditCardtypes.get(0).cardName);
		typeOfCreditCard = creditCardtypes.get(0).cardTypeId;

		expirationDateMonth.setText(months.get(0));
		expirationMonth = months.get(0);

		expirationDateYear.setText(years.get(0));
		expirationYear = years.get(0);
		pickedCreditCardIndex = 0;
	}

	/**
	 * Launches month picker dialog
	 */
	protected void startMonthPicker() {
		CharSequence[] values = months.toArray(new CharSequence[months.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager.getLanguageStringValue("pickMonth"));
		builder.setItems(values, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The dialog item index maps directly onto the months list.
				expirationDateMonth.setText(months.get(item));
				expirationMonth = months.get(item);
			}
		});
		AlertDialog monthDialog = builder.create();
		monthDialog.show();
	}

	/**
	 * launches years picker dialog
	 */
	protected void startYearPicker() {
		CharSequence[] values = years.toArray(new CharSequence[years.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager.getLanguageStringValue("pickYear"));
		builder.setItems(values, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The dialog item index maps directly onto the years list.
				expirationDateYear.setText(years.get(item));
				expirationYear = years.get(item);
			}
		});
		AlertDialog yearsDialog = builder.create();
		yearsDialog.show();
	}

	/**
	 * Launches credit card type picker dialog
	 */
	protected void startCreditCardTypePicker() {
		// The dialog is built once, because the type list does not change after initCredicardView.
		if (creditCardTypeDialog == null) {
			ArrayList<String> ccNames = new ArrayList<String>();
			for (int i = 0; i < creditCardtypes.size(); i++)
				ccNames.add(creditCardtypes.get(i).cardName);

			CharSequence[] values = ccNames.toArray(new CharSequence[ccNames.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LanguageManager.getLanguageStringValue("creditCard"));
			builder.setItems(values, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The dialog item index maps directly onto creditCardtypes, which is the list
					// the labels were built from.
					creditCardTypeName.setText(creditCardtypes.get(item).cardName);
					typeOfCreditCard = creditCardtypes.get(item).cardTypeId;
					mLogger.printInfo("Card NAME: " + creditCardtypes.get(item).cardName + "   CARD ID :" + typeOfCreditCard);
				}
			});
			creditCardTypeDialog = builder.create();
		}
		// The isShowing check keeps a second tap from showing the same dialog twice.
		if (creditCardTypeDialog != null && !creditCardTypeDialog.isShowing())
			creditCardTypeDialog.show();
	}

	/**
	 * lauch States picker dialog
	 */
	protected void startStatePicker() {
		ArrayList<String> statesName = new ArrayList<String>();
		for (int i = 0; i < statesList.size(); i++)
			statesName.add(statesList.get(i).name);

		CharSequence[] values = statesName.toArray(new CharSequence[statesName.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager.getLanguageStringValue("billingState"));
		builder.setItems(values, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				builingStateName.setText(statesList.get(item).name);
				stateCode = statesList.get(item).code;
			}
		});
		// This dialog is rebuilt on every call, because statesList changes with each country pick.
		stateDialog = builder.create();
		// The isShowing check keeps a second tap from showing the dialog twice.
		if (stateDialog != null && !stateDialog.isShowing())
			stateDialog.show();
	}

	/**
	 * Launches credit card picker dialog
	 */
	protected void startUserSavedCreditCardPicker() {
		// The picker opens only when there is at least one saved card besides the dummy "add new"
		// entry.
		if (userSavedCreditCardList.size() > 1) {
			ArrayList<String> ccUsersList = new ArrayList<String>();
			for (int i = 0; i < userSavedCreditCardList.size(); i++) {
				if (userSavedCreditCardList.get(i).isDumy)
					ccUsersList.add(LanguageManager.getLanguageStringValue("addNewCreditCard"));
				else {
					// A card without a type gets a label too, so the picked index matches the list.
					String textToAdd = "xxxx-" + userSavedCreditCardList.get(i).cardNum + " (" + getCreditCardTypeName(userSavedCreditCardList.get(i).cardType) + ")";
					ccUsersList.add(textToAdd);
				}
			}

			ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.my_select_dialog_item, android.R.id.text1, ccUsersList) {

				public View getView(int position, View convertView, ViewGroup parent) {
					// Call super class for creating the View
					View v = super.getView(position, convertView, parent);
					// Customize the text size
					((AutofitTextView) v.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					return v;
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LanguageManager.getLanguageStringValue("creditCard"));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					pickedCreditCardIndex = item;
					// Picking the dummy entry switches to new-card mode. Any other pick shows the
					// saved card and enables delete.
					if (userSavedCreditCardList.get(item).isDumy)
						setNewCredicardFullView();
					else
						setExistingCredicardView(item);
				}
			});

			AlertDialog creditCardDialog = builder.create();
			creditCardDialog.show();
		}
	}

	/**
	 * Requests the customer's saved credit cards and stores them in this activity {@link CreditCardUser} list
	 */
	private void reloadUserCreditCards() {
		showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
		customerAPIManager.getCreditCardUser(ValuesAndPreferencesManager.getUserLoginID(), new GeneralRestClient.DoneCallback() {
			@Override
			public void onDone(final RestResponse response) {

				if (response.isValidResponse()) {
					if (response.getResponseString() != null) {
						StatusObj s = BaseParser.parseStatus(response.getResponseString());
						if (s.isConnectionSuccessful) {
							if (s.isOperationStatusOK) {
								class MyRunnable implements Runnable {

									@Override
									public void run() {
										// The parse runs on the thread that delivered the
										// callback, because run() is called directly. The list is
										// only touched inside runOnUiThread.
										final ArrayList<CreditCardUser> mlist = CustomerParser.parseCreditCardUserResponse(response.getResponseString());
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												removeLoadingDialog();
												userSavedCreditCardList.clear();
												// The dummy entry stands for "add new credit card" and stays last
												userSavedCreditCardList.add(new CreditCardUser(true));
												// The saved cards are inserted ahead of the dummy
												// entry, so the dummy always ends up last and size()
												// > 1 means at least one saved card exists. With two
												// saved cards the list is [card0, card1, dummy], its
												// size is 3, and card0 is shown.
												userSavedCreditCardList.addAll(0, mlist);
												if (userSavedCreditCardList.size() > 1) {
													setExistingCredicardView(0);
												} else {
													setNewCredicardFullView();
												}
											}
										});

									}
								}

								// Runs on the calling thread
								new Thread(new MyRunnable()).run();
							} else {
								// A response that is not OK is treated as having no saved cards to
								// show, so the full new-card form is offered.
								removeLoadingDialog();
								setNewCredicardFullView();
							}
						} else {
							removeLoadingDialog();
							// connection failed. Before any list has loaded there is no saved
							// card to charge, so the new-card form is offered.
							showServerErrorNotification(DepositFundsActivity.this);
							if (userSavedCreditCardList.isEmpty())
								setNewCredicardFullView();
						}
					}
				} else {
					removeLoadingDialog();
					showServerErrorNotification(DepositFundsActivity.this);
					if (userSavedCreditCardList.isEmpty())
						setNewCredicardFullView();
				}
			}
		});
	}

	/**
	 * sets the view for adding a new credit card
	 */
	private void setNewCredicardFullView() {
		// The full form is shown and the delete button is hidden, because there is no saved card
		// to delete.
		additionalFileds.setVisibility(View.VISIBLE);
		depositScrollView.fullScroll(View.FOCUS_UP);
		creditCardName.setText(LanguageManager.getLanguageStringValue("addNewCreditCard"));
		newCreditCardMode = true;
		creditCardDeleteButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the view for using an existing credit card
	 * 
	 * @param item
	 *            - selected card index
	 */
	private void setExistingCredicardView(int item) {
		// The extra card fields are hidden, because a saved card is charged by its fund id only.
		additionalFileds.setVisibility(View.GONE);
		creditCardName.setText("xxxx-" + userSavedCreditCardList.get(item).cardNum + " (" + getCreditCardTypeName(userSavedCreditCardList.get(item).cardType) + ")");
		newCreditCardMode = false;
		pickedCreditCardIndex = item;
		creditCardDeleteButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onListItemPicked() {
		// dialogType, listOfcountries and countryPick are inherited from BasePickerActivity. 0 is
		// the country picker.
		if (dialogType == DIALOG_TYPE_COUNTRY_PICKER) // COUNTRY PICKED
			if (!listOfcountries.isEmpty() && listOfcountries.size() > countryPick) {
				builingCountryName.setText(listOfcountries.get(countryPick).name);
				bilingCountry = listOfcountries.get(countryPick).id;

				// states is keyed by country id, and each value maps state codes to state names.
				if (states.has(listOfcountries.get(countryPick).id)) {
					try {
						JSONObject countryStates = states.getJSONObject(listOfcountries.get(countryPick).id);
						// States object exists for this country
						if (countryStates != null) {
							statesList.clear();
							// Fill the states list with name and code
							for (Iterator<String> iter = countryStates.keys(); iter.hasNext();) {
								String code = iter.next();
								if (code != null)
									statesList.add(new State(countryStates.getString(code), code));
							}
							// Set the view field with the first state name
							if (!statesList.isEmpty()) {
								builingStateName.setText(statesList.get(0).name);
								stateCode = statesList.get(0).code;
							}
							// Show the state field
							stateViewLay.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
					}
				} else {
					// Clear states list
					statesList.clear();
					// Hide the states
					stateViewLay.setVisibility(View.GONE);
					// "n/a" stands for "no state". It is not empty, so verifyNewCreditCardInput
					// lets countries without states pass.
					stateCode = "n/a";
				}
			}
	}

	/**
	 * Get the credit card type name by providing a saved card's type
	 * 
	 * @param cardType
	 *            - the saved card's credit card type ID, or "" when it has none
	 * @return credit card type name
	 */
	private String getCreditCardTypeName(String cardType) {
		// cardType must be a numeric string or empty, otherwise Integer.parseInt throws
		// NumberFormatException. This returns "" for an empty or unknown id, so the label reads
		// "xxxx-<cardNum> ()".
		int cardTypeId = cardType.equals("") ? -1 : Integer.parseInt(cardType);
		String name = "";
		for (int i = 0; i < creditCardtypes.size(); i++) {
			if (creditCardtypes.get(i).cardTypeId == cardTypeId) {
				name = creditCardtypes.get(i).cardName;
				break;
			}
		}
		return name;
	}

	/**
	 * Starts the deposit. Gather the needed deposit information from the deposit fields
	 */
	private void startDepositProcess() {
		if (newCreditCardMode) {
			if (verifyNewCreditCardInput()) {
				mDepositAmount = depositAmountEditBox.getEditableText().toString();
				String mFirstName = firstNameEditBox.getEditableText().toString();
				String mLastName = lastNameEditBox.getEditableText().toString();
				String mAddress = addressEditBox.getEditableText().toString();
				String mCity = cityEditBox.getEditableText().toString();
				String mPostal = postalCodeEditBox.getEditableText().toString();
				String mPhone = phoneEditBox.getEditableText().toString();
				String mCreditcardNum = creditcardNumEditBox.getEditableText().toString();
				String mCvv = cvvEditBox.getEditableText().toString();
				// The minimum length of 3 is checked only after every field is non-empty, so the
				// empty-field message takes precedence.
				if (firstNameEditBox.length() >= 3 && lastNameEditBox.length() >= 3) {
					showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
					depositAPIManager.depositWithNewCreditCard(DataManager.currentCustomer.id, typeOfCreditCard, mCreditcardNum, expirationMonth,
							expirationYear, mCvv, mFirstName, mLastName, mAddress, mCity, mPostal, bilingCountry, stateCode, mPhone, mDepositAmount,
							new GeneralRestClient.DoneCallback() {
								@Override
								public void onDone(RestResponse response) {
									// Dismissing the loading dialog is posted to the UI thread,
									// because the callback thread is not assumed.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											removeLoadingDialog();
										}
									});
									if (response.isValidResponse()) {
										if (response.getResponseString() != null) {
											StatusObj s = BaseParser.parseStatus(response.getResponseString());
											if (s.isConnectionSuccessful) {
												if (s.isOperationStatusOK) {
													showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositSuccessfulTitle"), LanguageManager.getLanguageStringValue("depositSuccessfulMessage"),
															new BaseLoadingDialogActivity.OnNotificationCloseCallback() {

																@Override
																public void onClose() {
																	// The saved-card list is reloaded when the user
																	// closes the success message. The reload also resets
																	// the view to the first card or to new-card mode.
																	reloadUserCreditCards();

																}
															});
													updateUserBalance();
												} else
													showCreditCardProperError(response.getResponseString());
											} else {
												showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("depositFailedMessage"));
											}
										}
									} else
										showServerErrorNotification(DepositFundsActivity.this);
								}
							});
				} else {
					showNotificationMessageDialog(this, null, LanguageManager.getLanguageStringValue("firstLastAtLeastThreeDigits"));
				}
			} else {
				showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));
			}

		} else { // Existing credit card mode

			// Deposit with the fund id of the selected saved credit card
			mDepositAmount = depositAmountEditBox.getEditableText().toString();
			// The existing-card path checks only that the amount is not empty. The minimum and
			// maximum are checked in the deposit button handler.
			if (mDepositAmount.equals("")) {
				showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("amountFieldEmpty"));
			} else {
				showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
				// pickedCreditCardIndex is set by setExistingCredicardView, which runs on reload
				// and on picking a card.
				depositAPIManager.depositWithExistingCreditCard(DataManager.currentCustomer.id, userSavedCreditCardList.get(pickedCreditCardIndex).fundId, mDepositAmount,
						new GeneralRestClient.DoneCallback() {

							@Override
							public void onDone(RestResponse response) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										removeLoadingDialog();
									}
								});
								if (response.isValidResponse()) {
									if (response.getResponseString() != null) {
										StatusObj s = BaseParser.parseStatus(response.getResponseString());
										if (s.isConnectionSuccessful) {
											if (s.isOperationStatusOK) {
												showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositSuccessfulTitle"), LanguageManager.getLanguageStringValue("depositSuccessfulMessage"));
												updateUserBalance();
											} else{
												showCreditCardProperError(response.getResponseString());
											}
										} else {
											showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("depositFailedMessage"));
										}
									}
								} else
									showServerErrorNotification(DepositFundsActivity.this);
							}
						});
			}
		}
	}

	/**
	 * Parsing the error message located in the server response and set a matching message to show user
	 * @param response - The server response that included a status tag and an error tag
	 */
	private void showCreditCardProperError(String response) {
		// The tags are matched in order with contains, and the first match wins. A null or empty
		// tag falls back to the generic failure message.
		String xmlTag = BaseParser.parseApiErrorMessage(response);
		if (xmlTag!=null && !xmlTag.equals("")) {
			if (xmlTag.contains("missingAdress"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingAdress"));
			else if (xmlTag.contains("missingCity"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingCity"));
			else if (xmlTag.contains("missingPostalCode"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingPostalCode"));
			else if (xmlTag.contains("missingCreditCardNumber"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingCreditCardNumber"));
			else if (xmlTag.contains("missingCVV"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingCVV"));
			else if (xmlTag.contains("missingDepositAmount"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingDepositAmount"));
			else if (xmlTag.contains("missingCardType"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingCardType"));
			else if (xmlTag.contains("missingBillingCountry"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("missingBillingCountry"));
			else if (xmlTag.contains("missingFields"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));
			else if (xmlTag.contains("invalidState"))
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));
			else 
				showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("depositFailedMessage"));
		}
		else
			showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), LanguageManager.getLanguageStringValue("depositFailedMessage"));
	}

	/**
	 * Check if all the new credit card input fields are filled correctly
	 * @return true if all fields have a value
	 */
	private boolean verifyNewCreditCardInput() {
		boolean isOK = true;
		// Only emptiness is checked here. Amount limits and name length are checked by the
		// callers.
		if (depositAmountEditBox.getEditableText().toString().equals("") || firstNameEditBox.getEditableText().toString().equals("") || lastNameEditBox.getEditableText().toString().equals("")
				|| addressEditBox.getEditableText().toString().equals("") || cityEditBox.getEditableText().toString().equals(""))
			isOK = false;
		else if (postalCodeEditBox.getEditableText().toString().equals("") || phoneEditBox.getEditableText().toString().equals("") || creditcardNumEditBox.getEditableText().toString().equals("")
				|| cvvEditBox.getEditableText().toString().equals(""))
			isOK = false;
		else if (bilingCountry.equals("") || stateCode.equals(""))
			isOK = false;
		return isOK;
	}

	/**
	 * Request information about the customer from the server and updates the current customer balance
	 */
	protected void updateUserBalance() {
		// The result only refreshes the balance. It is skipped when either customer object is
		// null, and exceptions are dropped.
		customerAPIManager.getCustomeInfo(DataManager.currentCustomer.id, new CustomerAPIManager.CustomerResultCallback() {
			@Override
			public void onCustomerInfoResult(Customer customer) {
				try {
					if (customer != null && DataManager.currentCustomer != null) {
						DataManager.currentCustomer.accountBalance = customer.accountBalance;
						DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id), customer.accountBalance);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Deletes the current selected credit card.
	 * It comunicates with the server to delete it from the users saved credit cards list
	 */
	protected void deleteUserCreditCard() {
		// The dummy "add new" entry has no server-side card, so deleting it is ignored.
		if (!userSavedCreditCardList.get(pickedCreditCardIndex).isDumy) {
			showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
			depositAPIManager.deleteCreditCard(DataManager.currentCustomer.id, userSavedCreditCardList.get(pickedCreditCardIndex).id, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse response) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							removeLoadingDialog();
						}
					});
					if (response.isValidResponse()) {
						if (response.getResponseString() != null) {
							StatusObj s = BaseParser.parseStatus(response.getResponseString());
							if (s.isConnectionSuccessful) {
								if (s.isOperationStatusOK) {
									// After a successful delete the reload re-selects the first
									// remaining card, or switches to new-card mode when none are
									// left.
									reloadUserCreditCards();
								} else
									showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("unableToDeleteCard"));
							} else {
								showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("unableToDeleteCard"));
							}
						}
					} else
						showServerErrorNotification(DepositFundsActivity.this);
				}
			});
		}
	}

	/**
	 * Opens the raw states resource that holds the states per country <br>
	 * The file holds a JSON object keyed by country ID, where each value maps state codes to state names
	 */
	private void openStatesDataFile() {
		// The raw resource is read in full and parsed as a single JSON object.
		InputStream is = getResources().openRawResource(R.raw.states);
		try {
			String stString = GeneralRestClient.readStream(is);
			// A null stream result leaves states unset.
			if (stString != null)
				states = new JSONObject(stString);
		} catch (JSONException e) {
			mLogger.printError(e.getMessage());
		}
	}

	/**
	 * A private inner class that hold a a single state name and it's relevant code
	 */
	private class State {
		/**
		 * The state name
		 */
		public String name;

		/**
		 * The state code
		 */
		public String code;

		/**
		 * Initialize the state object
		 * @param name - state full name
		 * @param code - state code
		 */
		public State(String name, String code) {
			this.name = name;
			this.code = code;
		}
	}
}
