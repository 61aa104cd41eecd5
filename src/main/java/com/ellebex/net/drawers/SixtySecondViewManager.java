/*
 * Owns the small countdown views of open positions and the one enlarged copy of the picked
 * position. Each small timer is wrapped in a PositionTimerView and kept in timerViews, whose order
 * is the order in the holder and the order the swap methods step through. A self-rescheduling
 * runnable on the main looper redraws every timer and refreshes the big view by copying the picked
 * timer into it. Result and rate updates change the small timers and tell the status callback only
 * when the changed position is the one shown big. The big view must exist before picking, swapping
 * or notifying has any effect on it.
 */
package com.ellebex.net.drawers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.PositionStatus;

import java.util.ArrayList;

/**
 * Keeps the small timers of the open sixty-second positions in the small holder, and the big
 * timer of the picked position in the large holder (bigViewSize wide and high). While updating,
 * all timers are redrawn every UPDATE_INTERVAL ms.
 */
public class SixtySecondViewManager {

	/**
	 * Period of the redraw loop, in milliseconds.
	 */
	private static final int UPDATE_INTERVAL = 250;

	private Context context;
	private LinearLayout smallViewsHolder, largeViewHolder;
	private int bigViewSize;
	/**
	 * Written from the callers' threads but added to the holder on the UI thread, so the list is
	 * the source of truth for lookups.
	 */
	private ArrayList<PositionTimerView> timerViews = new ArrayList<PositionTimerView>();
	private SixtySecondSmallView bigView;
	private String pickedPositionId;
	/**
	 * Bound to the main looper, so everything posted here runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private CloseViewCallback closeViewCallback;
	private LargeSixtyViewStatusUpdateCallback statusUpdateCallback;

	/**
	 * Each run schedules the next one, so the loop goes on until stopUpdatingViews removes it.
	 */
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			for (PositionTimerView timerView : timerViews) {
				timerView.getTimer().updateView();
			}
			updateBigView();
			handler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	public SixtySecondViewManager(Context context, LinearLayout smallViewsHolder, LinearLayout largeViewHolder, int bigViewSize) {
		this.context = context;
		this.smallViewsHolder = smallViewsHolder;
		this.largeViewHolder = largeViewHolder;
		this.bigViewSize = bigViewSize;
	}

	public void setOnInnerCloseRequestListener(CloseViewCallback callback) {
		closeViewCallback = callback;
	}

	public void setOnLargeSixtyViewStatusUpdateCallback(LargeSixtyViewStatusUpdateCallback callback) {
		statusUpdateCallback = callback;
	}

	public void startUpdatingViews() {
		// Removing any pending run first keeps repeated starts from running two loops at once.
		handler.removeCallbacks(updateRunnable);
		handler.post(updateRunnable);
	}

	public void stopUpdatingViews() {
		handler.removeCallbacks(updateRunnable);
	}

	/** A timer view not placed in any holder, for lists that place it themselves. */
	public SixtySecondSmallView createRawSmallSixtySecView(SixtySecondSmallView.TimerFinishCallback callback) {
		SixtySecondSmallView timer = new SixtySecondSmallView(context);
		timer.setOnTimerFinishCallback(callback);
		return timer;
	}

	public boolean isPositionTimerExist(String positionId) {
		return findTimerView(positionId) != null;
	}

