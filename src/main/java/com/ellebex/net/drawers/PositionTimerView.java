/*
 * Wraps a SixtySecondSmallView in a FrameLayout with a small ProgressBar centred over it.
 * setLoading toggles the bar, and a click on the whole frame reports whatever id the timer holds
 * at click time.
 */
package com.ellebex.net.drawers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ellebex.net.utils.UtilityFunctions;

/**
 * A position's small timer with a loading spinner over it (shown while its result is fetched).
 * A click reports the position id.
 */
public class PositionTimerView extends FrameLayout {

	private SixtySecondSmallView timer;
	private ProgressBar loadingBar;

	public PositionTimerView(Context context, SixtySecondSmallView timer, final TimerClickListener listener) {
		super(context);
		this.timer = timer;
		int margin = UtilityFunctions.pxFromDp(context, 2);
		setPadding(margin, margin, margin, margin);
		// The timer is added first, so the loading bar added later is drawn on top of it.
		addView(timer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		int barSize = UtilityFunctions.pxFromDp(context, 24);
		loadingBar = new ProgressBar(context);
		// GONE rather than INVISIBLE, so the hidden bar takes no part in layout.
		loadingBar.setVisibility(View.GONE);
		addView(loadingBar, new LayoutParams(barSize, barSize, Gravity.CENTER));

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTimerClick(PositionTimerView.this.timer.getPositionId());
			}
		});
	}

	public SixtySecondSmallView getTimer() {
		return timer;
	}

	public void setLoading(boolean isLoading) {
		loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	public interface TimerClickListener {
		public void onTimerClick(String positionId);
	}
}
