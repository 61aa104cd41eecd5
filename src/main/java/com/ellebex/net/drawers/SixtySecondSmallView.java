/*
 * Draws a round countdown for one timed position and reports once when its time runs out. The
 * owner calls initiateView with the start, end and id, then calls updateView over and over. onDraw
 * reads the clock from AppConfigAndVars.getRealGMTtime and draws a centre disc, a shrinking arc,
 * an optional white ring and the text. Once setWon, setLost or setTie stores a result, the arc and
 * the seconds give way to the result text. The finish callback is posted to the UI queue at most
 * once until resetTimer clears the report flag.
 */
package com.ellebex.net.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.PositionStatus;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.UtilityFunctions;

/**
 * Round countdown of one sixty-second position: a ring that empties from the position's start to
 * its end with the seconds left in the middle, then the result once it is known. The ring colour
 * tells whether the position is winning (green), losing (red) or neither (grey). A picked timer
 * gets a white outer ring. When the time is up the finish callback is told once.
 */
public class SixtySecondSmallView extends View {

	/**
	 * Both are in the same clock as getRealGMTtime, and the span endMillis - startMillis is what a
	 * full ring stands for.
	 */
	private long startMillis, endMillis;
	private String positionId;
	/** Null while the position has no result. */
	private PositionStatus result;
	/**
	 * Localized text that is drawn instead of the seconds once result is set.
	 */
	private String resultText;
	private int rateColor = AppConfigAndVars.GREY_COLOR;
	private boolean isPicked = false;
	/**
	 * Set before the finish callback is posted, and cleared only by resetTimer, so the report is
	 * not repeated.
	 */
	private boolean isFinishReported = false;
	private TimerFinishCallback timerFinishCallback;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private final int defaultSize;

	public SixtySecondSmallView(Context context) {
		super(context);
		// This 48dp size is only used when the parent lets onMeasure pick the size.
		defaultSize = UtilityFunctions.pxFromDp(context, 48);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Leaves the result and the finish flag as they are, so a reused view also needs resetTimer.
	 */
	public void initiateView(long startMillis, long endMillis, String positionId) {
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.positionId = positionId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setOnTimerFinishCallback(TimerFinishCallback callback) {
		timerFinishCallback = callback;
	}

	/**
	 * Clears the result, the colour and the finish report, so the view counts down again.
	 */
	public void resetTimer() {
		result = null;
		rateColor = AppConfigAndVars.GREY_COLOR;
		isFinishReported = false;
	}

	public void setWon() {
		setResult(PositionStatus.STATUS_WIN, "won");
	}

	public void setLost() {
		setResult(PositionStatus.STATUS_LOSE, "lost");
	}

	public void setTie() {
		setResult(PositionStatus.STATUS_TIE, "tie");
	}

	private void setResult(PositionStatus result, String key) {
		this.result = result;
		resultText = LanguageManager.getLanguageStringValue(key);
	}

	/** True while time is left and no result is set. */
	public boolean isCountingDown() {
		// For example, with endMillis 10000 and a clock of 9000 and no result this is true; once
		// the clock reaches 10000, or any result is set, it is false.
		return result == null && endMillis > AppConfigAndVars.getRealGMTtime();
	}

	/**
	 * Ring colour: 1 winning (green), 2 losing (red), anything else neutral (grey).
	 */
	public void setProgressColorType(int type) {
		// Example: 1 gives green, 2 gives red, and 3, 0 or any other value gives grey.
		rateColor = type == 1 ? AppConfigAndVars.GREEN_COLOR : (type == 2 ? AppConfigAndVars.RED_COLOR : AppConfigAndVars.GREY_COLOR);
	}

	public void setPicked(boolean isPicked) {
		this.isPicked = isPicked;
	}

	/** Shows the same position, times, colour and result as the given view. */
	public void copyFrom(SixtySecondSmallView other) {
		// isPicked, the finish callback and the finish flag are not copied, so the copy keeps its
		// own.
		initiateView(other.startMillis, other.endMillis, other.positionId);
		result = other.result;
		resultText = other.resultText;
		rateColor = other.rateColor;
	}

	/** Redraws, and tells the finish callback once the time is up (also when the view is not drawn). */
	public void updateView() {
		reportFinishIfDue(AppConfigAndVars.getRealGMTtime());
		invalidate();
	}

	private void reportFinishIfDue(long now) {
		// All four must hold: the time is up, no result is set, no report has been made and a
		// callback exists.
		if (endMillis <= now && result == null && !isFinishReported && timerFinishCallback != null) {
			isFinishReported = true;
			// The report is posted rather than called directly, so the callback never runs inside
			// onDraw or in the middle of the caller's update loop.
			post(new Runnable() {
				@Override
				public void run() {
					timerFinishCallback.onTimerFinish(positionId);
				}
			});
		}
	}

	/** Same as updateView, for callers off the UI thread. */
	public void postUpdateView() {
		// Only asks for a redraw, so the finish check runs when onDraw runs.
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize uses the exact size when the parent fixes one, caps 48dp at the limit when
		// there is one, and uses 48dp otherwise.
		setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 100x80 view gives size 80, a stroke of 8 and a radius of 32, so the arc
		// reaches out to 36 and stays inside the 40 half-height.
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = size / 2f - stroke;
		long now = AppConfigAndVars.getRealGMTtime();
		// Clamped at 0 so that neither the arc nor the seconds go negative after the end.
		long left = Math.max(0, endMillis - now);
		reportFinishIfDue(now);

		paint.setStyle(Paint.Style.FILL);
		if (result == null) {
			paint.setColor(Color.DKGRAY);
		} else if (result == PositionStatus.STATUS_WIN) {
			paint.setColor(AppConfigAndVars.GREEN_COLOR);
		} else if (result == PositionStatus.STATUS_LOSE) {
			paint.setColor(AppConfigAndVars.RED_COLOR);
		} else {
			paint.setColor(AppConfigAndVars.GREY_COLOR);
		}
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setStyle(Paint.Style.STROKE);
		// The span check keeps the sweep from dividing by zero or by a negative span.
		if (result == null && endMillis > startMillis) {
			paint.setStrokeWidth(stroke);
			paint.setColor(rateColor);
			arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// Starts at 12 o'clock (-90 degrees). Example: with a span of 60000 and 15000 left,
			// the sweep is 360 * 15000 / 60000 = 90 degrees.
			canvas.drawArc(arcRect, -90, 360f * left / (endMillis - startMillis), false, paint);
		}
		if (isPicked) {
			paint.setStrokeWidth(stroke / 3);
			paint.setColor(Color.WHITE);
			// The centre radius is size/2 - stroke/6 and the width is stroke/3, so this ring runs
			// from size/2 - stroke/3 out to the view edge, clear of the arc.
			canvas.drawCircle(cx, cy, size / 2f - stroke / 6, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size / 4f);
		// Rounds up to whole seconds: 1 ms left shows 1, 59001 ms shows 60 and 0 shows 0.
		String text = result == null ? String.valueOf((left + 999) / 1000) : resultText;
		// ascent is negative and descent positive, so this moves the baseline to centre the text
		// height on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}

	public interface TimerFinishCallback {
		public void onTimerFinish(String positionId);
	}
}
