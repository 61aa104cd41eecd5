/*
 * Base dialog with a translucent window that has no title. It exposes its context to subclasses
 * and offers a helper that dims what lies behind the window.
 */
package com.ellebex.net.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class MyAbstractDialog extends Dialog {
		
		protected Context context;
				
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public MyAbstractDialog(Context context)
		{
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			// Hardware acceleration is requested only above API level 10.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the default title bar

			this.context = context;	
		}
		
		public void setDimAmmount(float dimAmount) 
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();   
			lp.dimAmount = dimAmount;
			getWindow().setAttributes(lp);
			// Dimming takes effect only when FLAG_DIM_BEHIND is set. dimAmount runs from 0, which
			// means no dimming, to 1, which means fully dark.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
}
