/*
 * Every change of text, view size, maximum size or minimum size leads to refitText. refitText
 * measures each line with a copy of the view's paint at falling sizes and applies the first size
 * that fits. fitPaint is a scratch paint, so trial sizes never change the paint the view draws
 * with.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, down to a minimum, until the longest line fits the width.
 * The size given by the layout or setTextSize is the maximum.
 */
public class AutofitTextView extends TextView {

	private float maxTextSize;
	private float minTextSize;
	private final TextPaint fitPaint = new TextPaint();

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		// The 8sp default is converted to pixels so it can be compared with getTextSize, which is
		// also in pixels.
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
	}

	/**
	 * @param minSize - the smallest size, in sp.
	 */
	public void setMinTextSize(float minSize) {
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minSize, getResources().getDisplayMetrics());
		refitText();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// getTextSize returns pixels, so the maximum is kept in pixels whatever unit was passed.
		maxTextSize = getTextSize();
		refitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refitText();
	}

	private void refitText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Nothing to fit before the first layout (this also covers calls from the constructor).
		if (width <= 0 || maxTextSize <= 0) {
			return;
		}
		// Copying the view's paint makes trial measurements use the same typeface and style as the
		// drawn text.
		fitPaint.set(getPaint());
		float size = maxTextSize;
		fitPaint.setTextSize(size);
		String[] lines = getText().toString().split("\n");
		// Shrinks 1px per step. For example, with a maximum of 40px and a width of 250, it steps
		// down until the widest line measures at most 250 or the size reaches the minimum.
		while (size > minTextSize && widestLine(lines) > width) {
			size -= 1;
			fitPaint.setTextSize(size);
		}
		// Calling super keeps maxTextSize unchanged. Math.max clamps the last step: with a maximum
		// of 15 and a minimum of 10.5, the loop stops at 10 and 10.5 is applied.
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
		}
	}

	private float widestLine(String[] lines) {
		float widest = 0;
		for (String line : lines) {
			widest = Math.max(widest, fitPaint.measureText(line));
		}
		return widest;
	}
}
