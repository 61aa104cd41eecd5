/*
 * Draws a rounded value label on a transparent view, placed vertically where a value falls within
 * a min–max range. updateLabel formats the value and maps it to a height between the top and
 * bottom offsets. It then recomputes the label rectangle and text position from the view size
 * recorded in onSizeChanged, and invalidates. onDraw paints a fill, a colored overlay, a border
 * and the centered text, shifted left by the right padding. removeLabel hides the label until the
 * next updateLabel, and setDrawerTailDigitFormater sets how many decimals the text shows.
 */
package com.ellebex.net.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.text.DecimalFormat;

public class LabelRateDrawer extends ImageView {

	public DecimalFormat smallLableViewFormater;
	private Paint fadePaint;
	private Paint labelBorderPaint;
	private Paint labelPaint;
	private Paint textPaint;

	private static final int ROUND_PIXEL_VAL = 7;
	/**
	 * Corner radius in pixels used for both axes of the rounded rectangle.
	 */
	private int roundPixAngle = ROUND_PIXEL_VAL;

	private Paint.FontMetrics fm;
		
	private float movingHeight;

	float rectXstart;
	float rectXend;
	float rectYstart;
	float rectYend;
	float textXmidPoint;
	float textYmidPoint;

	private String drawnText = "323.345";
	
	
	private float topOffset;
	private float bottomOffset;
	
	
	private int surfaceWidth;
	private int surfaceHeight;

	/**
	 * These paddings are static, so each call of the offset constructor overwrites them for every
	 * instance with its density-based value.
	 */
	private static int TEXT_HORIZONTAL_PADDING = 18;
	private static int TEXT_VERTICAL_PADDING = 15;

	private RectF labelRect;
	int screen_right_padding;
	
	private Context context;
	private boolean isDraw=true;

	public LabelRateDrawer(Context context,float top_offset,float bottom_offset,int rightPadding) {
		super(context);
		
		this.context = context;
		
		TEXT_HORIZONTAL_PADDING = UtilityFunctions.pxFromDp(context, 8);
		TEXT_VERTICAL_PADDING = UtilityFunctions.pxFromDp(context, 8);

		// rightPadding is given in dp and converted; it shifts both the rectangle and the text
		// left in onDraw.
		screen_right_padding = UtilityFunctions.pxFromDp(context, rightPadding);
		
		// Each offset gets an extra dp margin so the label stays clear of the view's top and
		// bottom edges.
		topOffset = top_offset+UtilityFunctions.pxFromDp(context, 10);
		bottomOffset = bottom_offset +UtilityFunctions.pxFromDp(context, 16);
		
		// Each drawer has its own formatter, so setDrawerTailDigitFormater changes only its text.
		smallLableViewFormater = new DecimalFormat("", FormaterManager.decimalSymbols);
		initDrawVariables();

		setBackgroundColor(Color.TRANSPARENT);
	}


