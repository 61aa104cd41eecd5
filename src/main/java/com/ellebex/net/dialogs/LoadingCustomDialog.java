/*
 * Builds its layout in code: an icon and a text in a horizontal row on a coloured panel. The icon
 * spins only while the dialog is started, from onStart to onStop.
 */
package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.utils.UtilityFunctions;

/**
 * Small "please wait" dialog: a turning icon beside a text, in the configured colours.
 */
public class LoadingCustomDialog extends Dialog
{
	private TextView textView;
	private ImageView iconView;

	public LoadingCustomDialog(Context context, int textColor, int iconRes, int bgColor)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's bgColor show, without the default
		// dialog frame colour.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 16 dp is converted to pixels once and used both for the panel padding and for the gap
		// between icon and text.
		int pad = UtilityFunctions.pxFromDp(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(bgColor);
		layout.setPadding(pad, pad, pad, pad);

		iconView = new ImageView(context);
		iconView.setImageResource(iconRes);
		layout.addView(iconView);

		textView = new TextView(context);
		textView.setTextColor(textColor);
		textView.setPadding(pad, 0, 0, 0);
		layout.addView(textView);

		setContentView(layout);
	}

	public void setText(String text)
	{
		textView.setText(text);
	}

	public void setText(int resId)
	{
		textView.setText(resId);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The pivot at half the icon's own width and height turns it about its centre, one linear
		// turn per 1000 ms, endlessly.
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		iconView.startAnimation(rotation);
	}

	@Override
	protected void onStop()
	{
		// Clearing the animation before super.onStop stops the endless rotation when the dialog
		// goes away.
		iconView.clearAnimation();
		super.onStop();
	}
}
