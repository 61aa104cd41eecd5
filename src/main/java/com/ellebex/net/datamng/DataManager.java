/*
 * Holds the app's trading state in memory as static fields: assets, option rules, and open and
 * expired positions split by product, plus shared handles to the SQL store, the bitmap and graph
 * caches, and a background task pipeline. initDataManagerInstance must run first, because almost
 * every DB and cache method dereferences the handles it creates. Assets arrive through
 * setAssetListToLocalMemory, which builds the ID index. assignBinaryOptionToAsset and
 * setSixtySecondRulesToLocalMemory then enrich them. prepareLocalArraysByProductType filters them
 * by currentProductType into workingInViewAssetsList and groups the result into
 * assetsCachedByTypes. Positions are routed into per-product lists by their format code and asset
 * type, and open ones are also indexed by ID so they can be removed.
 */
package com.ellebex.net.datamng;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.sqldb.SQLDBmanager;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.GraphDataCacheManager;
import com.ellebex.net.utils.BitmapCacheManagerClass;
import com.ellebex.net.utils.ThreadExecutionPipeLine;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public final class DataManager {
	/**
	 * initDataManagerInstance resets this to false, and no method in this class sets it to true.
	 */
	public static boolean isLoadedPlatformData=false;
	/**
	 * A null value means no user is logged in, which is what isCurrentActiveUserExist reports. The
	 * store methods set it, and removeCustomerFromDB and clearCustomerPrivateData null it.
	 */
	public static Customer currentCustomer=null; 
	public  static SQLDBmanager sqlDBmanager=null;
	public static BitmapCacheManagerClass bitmapCacheManager=null;
	public static GraphDataCacheManager graphCacheManager=null;
	public static ThreadExecutionPipeLine executionPipeLine=null;
	public static String tempEmailString=null;
	/**
	 * Chooses which filter branch prepareLocalArraysByProductType runs; a value matching no case
	 * leaves the working list empty.
	 */
	public static int currentProductType=AppConfigAndVars.NO_PRODUCT_TYPE; //0=binary 1=60sec 2=OneTouch 3=pairs 4=long term
	public static long lastExpiredPositionsUpdateTTL=0;
	

	
	/**
	 * setAssetListToLocalMemory replaces this reference with the caller's list rather than copying
	 * into it.
	 */
	public static ArrayList<Asset> mainAssetsList=new ArrayList<Asset>();  //ALL Assets
	/**
	 * prepareLocalArraysByProductType rebuilds this list and getSingleTypeAssetList refills it in
	 * place, so a reference handed out earlier can change its content.
	 */
	public static ArrayList<Asset> workingInViewAssetsList=new ArrayList<Asset>(); //Assets by favorite plus selected type
	/**
	 * Maps each asset id to the same Asset objects held in mainAssetsList. Position routing and
	 * favorites lookups depend on it, so assets must be loaded before positions.
	 */
	public static HashMap<Integer, Asset> assetsCachedByID=new HashMap<Integer, Asset>();
	/**
	 * Groups the working list by type key, plus a "myAssets" group for favorites.
	 * prepareLocalArraysByProductType replaces the whole map on each run.
	 */
	public static HashMap<String,ArrayList<Asset>> assetsCachedByTypes=new HashMap<String,ArrayList<Asset>>();
	
	/**
	 * Receives every expired "B" position even when its asset is not indexed, so it can hold more
	 * entries than the pairs, long-term and regular expired lists combined.
	 */
	public static ArrayList<Position> expiredPositionsBinaryList=new ArrayList<Position>();
	public static ArrayList<Position> openPositionsSixtySecList=new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsSixtySecList=new ArrayList<Position>();
	public static ArrayList<Position> openPositionsOneTouchList= new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsOneTouchList= new ArrayList<Position>();
	public static ArrayList<Position> openPositionsPairsList= new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsPairsList= new ArrayList<Position>();
	public static ArrayList<Position> openPositionsLongTermList= new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsLongTermList= new ArrayList<Position>();
	public static ArrayList<Position> openPositionsRegularBinaryList= new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsRegularBinaryList= new ArrayList<Position>();

	/**
	 * Indexes open positions of every format by id; removeOpenPositionByID uses it to find which
	 * product list to purge.
	 */
	public static HashMap<String, Position> openPositionsListMapedByID=new HashMap<String, Position>();
	public static HashMap<Integer,RuleSixtySecond> sixtySecondRules = new  HashMap<Integer,RuleSixtySecond>();



	

	
	
	
	
	/**
	 * Initialize Data manger Instance on the application start and hold it in memory
	 */
	public static void  initDataManagerInstance(Context ctx){
		currentCustomer=null;
		sqlDBmanager = new SQLDBmanager(ctx);
		bitmapCacheManager=new BitmapCacheManagerClass(ctx);
		graphCacheManager=new GraphDataCacheManager(ctx);
		executionPipeLine = new ThreadExecutionPipeLine(null);
		// Started here so the asynchronous methods below have a running worker when they enqueue
		// tasks.
		executionPipeLine.start();
		isLoadedPlatformData=false;
	}

	/**
	 * Empties every list and map in memory but leaves currentCustomer, the database and both
	 * caches untouched.
	 */
	public static void clearLocalStorageArrays(){
		mainAssetsList.clear();
		workingInViewAssetsList.clear();
		assetsCachedByID.clear();
		assetsCachedByTypes.clear();
		expiredPositionsBinaryList.clear();
		openPositionsSixtySecList.clear();
		expiredPositionsSixtySecList.clear();
		openPositionsOneTouchList.clear();
		expiredPositionsOneTouchList.clear(); 
		openPositionsPairsList.clear();
		expiredPositionsPairsList.clear();
		openPositionsLongTermList.clear();
		expiredPositionsLongTermList.clear();
		openPositionsRegularBinaryList.clear();
		expiredPositionsRegularBinaryList.clear();
		openPositionsListMapedByID.clear();
		sixtySecondRules.clear();		
	}
	
	public static void setAssetListToLocalMemory(ArrayList<Asset> assetList){
		mainAssetsList=assetList;

		// The ID index is not cleared first, so ids from an earlier load that are absent from this
		// list stay indexed; for duplicate ids the later asset wins.
		for(int i=0; i<mainAssetsList.size(); i++){
			Asset temp=mainAssetsList.get(i);
			assetsCachedByID.put(temp.id,temp);
		}
	}

	
	
	public static void prepareLocalArraysByProductType(){
		// Both outputs are cleared first so a call with a different product type does not mix
		// assets from two products.
		workingInViewAssetsList.clear();
		assetsCachedByTypes.clear();

		switch(currentProductType){
		case AppConfigAndVars.PRODUCT_TYPE_REGULAR_OPTIONS:
			for(Asset as:mainAssetsList){
				// Keeps live non-pairs assets that have options and for which
				// assignBinaryOptionToAsset saw at least one non-long-term option.
				if((as.type.equals("pairs"))==false&&as.isLive&&as.binaryOptionsList.size()>0&&as.isBinaryReqularOptionExists==true){
					workingInViewAssetsList.add(as);
				}
			}
			break;
		case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS:
			// The time is read once so every rule is judged against the same instant.
			long realTimeStamp=AppConfigAndVars.getRealGMTtime();
			ArrayList<RuleSixtySecond> rules= new ArrayList<RuleSixtySecond>(sixtySecondRules.values());

			for (int i=0; i<rules.size(); i++){
				// Both bounds are exclusive: a rule from 1000 to 2000 matches at 1500 but not at
				// 1000 or 2000.
				if(realTimeStamp>rules.get(i).startTimeTimestamp&&realTimeStamp<rules.get(i).endTimeTimestamp){
					Asset temp=assetsCachedByID.get(rules.get(i).assetId);
					
					if(temp!=null&&temp.isLive){
						workingInViewAssetsList.add(temp);
						// Each matching asset keeps only the current rule. If two active rules
						// share an asset, it is added to the list twice and ends up holding the
						// rule iterated last.
						temp.ruleSixtySeconds.clear();
						temp.ruleSixtySeconds.add(rules.get(i));;
					}
				}
			}
			
			break;
		case AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH_OPTION:
			for (int i=0; i<mainAssetsList.size(); i++){
				Asset currAsset=mainAssetsList.get(i);
				// The filtered list is reset for every asset, including those with no one-touch
				// options, so entries from an earlier pass do not linger.
				currAsset.oneTouchOptionsFiltered.clear();
				if(currAsset.oneTouchOptions.size()>0){
					for (int x=0; x<currAsset.oneTouchOptions.size(); x++){
						// The sale window includes its start and excludes its end. The clock is
						// read anew for each bound, so the two checks can see slightly different
						// instants.
						if((AppConfigAndVars.getRealGMTtime()<currAsset.oneTouchOptions.get(x).endSaleTimeTimestamp)&&(AppConfigAndVars.getRealGMTtime()>=currAsset.oneTouchOptions.get(x).startSaleTimeTimestamp)){
							currAsset.oneTouchOptionsFiltered.add(currAsset.oneTouchOptions.get(x));
						}
					}
					if(currAsset.oneTouchOptionsFiltered.size()>0){
						workingInViewAssetsList.add(currAsset);
					}
				}
			}
			break;
		case AppConfigAndVars.PRODUCT_TYPE_PAIRS:
			for (Asset asset: mainAssetsList){
				// This is the complement of the regular-options filter on type: only "pairs"
				// assets qualify.
				if(asset.isLive&&asset.binaryOptionsList.size()>0 && asset.type.equals("pairs")){
					workingInViewAssetsList.add(asset);
				}
			}
			break;
		case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
			for (Asset asset: mainAssetsList){
				if(asset.isLive&&asset.binaryOptionsList.size()>0 && asset.isBinaryLongTermOptionsExists==true){
					workingInViewAssetsList.add(asset);
				}
			}
			break;
		}

		// Grouping runs after filtering, so the type map reflects only the current product.
		assetsCachedByTypes=Asset.getAssetsSortedByType(workingInViewAssetsList);

	}

	public static void assignBinaryOptionToAsset(BinaryOption binOpt){

		// Options whose assetId is not indexed are dropped silently.
		Asset asset = assetsCachedByID.get(binOpt.assetId);

		if (asset!=null){
			asset.binaryOptionsList.add(binOpt);
			// The regular and long-term filters in prepareLocalArraysByProductType test these
			// flags, so options must be assigned before that method runs.
			if (binOpt.isLongTerm== true){
				asset.isBinaryLongTermOptionsExists= true;
			}else{
				asset.isBinaryReqularOptionExists = true;
			}
		}
	}

	public static void setSixtySecondRulesToLocalMemory(HashMap<Integer,RuleSixtySecond> sixtyRules) {
		sixtySecondRules.clear();
		// Copies entries into the existing map instead of replacing it, so references to
		// sixtySecondRules stay valid.
		sixtySecondRules.putAll(sixtyRules);
	}

	public static ArrayList<TypeVal> getOrderListOfAssetsTypes(){
		ArrayList<TypeVal> returnedList=new ArrayList<TypeVal>();
		
		// "myAssets" is always listed first when present.
		if(assetsCachedByTypes.containsKey("myAssets")){
			TypeVal tv=new TypeVal();
			tv.type="myAssets";
			tv.num=assetsCachedByTypes.get("myAssets").size();
			returnedList.add(tv);
		}
		
		// The remaining types follow HashMap iteration order, which is unspecified, so their order
		// may vary between runs.
		Iterator<Map.Entry<String, ArrayList<Asset>>> it = assetsCachedByTypes.entrySet().iterator();
		
		while(it.hasNext()){
			Map.Entry<String, ArrayList<Asset>> pairs = it.next();
			if(!((pairs.getKey()).equals("myAssets"))){
				TypeVal tv=new TypeVal();
				tv.type=pairs.getKey();
				tv.num=pairs.getValue().size();
				returnedList.add(tv);
			}
		}
		
		return returnedList;
	}
	
	public static ArrayList<Asset> getSingleTypeAssetList(String typeKey){
		ArrayList<Asset> returnedList=null;
		
		// For a known key the returned list is workingInViewAssetsList itself, refilled with that
		// group. For an unknown key a new empty list is returned and the working list is left
		// untouched.
		if(assetsCachedByTypes.containsKey(typeKey)){
			DataManager.workingInViewAssetsList.clear();
			DataManager.workingInViewAssetsList.addAll(assetsCachedByTypes.get(typeKey));
			returnedList=DataManager.workingInViewAssetsList;
		}else{
			returnedList=new   ArrayList<Asset>();
		}

		return returnedList;
	}
	
	public static void addAssetToLocalFavoritesTypeList(Asset asset){
		// Acts only when the caller has already set isInFavorites. The asset is appended even if
		// it is already present, so calling twice stores it twice.
		if(asset.isInFavorites){
		if(assetsCachedByTypes.containsKey("myAssets"))
		{
			assetsCachedByTypes.get("myAssets").add(asset);
		}else{
			ArrayList<Asset> myAssetsList = new ArrayList<Asset>();
			myAssetsList.add(asset);
			assetsCachedByTypes.put("myAssets",myAssetsList);
		}
		}
	}
	
	public static void removeAssetFromLocalFavoritesTypeList(Asset asset){
		// The flag is cleared even when no "myAssets" group exists; remove drops only the first
		// matching entry.
		asset.isInFavorites=false;
		if(assetsCachedByTypes.containsKey("myAssets")&&!assetsCachedByTypes.get("myAssets").isEmpty()){
			assetsCachedByTypes.get("myAssets").remove(asset);
			// An emptied group is dropped so getOrderListOfAssetsTypes stops listing "myAssets".
			if(assetsCachedByTypes.get("myAssets").isEmpty()){
				assetsCachedByTypes.remove("myAssets");
			}
		}
	}
	
	public static void setOpenPositionsToLocalMemory(ArrayList<Position> openPositionsList){
		// One-touch positions are left alone here because storeOpenOneTouchPositionsToLocalMemory
		// manages them. The ID map is not cleared, so ids from earlier calls remain.
		openPositionsPairsList.clear();
		openPositionsLongTermList.clear();
		openPositionsRegularBinaryList.clear();
		openPositionsSixtySecList.clear();
		
		for (Position position : openPositionsList){
			if (position.format.equals("B")){
				// parseInt throws NumberFormatException for a non-integer assetId. A "B" position
				// whose asset is not indexed goes into no list but is still indexed by ID below.
				int assetID = Integer.parseInt(position.assetId);
				if (assetsCachedByID.containsKey(assetID)){
					Asset as=assetsCachedByID.get(assetID);
					if (as.type.equals("pairs")){
						openPositionsPairsList.add(position);
					} else if (position.isLongTerm){
						openPositionsLongTermList.add(position);
					} else {
						openPositionsRegularBinaryList.add(position);
					}
				}
				
			} else if (position.format.equals("60")){
				openPositionsSixtySecList.add(position);
			}
			// Every position is indexed here, including formats other than "B" and "60".
			openPositionsListMapedByID.put(position.id, position);

		}

	}
	
	
	public static void addOpenRegularPositionToLocalMemory(Position position){
		// The format is forced to "B" so removeOpenPositionByID searches the binary lists when
		// this position is removed.
		position.format="B";
		openPositionsRegularBinaryList.add(position);
		openPositionsListMapedByID.put(position.id,position);
	}

	
	public static void addOpenLongTermPositionToLocalMemory(Position position){
		// Long-term positions share format "B" with the regular and pairs lists; only isLongTerm
		// tells them apart.
		position.isLongTerm=true;
		position.format="B";
		openPositionsLongTermList.add(position);
		openPositionsListMapedByID.put(position.id,position);
	}
	
	public static void addOpenPairsPositionToLocalMemory(Position position){
		position.format="B";
		openPositionsPairsList.add(position);
		openPositionsListMapedByID.put(position.id,position);
	}
	
	
	public static void removeOpenPositionByID (String positionId) {
		
		// An unknown id does nothing. Otherwise the position leaves the map first, and then the
		// product lists its format points to.
		if(openPositionsListMapedByID.containsKey(positionId)){
			Position positionToRemove=openPositionsListMapedByID.remove(positionId);
			
			 if(positionToRemove!=null){
				 if(positionToRemove.format.equals("B")){

					// A "B" position is checked against all three binary lists because its format
					// alone does not say which list holds it.
					if (openPositionsRegularBinaryList.contains(positionToRemove)){
						openPositionsRegularBinaryList.remove(positionToRemove);
					}
					if (openPositionsPairsList.contains(positionToRemove)){
						openPositionsPairsList.remove(positionToRemove);
					}
					if (openPositionsLongTermList.contains(positionToRemove)){
						openPositionsLongTermList.remove(positionToRemove);
					}
				 }else if (positionToRemove.format.equals("60")){
					 openPositionsSixtySecList.remove(positionToRemove);
				 }else if (positionToRemove.format.equals("OT")){
					 openPositionsOneTouchList.remove(positionToRemove);
				 }
			 }
		}
	}
	
	public static void storeOpenOneTouchPositionsToLocalMemory(ArrayList<Position> openPositionsList){
		// Unlike the other open setters, this replaces the whole one-touch list, while ids are
		// merged into the shared map.
		openPositionsOneTouchList.clear();
		openPositionsOneTouchList.addAll(openPositionsList);

		for (int i=0; i<openPositionsList.size(); i++){
			Position position = openPositionsList.get(i);
			openPositionsListMapedByID.put(position.id,position);
		}
	}

	
	public static void setSixtyBinaryExpiredPositionsToLocalMemory(ArrayList<Position> openpositionsList){
		// Appends to the expired lists without clearing them, and re-sorts the full lists at the
		// end of each call.
		for(int i=0; i<openpositionsList.size(); i++){

			Position currentPosition=openpositionsList.get(i);
			
			if(currentPosition.format.equals("B")){
				expiredPositionsBinaryList.add(currentPosition);
				// BigDecimal accepts forms such as "12.0". intValueExact throws
				// ArithmeticException for a nonzero fraction such as "12.5" or a value outside int
				// range.
				BigDecimal dec = new BigDecimal(currentPosition.assetId) ;
				
				int assetID = dec.intValueExact();
				
				if(assetsCachedByID.containsKey(assetID)){
					Asset aset = assetsCachedByID.get(assetID);
					if(aset.type.equals("pairs")){
						expiredPositionsPairsList.add(currentPosition);
					} else if (currentPosition.isLongTerm){
						expiredPositionsLongTermList.add(currentPosition);
					} else {
						expiredPositionsRegularBinaryList.add(currentPosition);
					}
				}
			}
			
			else if(currentPosition.format.equals("60")){
				expiredPositionsSixtySecList.add(currentPosition);	
			}
		}
		
		// Each list ends up sorted newest first by dateMillis.
		sortPositionListByDate(expiredPositionsBinaryList);
		sortPositionListByDate(expiredPositionsSixtySecList);
		sortPositionListByDate(expiredPositionsPairsList);
		sortPositionListByDate(expiredPositionsLongTermList);
		sortPositionListByDate(expiredPositionsRegularBinaryList);
		
		
	}

	
	public static void setOneTouchExpiredPositionsToLocalMemory(ArrayList<Position> expierdPositionsList){
		// Appends to the existing one-touch expired list and re-sorts all of it newest first.
		expiredPositionsOneTouchList.addAll(expierdPositionsList);
		sortPositionListByDate(expiredPositionsOneTouchList);
	}


	public static Position getOpenPositionByID(String id){
		return openPositionsListMapedByID.get(id);
	}


	//***************************RAW data getters-setter DBS*******************************************************		


	public static void storeCountriesListAsynchronuslyToDB(final ArrayList<Country> countries) {
		// The worker runs the clear and the insert together, in that order.
		executionPipeLine.enqueueExecutionTread(new Runnable() {
			@Override
			public void run() {
				sqlDBmanager.clearCountriesTable();
				sqlDBmanager.addCountriesListToDB(countries);
			}
		});
		// The update time is stored at once on the calling thread, before the queued DB write has
		// run.
		ValuesAndPreferencesManager.setLastCountriesUpdateTime(AppConfigAndVars.getRealGMTtime());
	}

	public static ArrayList<Country> getCountriesListFromDB() {
		// Runs synchronously on the caller's thread, unlike the queued store methods.
		return sqlDBmanager.getCountriesListFromDB();
	}

	public static void storeCustomerInfoAsynchronuslyToDB(final Customer customer) {

		// currentCustomer is assigned even when customer is null, which clears the in-memory user
		// without touching the database.
		currentCustomer=customer;
		if(customer!=null){
			executionPipeLine.enqueueExecutionTread(new Runnable() {
				@Override
				public void run() {
					sqlDBmanager.addCustomerToDB(customer);
				}});
		}
	}

	public static void storeCustomerInfoToDB(final Customer customer) {

		currentCustomer=customer;
		if(customer!=null){
			// Same as the asynchronous variant, but the write happens on the caller's thread
			// before returning.
			sqlDBmanager.addCustomerToDB(customer);
		}
	}
	
	public static void updateCustomerInfoAsynchronuslyToDB(final Customer customer) {
		executionPipeLine.enqueueExecutionTread(new Runnable() {
			@Override
			public void run() {

				sqlDBmanager.updateCustomerData(customer);
			}
		});
	}

	
	public static void  updateAsynchronuslyCustomerBalance(final String customer_id, final String balance) {
		executionPipeLine.enqueueExecutionTread(new Runnable() {
			
			@Override
			public void run() {
				sqlDBmanager.updateCustomerBalance(customer_id, balance);
			}
		});
	}

	
	public static void  addAssetAsynchronuslyToFavorites(final int asset_id) {
		// The customer is taken when the task is queued, so a logout before it runs does not
		// matter.
		final Customer customer = currentCustomer;
		executionPipeLine.enqueueExecutionTread(new Runnable() {
			
			@Override
			public void run() {
				sqlDBmanager.addToAssetToFavoritesTable(asset_id, customer.id);
			}
		});
	}
	
	public static void  removeAssetAsynchronuslyFromFavorites(final int asset_id) {
		// The customer is captured at enqueue time, as in addAssetAsynchronuslyToFavorites.
		final Customer customer = currentCustomer;
		executionPipeLine.enqueueExecutionTread(new Runnable() {
			
			@Override
			public void run() {
				sqlDBmanager.removeAssetFromFavoritesTable(asset_id, customer.id);
			}
		});
	}


	public static void removeCustomerFromDB(int customer_id) {
		currentCustomer=null;
	}	

	public static void getCustomerFavoriteAssetsFromDB() {
		// Needs the asset index to be loaded already; it only sets flags to true and never clears
		// flags on assets missing from the stored list.
		if(currentCustomer!=null){
			
			TreeSet<Integer> temp=sqlDBmanager.getCustomerFavoriteAssetsList(currentCustomer.id);
			
			for(Integer assetId:temp){
				if(assetsCachedByID!=null&&assetsCachedByID.containsKey(assetId)){
					assetsCachedByID.get(assetId).isInFavorites=true;
				}
			}
		}
	}

	public static Customer getCustomerFromDB(int customer_id) {
		return sqlDBmanager.getCustomerFromDB(customer_id);
	}


	public static Country  getCountryFromDB(String country_id) {
		return sqlDBmanager.getSingleCountryFromDB(country_id); 
	}



	public static void addExpiredPositionToDBAsync(final ArrayList<Position> positions) {
		executionPipeLine.enqueueExecutionTread(new Runnable() {
			@Override
			public void run() {
				// The write is bracketed by the pipeline's queue counter inside the worker task.
				executionPipeLine.incrementQueueCounter();
				sqlDBmanager.addExpiredPositionListToDB(positions);
				executionPipeLine.decrementQueueCounter();
			}});
	}

	public static Asset getAsset(int assetId) {
		return assetsCachedByID.get(assetId);
	}



	public static void clearCustomersTableFromDB() {
		sqlDBmanager.clearCustomerTable();
	}

	public static void clearCountriesTableFromDB() {
		sqlDBmanager.clearCountriesTable();
	}



	public static void clearFavoritesAssetsTableFromDB() {
		sqlDBmanager.clearFavoritesTable();
	}

	public static void clearOpenAndExpieredPositonsLocalMemory() {
		
		// openPositionsListMapedByID and expiredPositionsOneTouchList are not cleared, so
		// getOpenPositionByID can still return positions afterwards.
		expiredPositionsBinaryList.clear();
		expiredPositionsSixtySecList.clear();
		expiredPositionsPairsList.clear();
		expiredPositionsLongTermList.clear();
		expiredPositionsRegularBinaryList.clear();
		openPositionsLongTermList.clear();
		openPositionsOneTouchList.clear();
		openPositionsPairsList.clear();
		openPositionsRegularBinaryList.clear();
		openPositionsSixtySecList.clear();
	}

	

	

	public static AssetGraphData getAssetCachedGraphData(String assetName) {
		return graphCacheManager.getGraphDataFromMemoryCache(assetName);
	}
	
	
	

	public static void saveAssetGraphDataToCache(String assetName,AssetGraphData graphData) {
		graphCacheManager.addGraphDataToMemoryCache(assetName, graphData);
	}


	public static boolean isCurrentActiveUserExist() {
		// True whenever currentCustomer is set, whether by login or by the store methods.
		return (currentCustomer==null)?false:true;
	}

	public static void clearCustomerPrivateData() {
		// Preferences are reset before the in-memory customer is dropped.
		ValuesAndPreferencesManager.saveCurrentUserLoginID(-1);	
		ValuesAndPreferencesManager.resetTokenData();
		ValuesAndPreferencesManager.clearCurrentUserLoginCredentials(true);
		currentCustomer=null;
	}

	public static int getNumOfCutomersRegistered() {	
		// Uses the same count query as checkIfCustomerExistInDB, passing -1 instead of an id.
		return sqlDBmanager.getCustomersCount(-1);
	}

	public static boolean checkIfCustomerExistInDB(int customerID) {
		return (sqlDBmanager.getCustomersCount(customerID)>0)?true:false;
	}

	//******************************************************************************************************
	/**
	 * Helper functions
	 */
	//******************************************************************************************************
	
	
	private static void sortPositionListByDate(ArrayList<Position> list) {
	Collections.sort(list, new Comparator<Position>() {
		  @Override
		  public int compare(Position obj1, Position obj2) {
		    // Orders by dateMillis descending, so 2000 sorts before 1000. dateMillis is a boxed
		    // Long, so a null value throws NullPointerException when unboxed.
		    return obj1.dateMillis>obj2.dateMillis
		                  ? -1 : (obj1.dateMillis.longValue()==obj2.dateMillis.longValue() ? 0 : 1);
		  }
		});
	}

	
	
	
	public void addBitmapToCache(final String key,final Bitmap bitmap,boolean isAsync) {
		// Queues the insert on the shared pipeline, so the bitmap reaches the memory cache only
		// when the worker runs the task.
		executionPipeLine.enqueueExecutionTread(new Runnable() {
			@Override
			public void run() {
				bitmapCacheManager.addBitmapToMemoryCache(key, bitmap);
			}});
	}


public static int saveServerGap(long gmtTime) {
	return sqlDBmanager.getCustomersCount(-1);
	
	
}



/**
 * Resolution order: the config sign mapped from the customer's currency code, else the customer's
 * own sign, else config currencyChar. When currency is set but has no mapping, currencySign is
 * skipped and the fallback is used.
 */
public static String getCustomerCurrencySign(){
	String cSign=null;
	
	if(DataManager.currentCustomer!=null){
		if(DataManager.currentCustomer.currency!=null){
			cSign=AppConfigAndVars.configData.currencySigns.get(DataManager.currentCustomer.currency);
		}else if(DataManager.currentCustomer.currencySign!=null&&!DataManager.currentCustomer.currencySign.equals("")){
			cSign=DataManager.currentCustomer.currencySign;
		}
	}
	
	if(cSign==null||cSign.equals("")){
		cSign=AppConfigAndVars.configData.currencyChar;
	}
	
	if(cSign.contains(".")){
		// Removes every dot from the chosen sign, so "a.b" becomes "ab".
		cSign=cSign.replaceAll("\\.","");
	}
	
	return cSign;
}


/**
 * Uses the customer's currency first, then the config forcedCurrency, then the platform default. A
 * forced currency applies only when the customer has none or no one is logged in.
 */
public static String getCustomerCurrency(){
	String currency=null;
	
	if(DataManager.currentCustomer!=null){
		if(DataManager.currentCustomer.currency!=null)
			currency=DataManager.currentCustomer.currency;
	}
	
	if(currency==null){
		if(AppConfigAndVars.configData.forcedCurrency!=null){
			currency=AppConfigAndVars.configData.forcedCurrency;
		}else{
			currency=AppConfigAndVars.configData.platfromDefaultCurrency;
		}
	}
	
	return currency;
}


}
