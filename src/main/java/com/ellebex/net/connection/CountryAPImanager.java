/*
 * Downloads the country list from a site URL built from three config values, on a background
 * AsyncTask. A non-empty result is stored in the local database along with the update time. The
 * list is then passed to a CountriesCallback on the UI thread.
 */
package com.ellebex.net.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.util.ArrayList;

public class CountryAPImanager extends BaseConnectionManager {

	public CountryAPImanager(Context context) {
		super(context);
	}
	
	
	public interface CountriesCallback {
		 void onCountriesRecieve(ArrayList<Country> countries);
	}
	
	public void getCountries(final CountriesCallback countriesCallback){
		
		String url = AppConfigAndVars.configData.site_host + "/"+AppConfigAndVars.configData.rpcwp+"/"+AppConfigAndVars.configData.countriesData;

		// Uses plain execute(), so on newer platforms this task waits its turn on the default
		// serial executor.
		new CountriesDataTask(countriesCallback).execute(prepareUrlForSITErequest(url));
	}

	
	class CountriesDataTask extends AsyncTask<String, Void, ArrayList<Country>>{
		
		private CountriesCallback countriesCallback ;
		
		public CountriesDataTask(CountriesCallback countriesCallback) {
			this.countriesCallback = countriesCallback;
		}

		@Override
		protected ArrayList<Country> doInBackground(String... url) {
			RestResponse response= null;
			ArrayList<Country> countries = new ArrayList<Country>();
			// Makes up to three GET attempts, stopping at the first response with a non-null body.
			for(int i=1;i<=3;i++){
				response = GeneralRestClient.makeGetConnection(url[0]);
				if(response.getResponseString()!=null)
					break;
			}
			
			
			// If every attempt failed, the empty list is returned. Only a non-empty parse replaces
			// the stored countries and the last-update time.
			if(response.getResponseString()!=null){
				
				countries = GeneralDataParser.parseCountries(response.getResponseString());
				if(!countries.isEmpty()){
					DataManager.sqlDBmanager.addCountriesListToDB(countries);
					ValuesAndPreferencesManager.setLastCountriesUpdateTime(AppConfigAndVars.getRealGMTtime());
				}
			}
			return countries;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Country> countries) {
			
			// Called exactly once per task, possibly with an empty list.
			countriesCallback.onCountriesRecieve(countries);
		}
		
	}

}
