/*
 * Shows a non-cancelable, translucent full-screen dialog that walks the user through seven
 * tutorial steps over the live screen. The constructor measures the display, shifts and enlarges
 * the caller's highlight rects into the dialog's coordinates, and adds a HelpImageView and a
 * "next" button to the layout. Each button press advances the view's step. The view then calls
 * back into onTextViewSet, which repositions a single reused caption view for that step. On step 7
 * the dialog dismisses itself and notifies FinishTutorialCallBack.
 */
package com.ellebex.net.help;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ellebex.net.R;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.UtilityFunctions;

public class UserTutorialDialog extends Dialog implements View.OnClickListener, HelpImageView.SetTextViewCallBack {
	
	private Context context;

	private HelpImageView helpImageView;
	private FrameLayout container;
	private RelativeLayout relativeLayout;
	private AutofitTextView textTitleView;
	
	private FinishTutorialCallBack finishTutorialCallBack;
	
	private Button nextButton;
	
	/**
	 * Display size is read once in the constructor and used only to size caption widths as
	 * percentages.
	 */
	private int displayWidth, displayHeight;
	
	private static final int MARGIN = 1; //extra pixels to add to the cutout area so that it covers a little more
	
	
	/**
	 * The Rect arguments are modified in place, so the caller's objects keep the shifted values
	 * after this constructor returns.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public UserTutorialDialog(Context context, Rect bottomButtonsContainerRect, Rect bottomPutButtonRect, Rect leftContainerRect, 
			Rect leftPlusButtonRect, Rect rightContainerRect, Rect rightOpenButtonRect, Rect centralAssetInfoBannerRect, 
			Rect userInfoSliderHandleRect, Rect topBarButtonRect, FinishTutorialCallBack finishTutorialCallBack) {
		// A translucent theme lets the app screen show through the overlay's transparent cutouts.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		this.context = context;
		this.finishTutorialCallBack = finishTutorialCallBack;
		
		// With cancel disabled, back presses do nothing, so reaching step 7 is the way the dialog
		// closes itself.
		setCancelable(false);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) { //do this for SDK < 13, which doesn't have the new function for getting the screen size
			displayWidth = wm.getDefaultDisplay().getWidth();
			displayHeight = wm.getDefaultDisplay().getHeight();
		}
		else { //for SDK >= 13, use the new function to get the screen size
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			displayWidth = point.x;
			displayHeight = point.y;
		}
		
		setContentView(R.layout.help_dialog_activity_layout);
		
		// Example: at density 1.5 this gives ceil(37.5) = 38 px.
		int actionBarHeight = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density); //25dp offset subtracted from the cutout positions
		
		container = (FrameLayout) findViewById(R.id.helpDrawerContainer1);
		relativeLayout = (RelativeLayout) findViewById(R.id.textAndBtContainer);
        
        // Each rect is moved up by actionBarHeight and grown by MARGIN on every side. Example: top
        // 200 and bottom 260 with 38 px become 161 and 223.
        leftContainerRect.top = leftContainerRect.top - actionBarHeight - MARGIN; //set the cutout area for the dialog with the right values
        leftContainerRect.bottom = leftContainerRect.bottom - actionBarHeight + MARGIN;
        leftContainerRect.left = leftContainerRect.left - MARGIN;
        leftContainerRect.right = leftContainerRect.right + MARGIN;
        
        rightContainerRect.top = rightContainerRect.top - actionBarHeight - MARGIN;
        rightContainerRect.bottom = rightContainerRect.bottom - actionBarHeight + MARGIN;
        rightContainerRect.left = rightContainerRect.left - MARGIN;
        rightContainerRect.right = rightContainerRect.right + MARGIN;
        
        bottomButtonsContainerRect.top = bottomButtonsContainerRect.top - actionBarHeight - MARGIN;
        bottomButtonsContainerRect.bottom = bottomButtonsContainerRect.bottom - actionBarHeight + MARGIN;
        bottomButtonsContainerRect.left = bottomButtonsContainerRect.left - MARGIN;
        bottomButtonsContainerRect.right = bottomButtonsContainerRect.right + MARGIN;
        
        // The banner gets only the vertical shift, with no MARGIN. The four button rects and the
        // slider-handle rect are passed on unshifted.
        centralAssetInfoBannerRect.top = centralAssetInfoBannerRect.top - actionBarHeight;
        centralAssetInfoBannerRect.bottom = centralAssetInfoBannerRect.bottom - actionBarHeight;
        
        topBarButtonRect.top = topBarButtonRect.top - actionBarHeight - MARGIN;
        topBarButtonRect.bottom = topBarButtonRect.bottom - actionBarHeight + MARGIN;
        topBarButtonRect.left = topBarButtonRect.left - MARGIN;
        topBarButtonRect.right = topBarButtonRect.right + MARGIN;
        
        // The dialog registers itself as the view's callback, so the view's first draw of each
        // step calls onTextViewSet below.
        helpImageView = new HelpImageView(context, this, bottomButtonsContainerRect, bottomPutButtonRect, leftContainerRect, leftPlusButtonRect,
        		rightContainerRect, rightOpenButtonRect, centralAssetInfoBannerRect, userInfoSliderHandleRect, 
        		topBarButtonRect);
        
        container.addView(helpImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	
		
        RelativeLayout.LayoutParams params;
        
        nextButton = new Button(context);
        nextButton.setText(LanguageManager.getLanguageStringValue("next"));
        nextButton.setTextColor(Color.WHITE);
        nextButton.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nextButton.setOnClickListener(this);
        nextButton.setBackgroundResource(R.drawable.help_next_button_bg);
        nextButton.setPadding(UtilityFunctions.pxFromDp(context, 15), UtilityFunctions.pxFromDp(context, 12), UtilityFunctions.pxFromDp(context, 15), UtilityFunctions.pxFromDp(context, 12));
        
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin lifts the button above the bottom button container's height plus 15
        // dp. This uses the container rect after it was enlarged above.
        params.setMargins(0, 0, UtilityFunctions.pxFromDp(context, 30), (bottomButtonsContainerRect.bottom - bottomButtonsContainerRect.top) + UtilityFunctions.pxFromDp(context, 15));
        
        relativeLayout.addView(nextButton, params);
	}

	
	/**
	 * Only clicks on nextButton advance the tutorial, and there is no way back to an earlier step.
	 */
	@Override
	public void onClick(View v) {
		if(v == nextButton) helpImageView.showNextScreen();
	}
	
	
	/**
	 * Called from HelpImageView.onDraw once per step. It rebuilds the caption's layout params for
	 * the step and either shows the text or, on step 7, closes the dialog.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onTextViewSet(String text, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int screenNum) {
		RelativeLayout.LayoutParams params = null;
		
		// A view can have only one parent, so the caption is detached before being re-added with
		// new params below.
		relativeLayout.removeView(textTitleView);
		
		// Styling is applied once, and later steps reuse the same view and change only gravity,
		// params and text.
		if(textTitleView == null) {
			textTitleView = new AutofitTextView(context);
			textTitleView.setTextColor(Color.WHITE);
			textTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			textTitleView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
			textTitleView.setMinTextSize(19);
		}	
		
		switch(screenNum) {
		case 1:
			textTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
			
			// Width is a share of the display. Example: a 1080-px display gives 648 px here, and
			// 972 px for the 90% steps.
			params = new RelativeLayout.LayoutParams((displayWidth*60/100), ViewGroup.LayoutParams.WRAP_CONTENT);
	        params.setMargins(UtilityFunctions.pxFromDp(context, 8) + leftMargin, topMargin, rightMargin, bottomMargin);
			break;
		case 2:
			textTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
			
			params = new RelativeLayout.LayoutParams((displayWidth*90/100), ViewGroup.LayoutParams.WRAP_CONTENT);
	        params.setMargins(UtilityFunctions.pxFromDp(context, 25) + leftMargin, topMargin, rightMargin, bottomMargin);
			break;
		case 3:
			textTitleView.setGravity(Gravity.CLIP_HORIZONTAL);
			
			params = new RelativeLayout.LayoutParams((displayWidth*90/100), ViewGroup.LayoutParams.WRAP_CONTENT);
			// Bottom alignment makes the bottomMargin from the view's step 3 lift the text above
			// the button area, while topMargin is 0.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        params.setMargins(UtilityFunctions.pxFromDp(context, 8) + leftMargin, topMargin, rightMargin, bottomMargin);
			break;
		case 4:
			textTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        // The right margin reuses leftMargin, so both sides get 8 dp plus the 15 px the view
	        // sends for this step.
	        params.setMargins(UtilityFunctions.pxFromDp(context, 8) + leftMargin, topMargin, UtilityFunctions.pxFromDp(context, 8) + leftMargin, bottomMargin);
			break;
		case 5:
			textTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(UtilityFunctions.pxFromDp(context, 10) + leftMargin, topMargin, UtilityFunctions.pxFromDp(context, 10) + rightMargin, bottomMargin);
			break;
		case 6:
			textTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
			
			params = new RelativeLayout.LayoutParams((displayWidth*70/100), ViewGroup.LayoutParams.WRAP_CONTENT);
	        params.setMargins(UtilityFunctions.pxFromDp(context, 8) + leftMargin, topMargin, rightMargin, bottomMargin);
			break;
		}
		
		// On step 7 params stays null and is never used, because no case sets it.
		if(screenNum != 7) {
			relativeLayout.addView(textTitleView, params);
			textTitleView.setText(text);
		}
		else {
			// Dismissal is handed to handler.post instead of running inline, because this method
			// is running inside the view's onDraw. The finish callback runs after dismiss.
			UtilityFunctions.GeneralHandler handler = new UtilityFunctions.GeneralHandler(); 
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					dismiss();
					if (finishTutorialCallBack != null) finishTutorialCallBack.onTutorialFinish();
				}
			});
		}
	}
	
	
	/**
	 * Lets the dialog's creator react once the last step has been reached and the dialog has been
	 * dismissed.
	 */
	public interface FinishTutorialCallBack {
		public void onTutorialFinish();
	}

}
