/*
 * Supplies subclasses with country and currency pickers built on ListPickerDialog. Countries come
 * from the server through CountryAPImanager when ValuesAndPreferencesManager asks for a refresh,
 * and otherwise from the local database; they are turned into an alphabetical list with letter
 * separators. Currencies come from the app configuration. The dialogType field records which
 * picker is open, so the single onItemPicked callback can store the choice in countryPick or
 * currencyPick and then run the onListItemPicked hook. getCountryByID looks a country up by id,
 * loading the list first if it is empty, and reports the match through a callback.
 */
package com.ellebex.net;

import android.os.Bundle;

import com.ellebex.net.adapters.PickerObject;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.CountryAPImanager;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.ListPickerDialog;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.util.ArrayList;

public class BasePickerActivity extends BaseLoadingDialogActivity implements ListPickerDialog.PickDialogCallabck {

	protected CountryAPImanager countryAPImanager;
	/**
	 * Holds the country list as last loaded, and countryPick indexes into it; each load replaces
	 * the list object rather than filling it in place.
	 */
	protected ArrayList<Country> listOfcountries = new ArrayList<Country>();
	/**
	 * Holds the currencies offered by the currency picker, and currencyPick indexes into it;
	 * prepareValidCurrenciesList fills it lazily.
	 */
	protected ArrayList<String> listOfcurrencies = new ArrayList<String>();
	protected ListPickerDialog pickerDialog ;