	/**
	 * The XML constructors leave the offsets and right padding at 0 and keep whatever static
	 * paddings were last set.
	 */
	public LabelRateDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelRateDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		smallLableViewFormater = new DecimalFormat("", FormaterManager.decimalSymbols);
		initDrawVariables();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clears the whole canvas before drawing, so a removed or moved label leaves nothing
		// behind.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			canvas.drawColor(Color.TRANSPARENT);
		} else {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		
		if(isDraw){
			labelRect.set(rectXstart - screen_right_padding, rectYstart, rectXend - screen_right_padding, rectYend);
			canvas.drawRoundRect(labelRect, roundPixAngle, roundPixAngle, labelPaint);
			// The overlay is drawn over the white fill; at full alpha it hides it, and its color
			// comes from updateLabel.
			canvas.drawRoundRect(labelRect, roundPixAngle, roundPixAngle, fadePaint);
			canvas.drawRoundRect(labelRect, roundPixAngle, roundPixAngle, labelBorderPaint);
			// The x coordinate is the rectangle's center because textPaint is center-aligned.
			canvas.drawText(drawnText, textXmidPoint - screen_right_padding, textYmidPoint, textPaint);
		}
		super.onDraw(canvas);
	}



	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stored for recalculateLabelSize; until the first layout both are 0.
		surfaceWidth = w;
		surfaceHeight = h;
	}

	private void initDrawVariables() {
		
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setDither(true);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setStyle(Paint.Style.FILL);
		
		labelBorderPaint = new Paint();
		labelBorderPaint.setColor(Color.parseColor("#4d4d4d"));
		labelBorderPaint.setAntiAlias(true);
		labelBorderPaint.setDither(true);
		labelBorderPaint.setStyle(Paint.Style.STROKE);
		labelBorderPaint.setStrokeJoin(Paint.Join.ROUND);
		labelBorderPaint.setStrokeWidth(1.4f);
		
		fadePaint = new Paint();
		fadePaint.setColor(AppConfigAndVars.GREEN_COLOR);
		fadePaint.setAntiAlias(true);
		fadePaint.setStyle(Paint.Style.FILL);
		fadePaint.setAlpha(255);

		textPaint = new Paint();
		// //////// refresh rate text ///////////
		textPaint.setColor( Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setSubpixelText(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(UtilityFunctions.pxFromDp(context,2));
		// The metrics are read after the size and typeface are set, so textHeight matches the
		// drawn text.
		fm = new Paint.FontMetrics();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(UtilityFunctions.pxFromDp(context, 10));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.getFontMetrics(fm);
		// //////// refresh rate text ///////////

		labelRect = new RectF();
		labelRect.set(new Rect());
	}

	// compute the label rectangle and text position around the current moving height
	private synchronized void recalculateLabelSize() {
		
		float textwidth = textPaint.measureText(drawnText);
		float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);

		rectXstart = surfaceWidth - textwidth - TEXT_HORIZONTAL_PADDING;
		// The label is centered on movingHeight, with a total height equal to the text height plus
		// the vertical padding; e.g. movingHeight 250, padding 20, text 30 spans 225 to 275.
		rectYstart = movingHeight - (TEXT_VERTICAL_PADDING + textHeight) / 2.0f;
		rectXend = surfaceWidth;
		rectYend = movingHeight + (TEXT_VERTICAL_PADDING + textHeight) / 2.0f;

		textXmidPoint = rectXstart + (rectXend - rectXstart) / 2.0f;
		// Adding half the text height moves the baseline below the center, so the glyphs appear
		// vertically centered; in the example above the baseline is at 265.
		textYmidPoint = rectYstart + (rectYend - rectYstart) / 2.0f + (textHeight / 2.0f);
	
	}


	public synchronized void updateLabel(float currentValue, float rangeMin, float rangeMax, int color) {
		isDraw=true;
		fadePaint.setColor(color);
		drawnText = smallLableViewFormater.format(currentValue);
        // Maps the value linearly between the offsets, e.g. height 500, offsets 50 and 50:
        // rangeMin gives 450, rangeMax gives 50, the midpoint gives 250. rangeMax must differ from
        // rangeMin for the division to give a finite height.
        movingHeight = surfaceHeight  - bottomOffset- (((currentValue - rangeMin) / (rangeMax - rangeMin)) * (surfaceHeight  - (topOffset+bottomOffset)));

		recalculateLabelSize();
		invalidate();
	}
	
	/**
	 * Fixes the decimals shown, e.g. 3 formats 1.5 as 1.500 and 0.25 as 0.250, with the separator
	 * from FormaterManager.decimalSymbols.
	 */
	public synchronized void setDrawerTailDigitFormater(int taildigitNum){
		smallLableViewFormater.setMaximumFractionDigits(taildigitNum);
		smallLableViewFormater.setMinimumFractionDigits(taildigitNum);
		smallLableViewFormater.setMinimumIntegerDigits(1);
	}

	/**
	 * Only clears the draw flag; the next updateLabel sets it again and shows the label.
	 */
	public synchronized void removeLabel(){
		isDraw=false;
		invalidate();
	}

	

}
