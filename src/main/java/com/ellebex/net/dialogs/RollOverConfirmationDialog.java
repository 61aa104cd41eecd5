/*
 * Shows a confirmation dialog for rolling an open position over to a new binary option. It
 * displays the position's current expiry, investment, asset and payout, the raised investment and
 * payout of the roll-over, and lets the user pick the new expiry from a list. populateDialogViews
 * must run before approving: it fills the labels, computes the new amounts, and loads the shared
 * list adapter with a preselected option. Approving swaps the roll-over panel for a loading bar
 * and hands the chosen option's id to the RollOverDialogActionCallback. showMessage then swaps in
 * a status message with an OK button that dismisses the dialog. The expiry picker is a separate
 * AlertDialog built on first use over the same adapter, and its clicks write back
 * choosenOptionIndex.
 */
package com.ellebex.net.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.adapters.BinaryOptionsListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.ExpiryData;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click listener for approve, cancel, OK and the option picker button, and onClick
 * tells them apart by reference.
 */
public class RollOverConfirmationDialog extends MyAbstractDialog implements
		android.view.View.OnClickListener {

	private AutofitTextView  mExpiryTime;
	private AutofitTextView  mPayout;
	private AutofitTextView assetName;
	private AutofitTextView mInvestment;
	
	private CustomProgressBar loadingBar;
	private LinearLayout messageConatiner;
	private TextView message;
	private ImageView messageImage;
	
	private LinearLayout buttomContainer;
	private Button approveBt;
	private Button cancelBt;
	private Button okBt;
	
	private LinearLayout rollOverContainer;
	private ImageButton optionPickerButton;
	private TextView optionPickTextView;
	private TextView newInvestmentView;
	private TextView newPayoutView;
	
	

	// dialog choose expiry time
	protected AlertDialog binaryOptionPickerDialog = null;
	/**
	 * Created once in the constructor and reused; populateAdapterWithValidOptions clears and
	 * refills it, so a picker dialog built earlier shows the new rows.
	 */
	protected BinaryOptionsListAdapter positionListAdapter;
	private RollOverDialogActionCallback dialogActionCallback;

	
	/**
	 * The same list object the caller passed to populateDialogViews; adapter rows store indexes
	 * into it rather than the options themselves.
	 */
	protected ArrayList<BinaryOption> qualifiedOptions;
	/**
	 * Index into qualifiedOptions that is sent on approve; it stays 0 until the adapter preselects
	 * an option or the user picks one.
	 */
	private int choosenOptionIndex;
	protected Asset asset;
	private float userInvestmentAmmount;

	
	public RollOverConfirmationDialog(Context context, RollOverDialogActionCallback dialogActionCallback) {
		super(context);
		this.dialogActionCallback = dialogActionCallback;
		
		
		// The layout must be set before the findViewById calls below, otherwise they return null.
		setContentView(R.layout.confirmation_rollover_dialog_layout);
		
		positionListAdapter = new BinaryOptionsListAdapter(context);
		positionListAdapter.clearAllItems();
		
		mPayout = (AutofitTextView)findViewById(R.id.titleValueView4);
		mInvestment = (AutofitTextView)findViewById(R.id.titleValueView2);
		mExpiryTime = (AutofitTextView)findViewById(R.id.titleValueView1);
		assetName = (AutofitTextView)findViewById(R.id.titleValueView3);
		
		((AutofitTextView)findViewById(R.id.titleTextView1)).setText(LanguageManager.getLanguageStringValue("current")+" "+LanguageManager.getLanguageStringValue("expiry"));
		((AutofitTextView)findViewById(R.id.titleTextView2)).setText(LanguageManager.getLanguageStringValue("current")+" "+LanguageManager.getLanguageStringValue("investment"));
		((AutofitTextView)findViewById(R.id.titleTextView3)).setText(LanguageManager.getLanguageStringValue("asset"));
		((AutofitTextView)findViewById(R.id.titleTextView4)).setText(LanguageManager.getLanguageStringValue("payout"));
		
		((TextView)findViewById(R.id.newExpiryTitle1)).setText(LanguageManager.getLanguageStringValue("new")+" "+LanguageManager.getLanguageStringValue("expiry"));
		((TextView)findViewById(R.id.newInvestmentTitle1)).setText(LanguageManager.getLanguageStringValue("new")+" "+LanguageManager.getLanguageStringValue("investment"));
		((TextView)findViewById(R.id.newPayoutTitle1)).setText(LanguageManager.getLanguageStringValue("new")+" "+LanguageManager.getLanguageStringValue("payout"));
		((TextView)findViewById(R.id.actionTitle1)).setText(LanguageManager.getLanguageStringValue("rollover"));
		
		
		
		
		loadingBar =(CustomProgressBar)findViewById(R.id.customProgressBar4);
		messageConatiner = (LinearLayout)findViewById(R.id.messageContainer1);
		message = (TextView)findViewById(R.id.messageView1);
		messageImage =(ImageView)findViewById(R.id.messageIconView1);
		
		
		buttomContainer = (LinearLayout)findViewById(R.id.btContainer1);
		approveBt = (Button)findViewById(R.id.approveButton1);
		approveBt.setOnClickListener(this);
		approveBt.setText(LanguageManager.getLanguageStringValue("approve"));
		
		cancelBt =(Button)findViewById(R.id.cancelButton1);
		cancelBt.setOnClickListener(this);
		cancelBt.setText(LanguageManager.getLanguageStringValue("cancel"));
		
		okBt=(Button)findViewById(R.id.okButton1);
		okBt.setOnClickListener(this);
		okBt.setText(LanguageManager.getLanguageStringValue("ok"));
		
		rollOverContainer = (LinearLayout)findViewById(R.id.rollOverViewsContainer);
		
		optionPickerButton =(ImageButton)findViewById(R.id.rolloverOptionPicker_Bt1);
		optionPickerButton.setOnClickListener(this);
		optionPickTextView =(TextView)findViewById(R.id.optionPickTextView1);
		
		newInvestmentView = (TextView)findViewById(R.id.rollOverDialogNewInvestment);
		newPayoutView = (TextView)findViewById(R.id.rollOverDialogNewPayout);
		
		
		// Starts in the input state: roll-over panel and buttons visible, message area hidden,
		// loading bar removed from the layout.
		rollOverContainer.setVisibility(View.VISIBLE);
		buttomContainer.setVisibility(View.VISIBLE);
		messageConatiner.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();
		
	}

	@Override
	public void onClick(View view) {
		if (view == approveBt) {
			
			// Hiding the panel and buttons means approve and cancel cannot be pressed again while
			// the roll-over request runs.
			rollOverContainer.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
			loadingBar.startLoadingAnimation();
			buttomContainer.setVisibility(View.INVISIBLE);
			
			// asset is assigned only in populateAdapterWithValidOptions, so the callback fires
			// only after populateDialogViews has run and the asset lookup returned a value.
			if(dialogActionCallback!=null && asset!=null){
				dialogActionCallback.onStartRollOver(String.valueOf(qualifiedOptions.get(choosenOptionIndex).id));
			}
			
		} else if(view == cancelBt){
			this.dismiss();
		} else if(view==okBt){
			this.dismiss();
		}else if(view == optionPickerButton){
			// The picker is built lazily on the first press and then reused.
			if (binaryOptionPickerDialog == null) {
				createBinaryOptionPickerDialogView();
			}
			binaryOptionPickerDialog.show();
		}
	}
	

	
	public void populateDialogViews(Position position, ArrayList<BinaryOption> options) {
		
		assetName.setText(position.name);
		
		mPayout.setText(DataManager.getCustomerCurrencySign()+position.winSum);
		mExpiryTime.setText((FormaterManager.timeDateFormater.format(new Date(position.endDateMillis))));
		
		// position.amount is read as a float; the local amount is reused below for the new payout.
		float amount = Float.valueOf(position.amount);
		mInvestment.setText(DataManager.getCustomerCurrencySign()+FormaterManager.moneyFormater.format(amount));
		
		// The new investment adds rolloverPercentage percent of the current one, e.g. amount 100
		// with a percentage of 20 gives 100 + 20*100/100 = 120.
		userInvestmentAmmount = amount +(AppConfigAndVars.configData.rolloverPercentage*amount/100.0f);
		newInvestmentView.setText(DataManager.getCustomerCurrencySign()+FormaterManager.moneyFormater.format(userInvestmentAmmount));
		
		// The new payout adds the position's profit percent to the new investment, e.g. 120 with
		// profit 75 gives 120 + 120*75/100 = 210.
		amount = userInvestmentAmmount + (userInvestmentAmmount*Integer.valueOf(position.profit))/100.0f;
		newPayoutView.setText(DataManager.getCustomerCurrencySign()+FormaterManager.moneyFormater.format(amount));
		
		populateAdapterWithValidOptions(position, options);
	}
	
	protected void createBinaryOptionPickerDialogView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LanguageManager.getLanguageStringValue("expiryDate"));

		// The listener is null because item clicks are handled on the list view below, which lets
		// separator rows be ignored without closing the picker.
		builder.setAdapter(positionListAdapter, null);

		binaryOptionPickerDialog = builder.create();

		binaryOptionPickerDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Separator rows carry no option, so clicks on them are ignored and the picker
				// stays open.
				if (!positionListAdapter.isSeparator(position)) {    
					ExpiryData item = positionListAdapter.getItem(position);   
					choosenOptionIndex = item.optionsArrayIndex; 
					optionPickTextView.setText(item.expiryTime);
					binaryOptionPickerDialog.dismiss();
				}
			}
		});
	}
	
	private void populateAdapterWithValidOptions(Position selectedPosition, ArrayList<BinaryOption> options){
		// The caller's list is kept by reference, so the indexes stored in the adapter rows refer
		// to it.
		qualifiedOptions = options;
		
		// assetId is parsed with Integer.parseInt, so a non-numeric id throws
		// NumberFormatException here.
		asset = DataManager.getAsset(Integer.parseInt(selectedPosition.assetId));
		
		
		positionListAdapter.clearAllItems();
		
		// The separator is always row 0, which is why the check below needs more than one row
		// before an option exists.
		ExpiryData sectionItem = new ExpiryData();
		sectionItem.expiryDate = "Today";
		positionListAdapter.addSeparatorItem(sectionItem);	
		
		

		for (int i = 0; i < qualifiedOptions.size(); i++) {
			ExpiryData item = new ExpiryData();
			item.expiryTime =FormaterManager.hmFormater.format( new Date(qualifiedOptions.get(i).endDateTimestamp));
			item.expiryDate = FormaterManager.dateFormater.format(new Date(qualifiedOptions.get(i).endDateTimestamp));
			// The row remembers its position in qualifiedOptions so a click can map back to the
			// option.
			item.optionsArrayIndex = i;
			positionListAdapter.addItem(item);			
		}
		
		// With no options only the separator exists, and the label and choosenOptionIndex keep
		// their earlier values.
		if(positionListAdapter.getCount()>1){
			ExpiryData closestOption =positionListAdapter.getTheClosetOption();
			optionPickTextView.setText(closestOption.expiryTime);	
			choosenOptionIndex = closestOption.optionsArrayIndex;
		}
		

		
	}
	
	/**
	 * Switches the dialog to its result state: the icon reflects isSucces, the inputs are hidden,
	 * and only the OK button remains to dismiss it.
	 */
	public void showMessage(String statusMsg, boolean isSucces){
		if(isSucces)
			messageImage.setImageResource(R.drawable.green_check_icon);
		else
			messageImage.setImageResource(R.drawable.red_cross_icon);
		
		message.setText(statusMsg);
		
		
		buttomContainer.setVisibility(View.INVISIBLE);
		rollOverContainer.setVisibility(View.INVISIBLE);
		okBt.setVisibility(View.VISIBLE);
		messageImage.setVisibility(View.VISIBLE);
		messageConatiner.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();
		
		messageImage.setVisibility(View.VISIBLE);
		messageConatiner.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();
	}
	
	/**
	 * Implemented by the owner of the dialog to carry out the roll-over for the option id sent
	 * when the user approves.
	 */
	public interface RollOverDialogActionCallback{
		public void onStartRollOver(String optionId);
	}
}
