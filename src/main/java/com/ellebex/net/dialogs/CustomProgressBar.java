/*
 * Draws a 270 degree arc in a centred square. While animating, it advances the start angle 12
 * degrees per frame and schedules the next frame from onDraw itself, so the loop lasts only as
 * long as the flag stays set.
 */
package com.ellebex.net.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc; it turns only between startLoadingAnimation and stopLoadingAnimation.
 */
public class CustomProgressBar extends View
{
	private static final int FRAME_DELAY_MILLIS = 30;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean isAnimating = false;
	private float startAngle = 0;

	public CustomProgressBar(Context context)
	{
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.parseColor("#3A8EDB"));
	}

	public void startLoadingAnimation()
	{
		isAnimating = true;
		invalidate();
	}

	public void stopLoadingAnimation()
	{
		// No invalidate here: the frame already posted still runs once, sees the flag clear and
		// schedules no more.
		isAnimating = false;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 8;
		paint.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, size - stroke, size - stroke);
		// Example: an 80x120 view gives size 80, stroke 10 and bounds 10..70 each way, then
		// shifted down by 20 to 10,30 to 70,90.
		bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		canvas.drawArc(bounds, startAngle, 270, false, paint);
		if (isAnimating)
		{
			startAngle = (startAngle + 12) % 360;
			postInvalidateDelayed(FRAME_DELAY_MILLIS);
		}
	}
}