	protected static final int DIALOG_TYPE_COUNTRY_PICKER = 0;
	protected static final int DIALOG_TYPE_CURRENCY_PICKER = 1;
	/**
	 * The value -1 means nothing has been picked yet. The adapter indexes are row positions in the
	 * dialog, which can differ from the pick indexes because country rows include letter
	 * separators.
	 */
	protected int countryPick   = -1;
	protected int currencyPick   = -1;
	protected int adapterListCountryIndex = -1 ,adapterListCurrencyIndex = -1;
	/**
	 * Tells onItemPicked which pick fields to update, so it is set right before each dialog is
	 * created.
	 */
	protected int dialogType = DIALOG_TYPE_COUNTRY_PICKER;
	protected LoadingCustomDialog customDialog ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		countryAPImanager = new CountryAPImanager(this);
		listOfcountries.clear();
		listOfcurrencies.clear();
	}


	@Override
	void initiateViewsWithProperTextLanguage() {
		// to be overriden if needed
	}



	protected void lounchCountryPicker() {
		// The loading dialog is removed in prepareListAndStart and in the empty-result toast path,
		// so any new path added here must remove it as well.
		showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
		if(ValuesAndPreferencesManager.isToRefreshCountriesTable()){
			countryAPImanager.getCountries(new CountryAPImanager.CountriesCallback() {
				@Override
				public void onCountriesRecieve(final ArrayList<Country> countries) {

					Runnable runnable = new Runnable() {
						@Override
						public void run() {

							listOfcountries = countries;
							if(!listOfcountries.isEmpty()) {
								prepareListAndStart(listOfcountries);
							}else{
								runOnUiThread(new Runnable() {
									public void run() {
										removeLoadingDialog();
										ToastMessageManager.printShortToastMessage(BasePickerActivity.this, LanguageManager.getLanguageStringValue("failedUpdatingCountries"));
									}
								});
							}
							// Called whether or not the download returned any countries, after the
							// list and dialog have been handled.
							onCountriesServerDataRequest();

						}
					};
					Thread thread = new Thread(runnable);
					thread.run();
				}
			
			});
		}else{
			// The database path makes no server request and does not call
			// onCountriesServerDataRequest.
			listOfcountries = DataManager.getCountriesListFromDB();
			prepareListAndStart(listOfcountries);
		}
	}
	
	protected void onCountriesServerDataRequest(){
		// to be overriden if needed
	}


	/**
	 * Builds picker rows in the order of _countries and adds a separator row whenever the first
	 * letter changes, so the input should be sorted by name, or letters repeat. For example,
	 * Albania, Algeria, Belgium gives A, Albania(0), Algeria(1), B, Belgium(2), where the number
	 * in brackets is realIndex.
	 */
	protected void prepareListAndStart(ArrayList<Country> _countries){
		String firstChar = "";
		ArrayList<PickerObject> pickerObjects = new ArrayList<PickerObject>();

		for (int i = 0; i < _countries.size(); i++) {
			PickerObject pickerObject = new PickerObject();
			pickerObject.isPicked = false;
			pickerObject.objectName = _countries.get(i).name;
			// a realIndex is needed since this object list have separators and the index will differ from the listOfCountries
			pickerObject.realIndex = i;
			String letter = pickerObject.objectName.substring(0, 1);
			if (!letter.equals(firstChar)) {
				PickerObject sobject = new PickerObject();
				sobject.objectName = letter;
				sobject.isSeparator = true;
				pickerObjects.add(sobject);
				firstChar = letter;
			}
			pickerObjects.add(pickerObject);

		}

		if(!pickerObjects.isEmpty()){
			dialogType = DIALOG_TYPE_COUNTRY_PICKER;
			// adapterListCountryIndex carries the last adapter position picked in a country dialog
			// into the new dialog.
			pickerDialog = new ListPickerDialog(BasePickerActivity.this, pickerObjects, false, adapterListCountryIndex, this);
			// Dialog work is wrapped in runOnUiThread because this method is also reached from the
			// server callback path.
			runOnUiThread(new Runnable() {
				public void run() {
					removeLoadingDialog();
					pickerDialog.show();
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					removeLoadingDialog();
				}
			});
		}
	}




	/**
	 * The currency list is built only once, so configuration changes made after the first call are
	 * not picked up.
	 */
	protected void lounchCurrencyPicker() {
		if(listOfcurrencies.isEmpty())
			prepareValidCurrenciesList();
		dialogType = DIALOG_TYPE_CURRENCY_PICKER;
		pickerDialog = new ListPickerDialog(this, prepareCurrencyListForView(), false, adapterListCurrencyIndex, this);
		pickerDialog.show();

	}

	/**
	 * Fills listOfcurrencies with the allowed currencies that are also in the configured currency list,
	 * falling back to the configured currencies or a single default currency.
	 */
	protected void prepareValidCurrenciesList(){
		// When both lists are set, the result keeps the order of allowedCurrencies: allowed USD,
		// EUR, GBP with configured EUR, USD gives USD, EUR. This branch appends to the list, so it
		// relies on the list being empty beforehand.
		if (!AppConfigAndVars.configData.allowedCurrencies.isEmpty()){
			if(AppConfigAndVars.configData.currencys.isEmpty()){
				listOfcurrencies = AppConfigAndVars.configData.allowedCurrencies;
			}else{
				for(int i=0; i<AppConfigAndVars.configData.allowedCurrencies.size(); i++){
					if(AppConfigAndVars.configData.currencys.contains(AppConfigAndVars.configData.allowedCurrencies.get(i)))
						listOfcurrencies.add(AppConfigAndVars.configData.allowedCurrencies.get(i));
				}
			}

		}else if (!AppConfigAndVars.configData.currencys.isEmpty()){
			listOfcurrencies = AppConfigAndVars.configData.currencys;
		}else{
			// The string "null" is treated the same as a null or empty value.
			if(AppConfigAndVars.configData.newAccountDefaultCurrency != null 
					&& !AppConfigAndVars.configData.newAccountDefaultCurrency.equals("") 
					&& !AppConfigAndVars.configData.newAccountDefaultCurrency.equals("null")){
				listOfcurrencies.add(AppConfigAndVars.configData.newAccountDefaultCurrency);
			}else{
				listOfcurrencies.add(AppConfigAndVars.configData.platfromDefaultCurrency);
			}
		}
	}

	// preselects the new account default currency, or else the platform default currency, if it is in the list
	protected void setCurrencyDefaultValue(){
		dialogType = DIALOG_TYPE_CURRENCY_PICKER;
		if(!listOfcurrencies.isEmpty()){
			if(AppConfigAndVars.configData.newAccountDefaultCurrency != null 
					&& !AppConfigAndVars.configData.newAccountDefaultCurrency.equals("") 
					&& !AppConfigAndVars.configData.newAccountDefaultCurrency.equals("null")){
				// If the account default is set but not in the list, nothing is picked and the
				// platform default is not tried.
				if(listOfcurrencies.contains(AppConfigAndVars.configData.newAccountDefaultCurrency)){
					currencyPick = listOfcurrencies.indexOf(AppConfigAndVars.configData.newAccountDefaultCurrency);
					adapterListCurrencyIndex = currencyPick;
					onListItemPicked();
				}
			}else{
				if(AppConfigAndVars.configData.platfromDefaultCurrency != null 
						&& !AppConfigAndVars.configData.platfromDefaultCurrency.equals("") 
						&& !AppConfigAndVars.configData.platfromDefaultCurrency.equals("null")){
					if(listOfcurrencies.contains(AppConfigAndVars.configData.platfromDefaultCurrency)){
						currencyPick = listOfcurrencies.indexOf(AppConfigAndVars.configData.platfromDefaultCurrency);
						adapterListCurrencyIndex = currencyPick;
						onListItemPicked();
					}
				}
			}
		}else{
			// pick default 0
			currencyPick = 0;
			adapterListCurrencyIndex = currencyPick;
			onListItemPicked();
		}
	}


	/**
	 * realIndex equals the list position here because currency rows have no separators; objectChar
	 * is the sign mapped to the currency code in currencySigns.
	 */
	private ArrayList<PickerObject> prepareCurrencyListForView(){  
		ArrayList<PickerObject> pickerObjects = new ArrayList<PickerObject>();
		for (int i = 0; i < listOfcurrencies.size(); i++) {
			PickerObject sobject = new PickerObject();
			sobject.isPicked = false;
			sobject.objectName = listOfcurrencies.get(i);
			sobject.objectChar = AppConfigAndVars.configData.currencySigns.get(sobject.objectName);
			sobject.realIndex = i;
			pickerObjects.add(sobject);
		}

		return pickerObjects;

	}


	protected void onListItemPicked(){
		// to be implemented by overriding activity
	}

	@Override
	public void onItemPicked(int listIndex, int adapterListIndex) {
		// Both branches store the picked and adapter positions for their own type and then run the
		// same hook, so dialogType is what tells them apart.
		if(dialogType == DIALOG_TYPE_COUNTRY_PICKER){
			countryPick = listIndex;
			adapterListCountryIndex = adapterListIndex;
			onListItemPicked();
		}else if(dialogType == DIALOG_TYPE_CURRENCY_PICKER){
			currencyPick = listIndex;
			adapterListCurrencyIndex = adapterListIndex;
			onListItemPicked();
		}	
	}


	/**
	 * Makes sure listOfcountries is loaded before searching by id: from the server when the list
	 * is empty and a refresh is due, otherwise from the database. The result reaches callabck
	 * only, and the return value is null on every path.
	 */
	protected Country getCountryByID(final String countryCode, final OnGetCountrieResultCallBack callabck){
		if(listOfcountries.isEmpty()){
			if(ValuesAndPreferencesManager.isToRefreshCountriesTable()){
				showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
				countryAPImanager.getCountries(new CountryAPImanager.CountriesCallback() {
					@Override
					public void onCountriesRecieve(ArrayList<Country> countries) {

						Runnable runnable = new Runnable() {
							@Override
							public void run() {

								BasePickerActivity.this.listOfcountries = countries;
								runOnUiThread(new Runnable() {
									public void run() {
										removeLoadingDialog();
										if(listOfcountries.isEmpty())
											ToastMessageManager.printShortToastMessage(BasePickerActivity.this, LanguageManager.getLanguageStringValue("failedUpdatingCountries"));
									}
								});
								// The lookup runs even when the download came back empty; then
								// retrieveCountry finds nothing and the callback is not called.
								onCountriesServerDataRequest();
								retrieveCountry(countryCode, callabck);
							}};
							Thread thread = new Thread(runnable);
							thread.run();
					}});
			}else{
				listOfcountries = DataManager.getCountriesListFromDB();
				retrieveCountry(countryCode, callabck);
			}
		}else{
			retrieveCountry(countryCode, callabck);
		}
		return null;
	}

	/**
	 * Searches linearly on Country.id with equals and keeps the first match. When nothing matches,
	 * or callabck is null, nothing is reported.
	 */
	private void retrieveCountry(String countryId, OnGetCountrieResultCallBack callabck){
		Country country = null;
		for(int i=0; i<listOfcountries.size(); i++){
			if(listOfcountries.get(i).id.equals(countryId)){
				country = listOfcountries.get(i);
				break;
			}
		}

		if(country != null && callabck != null)
			callabck.onGetCountry(country);
	}


	public interface OnGetCountrieResultCallBack {
		void onGetCountry(Country country);
	}

}
