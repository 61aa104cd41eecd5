/*
 * Moves the view along Y: 0 is its laid-out place, and height pushes it down by that many pixels.
 */
package com.ellebex.net.animation;

import android.view.View;

/**
 * Slides a bottom bar down out of sight by its height and back up.
 */
public class MyViewAnimator {

	private static final long DURATION = 300;

	private View view;
	/**
	 * Pixels, since translationY is measured in pixels.
	 */
	private int height;

	public MyViewAnimator(View view, int height) {
		this.view = view;
		this.height = height;
	}

	public void show() {
		view.animate().translationY(0).setDuration(DURATION);
	}

	public void hide() {
		hideWithDuration(DURATION);
	}

	public void hideWithDuration(long duration) {
		view.animate().translationY(height).setDuration(duration);
	}
}