	public void createSixtySecondView(String positionId, SixtySecondSmallView.TimerFinishCallback finishCallback,
			PositionTimerView.TimerClickListener clickListener) {
		// The id must name an open position in DataManager, since its start and end dates set the
		// countdown.
		Position position = DataManager.getOpenPositionByID(positionId);
		SixtySecondSmallView timer = createRawSmallSixtySecView(finishCallback);
		timer.initiateView(position.dateMillis, position.endDateMillis, positionId);
		final PositionTimerView timerView = new PositionTimerView(context, timer, clickListener);
		// Added to the list at once, so results and picks for this id work even before the holder
		// gets the view.
		timerViews.add(timerView);
		// Callers may be on a network thread, so the holder is changed on the UI thread; a timer
		// cleared in the meantime is not added.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (timerViews.contains(timerView)) {
					smallViewsHolder.addView(timerView);
				}
			}
		});
	}

	public void clearAll() {
		// Because the list is emptied first, a holder add that is still pending finds the timer
		// gone and skips it.
		timerViews.clear();
		smallViewsHolder.removeAllViews();
	}

	public void removeTimerByPositionID(String positionId) {
		removeSmallSixtySecTimerFromView(positionId);
	}

	/** Removing the timer shown in the big view asks the owner to close the big view. */
	public void removeSmallSixtySecTimerFromView(String positionId) {
		PositionTimerView timerView = findTimerView(positionId);
		if (timerView != null) {
			timerViews.remove(timerView);
			smallViewsHolder.removeView(timerView);
			// A close request only goes out when the big view exists and the removed timer is the
			// picked one.
			if (bigView != null && positionId.equals(pickedPositionId) && closeViewCallback != null) {
				closeViewCallback.onCloseRequest();
			}
		}
	}

	public void showLoadingProgressBar(String positionId) {
		PositionTimerView timerView = findTimerView(positionId);
		if (timerView != null) {
			timerView.setLoading(true);
		}
	}

	public void hideLoadingProgressBar(String positionId) {
		PositionTimerView timerView = findTimerView(positionId);
		if (timerView != null) {
			timerView.setLoading(false);
		}
	}

	public void setUserWonView(String positionId) {
		setResultView(positionId, PositionStatus.STATUS_WIN);
	}

	public void setUserLostView(String positionId) {
		setResultView(positionId, PositionStatus.STATUS_LOSE);
	}

	public void setUserTieView(String positionId) {
		setResultView(positionId, PositionStatus.STATUS_TIE);
	}

	private void setResultView(String positionId, PositionStatus status) {
		PositionTimerView timerView = findTimerView(positionId);
		if (timerView == null) {
			return;
		}
		SixtySecondSmallView timer = timerView.getTimer();
		if (status == PositionStatus.STATUS_WIN) {
			timer.setWon();
		} else if (status == PositionStatus.STATUS_LOSE) {
			timer.setLost();
		} else {
			timer.setTie();
		}
		// Redrawn now, so the result shows without waiting for the next tick.
		timer.updateView();
		// The expanded fields read the status from the stored open position.
		Position position = DataManager.getOpenPositionByID(positionId);
		if (position != null) {
			position.currentPositionStatus = status;
		}
		notifyIfPicked(positionId);
	}

	/**
	 * Colours each counting timer by whether its position wins at the given rate.
	 */
	public void updateAllTimersAccordingToNewRateLevel(String rate) {
		for (PositionTimerView timerView : timerViews) {
			SixtySecondSmallView timer = timerView.getTimer();
			Position position = DataManager.getOpenPositionByID(timer.getPositionId());
			// Timers with a result, or whose time is up, keep their last colour.
			if (position == null || !timer.isCountingDown()) {
				continue;
			}
			// Read before the new status is computed, so the callback fires only when the status
			// differs.
			PositionStatus oldStatus = position.currentPositionStatus;
			PositionStatus status = position.getCurrentWinLossStatus(rate);
			if (status == PositionStatus.STATUS_WIN) {
				timer.setProgressColorType(1);
			} else if (status == PositionStatus.STATUS_LOSE) {
				timer.setProgressColorType(2);
			} else {
				// 3 is neither 1 nor 2, so it gives the grey ring.
				timer.setProgressColorType(3);
			}
			if (status != oldStatus) {
				notifyIfPicked(timer.getPositionId());
			}
		}
	}

	public void setTimersColorToNeutral() {
		for (PositionTimerView timerView : timerViews) {
			timerView.getTimer().setProgressColorType(3);
		}
	}

	/** The big view closes the expanded view when clicked. */
	public void createBigSixtySecondView(String positionId) {
		// The big view starts empty and gets its content from updateBigView on the next tick or
		// the next pick.
		pickedPositionId = positionId;
		bigView = new SixtySecondSmallView(context);
		bigView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeViewCallback != null) {
					closeViewCallback.onCloseRequest();
				}
			}
		});
		largeViewHolder.addView(bigView, new LinearLayout.LayoutParams(bigViewSize, bigViewSize));
	}

	public void removeBigSixtySecondView() {
		if (bigView != null) {
			largeViewHolder.removeView(bigView);
			bigView = null;
		}
		// Cleared even when there was no big view, so later swaps start from no pick.
		pickedPositionId = null;
	}

	/** Marks the timer of the given position and shows it in the big view. */
	public void updatePickedTimerView(String positionId) {
		pickedPositionId = positionId;
		for (PositionTimerView timerView : timerViews) {
			// Only the timer whose id matches is marked, and every other timer loses its mark.
			timerView.getTimer().setPicked(positionId.equals(timerView.getTimer().getPositionId()));
			timerView.getTimer().updateView();
		}
		updateBigView();
	}

	public void removeAllWhitePointersFromTimers() {
		for (PositionTimerView timerView : timerViews) {
			timerView.getTimer().setPicked(false);
			timerView.getTimer().updateView();
		}
	}

	public String swapToPreviousTimerView() {
		return swapTimerView(-1);
	}

	public String swapToNextTimerView() {
		return swapTimerView(1);
	}

	/** Picks the timer step places from the picked one, if there is one; returns the picked id. */
	private String swapTimerView(int step) {
		// indexOf gives -1 when the picked id has no timer. Then step 1 picks index 0 and step -1
		// gives -2, which changes nothing. Example: with 3 timers and index 2, step 1 gives 3,
		// which is out of range, so the pick stays.
		int index = timerViews.indexOf(findTimerView(pickedPositionId)) + step;
		if (index >= 0 && index < timerViews.size()) {
			updatePickedTimerView(timerViews.get(index).getTimer().getPositionId());
		}
		return pickedPositionId;
	}

	private void updateBigView() {
		PositionTimerView picked = findTimerView(pickedPositionId);
		// No copy is made while the big view is closed or the picked timer has been removed.
		if (bigView != null && picked != null) {
			bigView.copyFrom(picked.getTimer());
			bigView.updateView();
		}
	}

	private void notifyIfPicked(String positionId) {
		if (bigView != null && positionId.equals(pickedPositionId) && statusUpdateCallback != null) {
			statusUpdateCallback.onStatusChanged(positionId);
		}
	}

	private PositionTimerView findTimerView(String positionId) {
		for (PositionTimerView timerView : timerViews) {
			// A null id never matches, so a lookup with no pick returns null.
			if (timerView.getTimer().getPositionId().equals(positionId)) {
				return timerView;
			}
		}
		return null;
	}

	public interface CloseViewCallback {
		public void onCloseRequest();
	}

	public interface LargeSixtyViewStatusUpdateCallback {
		public void onStatusChanged(String positionId);
	}
}
