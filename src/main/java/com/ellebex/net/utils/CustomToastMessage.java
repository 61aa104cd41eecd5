/*
 * Shows text in a short toast centred on the screen, using its own white-on-dark TextView as the
 * toast's view.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short centred toast showing the text on a dark label.
 */
public class CustomToastMessage
{
	private Context context;

	public CustomToastMessage(Context context)
	{
		this.context = context;
	}

	public void showToastWithText(String text)
	{
		// 10 dp converted to pixels, so the padding has the same physical size at every screen
		// density.
		int pad = UtilityFunctions.pxFromDp(context, 10);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		// ARGB hex: CC alpha over black gives a label about 80% opaque.
		textView.setBackgroundColor(Color.parseColor("#CC000000"));
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(pad, pad, pad, pad);

		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
