/*
 * Builds, caches and shows a list dialog of deposit methods, taking which methods to offer from
 * the loaded configuration's depositTypes keys. showDepositTypesDialog maps each recognized key to
 * a label, an icon and one of the numeric type constants, then builds the dialog once and reuses
 * it on later calls. A tap passes the chosen constant to the registered DepositTypePickListener
 * and dismisses the dialog, and closeDepositTypesDialog dismisses it from outside.
 */
package com.ellebex.net.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellebex.net.MyAccountActivity;
import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.lang.LanguageManager;

import java.util.ArrayList;

public class DepositPickerDialogManager
{
	/**
	 * Type ids handed to the listener; each recognized config key maps to exactly one of them.
	 */
	public static final int WIRE = 1;
	public static final int CREDIT_CARD = 2;
	public static final int CASHU = 3;	
	public static final int CREDIT_OR_DEBIT = 4;
	public static final int MONEY_BOCKERS =5;	
	public static final int WEB_MONEY =6;
	public static final int WESTERN_UNION = 7;
	public static final float MAX_DEPOSIT_AMOUNT = 100000000;
	private Context context;
	private DepositTypePickListener depositTypePickListener;
	/**
	 * Stays null until the first showDepositTypesDialog call creates it, which is why
	 * closeDepositTypesDialog checks for null.
	 */
	private AlertDialog depositPickerDialog;
	public DepositPickerDialogManager(Context context)
	{
		this.context = context;
	}
	
	
	public void showDepositTypesDialog()
	{
		// The items and dialog are built only on the first call, and later calls reuse the same
		// dialog, so changes to depositTypes after that do not reach the list.
		if(depositPickerDialog==null)
		{ 
			// Items keep the order of depositTypes, less the types not recognized below, and the
			// clicked position indexes this same list.
			final ArrayList<MyAccountActivity.Item> items = new ArrayList<MyAccountActivity.Item>();
			// Keys are matched case-sensitively with equals. An unknown key adds no row, and a
			// duplicate key adds a second identical row.
			for (int i = 0; i < AppConfigAndVars.configData.depositTypes.size(); i++)
			{
				if(AppConfigAndVars.configData.depositTypes.get(i).equals("wire"))
				{				
					items.add(new MyAccountActivity.Item("Bank Wire Transfer", R.drawable.funds_bankwiretransfer_icon,WIRE));
				}
				else if(AppConfigAndVars.configData.depositTypes.get(i).equals("creditCard"))
				{
					items.add(new MyAccountActivity.Item("CreditCard", R.drawable.funds_creditcard_icon,CREDIT_CARD));
				}
				else if(AppConfigAndVars.configData.depositTypes.get(i).equals("cashU"))
				{
					items.add(new MyAccountActivity.Item("CashU", R.drawable.funds_cashu_icon,CASHU));
				}
				else if(AppConfigAndVars.configData.depositTypes.get(i).equals("creditOrDebit"))
				{
					items.add(new MyAccountActivity.Item("Credit Or Debit", R.drawable.funds_creditordebit_icon,CREDIT_OR_DEBIT));
				}			
				else if(AppConfigAndVars.configData.depositTypes.get(i).equals("moneyBookers"))
				{
					items.add(new MyAccountActivity.Item("Money Bookers", R.drawable.funds_moneybookers_icon,MONEY_BOCKERS));
				}
				else if(AppConfigAndVars.configData.depositTypes.get(i).equals("webMoney"))
				{	
					items.add(new MyAccountActivity.Item("WebMoney", R.drawable.funds_webmoney_icon,WEB_MONEY));
				}
				else if(AppConfigAndVars.configData.depositTypes.get(i).equals("westernUnion"))
				{
					items.add(new MyAccountActivity.Item("Western Union", R.drawable.funds_westernunion_icon,WESTERN_UNION));
				}
			}
			
			ListAdapter adapter = new ArrayAdapter<MyAccountActivity.Item>(context, android.R.layout.select_dialog_item, android.R.id.text1, items) 
			{
	    		@Override
	    		public View getView(int position, View convertView, ViewGroup parent) 
	    		{
	    			View v = super.getView(position, convertView, parent);
	    			TextView tv = (TextView)v.findViewById(android.R.id.text1);
	    			// Text size is set in sp so that it follows the user's font scale.
	    			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	    			tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, 0, 0, 0);
	    			final float scale = context.getResources().getDisplayMetrics().density;
	    			// Converts 8 dp to pixels, rounding to nearest. At density 1.5 this gives
	    			// 8*1.5+0.5 = 12.5, cast to 12 px; at density 2.0 it gives 16 px.
	    			int paddingPx = (int) (8 * scale + 0.5f);
	    			tv.setCompoundDrawablePadding(paddingPx);
	    			return v;
	    		}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(LanguageManager.getLanguageStringValue("depositFunds"));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (depositTypePickListener!=null)
					{
						// which is the tapped row position, and rows follow the order of items, so
						// this looks up that row's type constant.
						int depositType = items.get(which).id;
						depositTypePickListener.OnDepositTypePick(depositType);			
					}
					// Dismisses even when no listener is set, so a tap always closes the dialog.
					depositPickerDialog.dismiss();
				}
			});
			
			depositPickerDialog = builder.create();
		}
		// Avoids calling show again on a dialog that is already on screen.
		if(!depositPickerDialog.isShowing())
		{
			depositPickerDialog.show();
		}
	}
	
	public void closeDepositTypesDialog()
	{
		if (depositPickerDialog!=null)
		{
			depositPickerDialog.dismiss();
		}
	}
	
	public void setOnDepositTypePickListener(DepositTypePickListener depositTypePickListener)
	{
		this.depositTypePickListener =depositTypePickListener;
	}

	public interface DepositTypePickListener
	{
		void OnDepositTypePick(int depositType);
	}
}
