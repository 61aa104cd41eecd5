/*
 * Blinks a LinearLayout by painting its background and playing a fade-out animation, with one path
 * for the main screen and one for the trade screen. Each path loads its animation and attaches the
 * end listener on its first call only, then reuses that Animation object on later calls. The
 * listeners read the static fields, not the arguments of their own call, so whatever the latest
 * call stored decides what happens when a running fade ends. The main path always hides the stored
 * layout at the end; the trade path either hides it or shows it again with the stored background.
 */
package com.ellebex.net.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ellebex.net.R;

/**
 * Holds one shared animation per screen and the last layout passed in for each, so only one
 * blinking layout per screen is tracked at a time.
 */
public final class AnimationManager {
	
	public static Animation fadeOutAnimationMainScreen;
	public static Animation fadeOutAnimationTradeScreen;
	public static boolean leaveColor;
	public static int color;
	public static boolean isColorFromResource;
	public static LinearLayout layout;
	public static LinearLayout tradeLayout;
	
	public static void makeBlinkAnimationMain(Context ctx, LinearLayout mLayout, int mColor)
	{
		// Stored before the null check, so a null argument replaces the tracked layout and the
		// call then does nothing more.
		layout=mLayout;
		if (layout!=null)
		{
			mLayout.setBackgroundColor(mColor);
			if (fadeOutAnimationMainScreen==null) {
				// Loaded with the Context of the first non-null call only; contexts passed later
				// are ignored.
				fadeOutAnimationMainScreen = AnimationUtils.loadAnimation(ctx, R.anim.fade_out_alpha_stream_animation1);
				fadeOutAnimationMainScreen.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides whichever layout the latest call stored, which can differ from the
						// view this fade actually ran on.
						layout.setVisibility(View.INVISIBLE);
					}
				});
			}
			mLayout.startAnimation(fadeOutAnimationMainScreen);
		}
	}
	/**
	 * When isFromResource is true, mColor is passed to setBackgroundResource as a resource id;
	 * otherwise it is used directly as a colour value.
	 */
	public static void makeBlinkAnimationTrade(Context ctx, LinearLayout mLayout, int mColor, boolean isFromResource, boolean mleaveColor)
	{
		leaveColor=mleaveColor;
		color=mColor;
		isColorFromResource=isFromResource;
		tradeLayout=mLayout;
		if (tradeLayout!=null)
		{
			if (isFromResource)
				mLayout.setBackgroundResource(mColor);
			else
				mLayout.setBackgroundColor(mColor);
			if (fadeOutAnimationTradeScreen==null) {
				fadeOutAnimationTradeScreen = AnimationUtils.loadAnimation(ctx, R.anim.fade_out_alpha_stream_animation2);
				// Created once and reused. It reads leaveColor, color, isColorFromResource and
				// tradeLayout when the animation ends, so the values from the latest call apply.
				fadeOutAnimationTradeScreen.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Example: a call with mleaveColor true and GREEN_COLOR leaves the layout
						// visible with that background once the fade ends; with false the layout
						// ends hidden.
						if (leaveColor){
							tradeLayout.setVisibility(View.VISIBLE);
							if (isColorFromResource)
								tradeLayout.setBackgroundResource(color);
							else
								tradeLayout.setBackgroundColor(color);
						}
						else
							tradeLayout.setVisibility(View.INVISIBLE);
					}
				});
			}
			mLayout.startAnimation(fadeOutAnimationTradeScreen);
		}
	}

}
