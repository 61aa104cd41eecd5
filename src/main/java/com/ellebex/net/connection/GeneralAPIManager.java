/*
 * Builds GET requests against the site host for platform data, language terms, visitor data,
 * application settings and asset price history. The simple lookups join path parts from
 * AppConfigAndVars.configData and pass them to makeAsyncGETRequest with the caller's DoneCallback.
 * Graph history requests instead start a GraphDataTask, which fetches on a background thread,
 * parses the body with GeneralDataParser and delivers an AssetGraphData to a GraphDataCallback.
 * URLs go through prepareUrlForSITErequest, except the settings call, which uses
 * prepareUrlForANYrequest.
 */
package com.ellebex.net.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.parser.GeneralDataParser;

@SuppressWarnings("deprecation")
public class GeneralAPIManager extends BaseConnectionManager {
	
	/**
	 * Codes accepted as timeUnits by getAssetGraphHistoryData, which turns each into the unit word
	 * placed in the graph URL.
	 */
	public static final int GRAPH_UNITS_SECONDS = 0;
	public static final int GRAPH_UNITS_HOUR = 1;
	public static final int GRAPH_UNITS_DAY = 2;
	public static final int GRAPH_UNITS_WEEK = 3;
	public static final int GRAPH_UNITS_MONTH = 4;
	public static final int GRAPH_UNITS_YEAR = 5;
	public static final int GRAPH_UNITS_FIVE_YEARS = 6;

	
	public GeneralAPIManager(Context ctx) {
		super(ctx);
	}

	
	public void getPlatformData(GeneralRestClient.DoneCallback doneCallback){
		String url = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.platformAjax + "/" + AppConfigAndVars.configData.platformData;
		makeAsyncGETRequest(prepareUrlForSITErequest(url), 3, doneCallback);
	}
	
	
	public void getLanguage(String languageLocale ,GeneralRestClient.DoneCallback doneCallback){
		String url = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.rpcwp + "/" + "terms" + "/" + languageLocale + "/" + "terms.json";
		makeAsyncGETRequest(prepareUrlForSITErequest(url), 3, doneCallback);
	}
	
	public void getVisitorData(GeneralRestClient.DoneCallback doneCallback){
		// Unlike getLanguage and getApplicationConfigrutaionData, the RPCWP segment is a fixed
		// literal here rather than the configured rpcwp value.
		String url = AppConfigAndVars.configData.site_host + "/" + "RPCWP" + "/visitorData";
		makeAsyncGETRequest(prepareUrlForSITErequest(url), 3, doneCallback);
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public void getAssetGraphHistoryData(int lastHoursVal,int assetId,int timeUnits,GraphDataCallback dataCallback){
		
		// Starts as "second" so that an unrecognised timeUnits value, which falls to the empty
		// default branch, still yields a seconds range.
		String units="second";
		switch (timeUnits) {
		case GRAPH_UNITS_SECONDS:
			units = "second";
			break;
		case GRAPH_UNITS_HOUR:
			units = "hour";
			break;
		case GRAPH_UNITS_DAY:
			units = "day";
			break;
		case GRAPH_UNITS_WEEK:
			units = "week";
			break;
		case GRAPH_UNITS_MONTH:
			units = "month";
			break;
		case GRAPH_UNITS_YEAR:
			units = "year";
			break;
		case GRAPH_UNITS_FIVE_YEARS:
			units = "year";
			break;

		default:
			break;
		}
		
		// lastHoursVal and units form a negative range ending now; for example lastHoursVal 24,
		// GRAPH_UNITS_HOUR and assetId 7 give
		// .../graph/regular/binary/-24hour/now/asset/7/graphData.json.
		String url = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.platformAjax + "/" + "graph/regular/binary/-" + lastHoursVal + units + "/now/asset/" + assetId + "/" + "graphData.json";
		// From Honeycomb on, executeOnExecutor with the thread pool lets several graph tasks run
		// at once; earlier releases only offer execute().
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			new GraphDataTask(prepareUrlForSITErequest(url),dataCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new GraphDataTask(prepareUrlForSITErequest(url),dataCallback).execute();
		}
	}
	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public void getAssetOneTouchGraphHistoryData(int optionId,String from,String to,GraphDataCallback dataCallback){
		
		// from and to are inserted into the path as given, with no encoding or format checks.
		String url = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.platformAjax + "/" + "graph/regular/oneTouch/" + from + "/" + to + "/optionOneTouch/" + String.valueOf(optionId) +"/graphData.spotgraph";
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			new GraphDataTask(prepareUrlForSITErequest(url),dataCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new GraphDataTask(prepareUrlForSITErequest(url),dataCallback).execute();
		}
	}
	
	public void getApplicationConfigrutaionData(GeneralRestClient.DoneCallback doneCallback){
    	String url = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.rpcwp + "/" + AppConfigAndVars.configData.applicationSettings;
    	makeAsyncGETRequest(prepareUrlForANYrequest(url), 3, doneCallback);
	}
	
	
	/**
	 * Handles one graph fetch per instance; an AsyncTask can be executed only once, so each
	 * request creates a new task.
	 */
	class GraphDataTask extends AsyncTask<Void, Void, AssetGraphData>{
		
		String url;
		GraphDataCallback dataCallback;
		

		public GraphDataTask(String url, GraphDataCallback dataCallback) {
			super();
			this.url = url;
			this.dataCallback = dataCallback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AssetGraphData doInBackground(Void... params) {
			
			AssetGraphData mgraphData= null;
			RestResponse result=null;
			
			// Up to three attempts until a response body is received
			int connTry=1;
			while (connTry<=3) {
				result = GeneralRestClient.makeGetConnection(url);
				connTry++;
				if(result.getResponseString()!=null)break;
			}
			
			if(result!=null){
				mgraphData = GeneralDataParser.parseAssetRateHistory(result.getResponseString());
			}
			return mgraphData;
		}
		
		@Override
		protected void onPostExecute(AssetGraphData data) {
			// Runs on the main thread after doInBackground; the value is null whenever result was
			// null, so callbacks should expect that.
			dataCallback.onGraphDataRecived(data);
		}
	}
	
	/**
	 * Implemented by callers of the two graph history methods to receive the parsed data.
	 */
	public interface GraphDataCallback{
		public void onGraphDataRecived(AssetGraphData graphData);
	}
	
}
