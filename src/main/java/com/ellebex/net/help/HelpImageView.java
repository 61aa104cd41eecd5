/*
 * Draws a dimmed full-screen overlay with one transparent cutout per tutorial step, plus a
 * pointing-hand bitmap and an arrow bitmap placed relative to that cutout. The owner passes in the
 * cutout rectangles, already in this view's coordinates, and a callback. Each step is drawn from
 * screenNum inside onDraw. The first draw of a step also reports the step's caption text and pixel
 * margins through SetTextViewCallBack. showNextScreen advances the step and requests a redraw, and
 * step 7 draws nothing and sends a null text to signal the end.
 */
package com.ellebex.net.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellebex.net.R;
import com.ellebex.net.lang.LanguageManager;

public class HelpImageView extends ImageView {
	
	/**
	 * Three paints: bgPaint dims the whole canvas, erasePaint punches transparent holes in it, and
	 * bitmapDrawPaint draws the hand and arrow with antialiasing.
	 */
	private Paint erasePaint, bitmapDrawPaint, bgPaint;
	
	private Rect bottomButtonsContainerRect, bottomPutButtonRect, leftContainerRect, leftPlusButtonRect;
	private Rect rightContainerRect, rightOpenButtonRect, centralAssetInfoBannerRect, userInfoSliderHandleRect, topBarButtonRect;
	
	/**
	 * hand is decoded once in the constructor. helpArrow is decoded only on steps 1, 3, 5 and 6,
	 * so steps 2 and 4 draw the arrow left over from the step before them.
	 */
	private Bitmap hand, helpArrow;
	
	private SetTextViewCallBack setTextViewCallBack;
	
	/**
	 * Current tutorial step, starting at 1. Only values 1 to 7 match a case in drawHelpScreen, and
	 * any higher value draws only the dimmed background.
	 */
	private int screenNum = 1;
	/**
	 * True until the current step has been drawn once. It gates arrow decoding and the callback so
	 * that later redraws of the same step reuse both.
	 */
	private boolean isUpdate = true;
	
	private Context context;
	

	public HelpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public HelpImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	/**
	 * The rects are stored by reference, not copied, so the positions drawn are whatever the
	 * caller left in them, including any shifts the caller made before this call.
	 */
	public HelpImageView(Context context, SetTextViewCallBack setTextViewCallBack, Rect bottomButtonsContainerRect, Rect bottomPutButtonRect, Rect leftContainerRect, 
			Rect leftPlusButtonRect, Rect rightContainerRect, Rect rightOpenButtonRect, Rect centralAssetInfoBannerRect, Rect userInfoSliderHandleRect, 
			Rect topBarButtonRect) {
		super(context);
		
		this.context = context;
		this.setTextViewCallBack = setTextViewCallBack;
		
		this.bottomButtonsContainerRect = bottomButtonsContainerRect;
		this.bottomPutButtonRect = bottomPutButtonRect;
		this.leftContainerRect = leftContainerRect;
		this.leftPlusButtonRect = leftPlusButtonRect;
		this.rightContainerRect = rightContainerRect;
		this.rightOpenButtonRect = rightOpenButtonRect;
		this.centralAssetInfoBannerRect = centralAssetInfoBannerRect;
		this.userInfoSliderHandleRect = userInfoSliderHandleRect;
		this.topBarButtonRect = topBarButtonRect;
		
		bgPaint = new Paint();
		bgPaint.setColor(Color.BLACK);
		bgPaint.setAntiAlias(true);
		bgPaint.setDither(true);
		// Alpha 190 of 255 leaves the black layer about 75% opaque, so the screen below stays
		// faintly visible.
		bgPaint.setAlpha(190);
		
		erasePaint = new Paint();
		erasePaint.setColor(0);
		erasePaint.setAntiAlias(true);
		erasePaint.setDither(true);
		// CLEAR ignores the colour and zeroes every pixel under the shape, which is what turns a
		// drawRect into a see-through hole.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); //transparent

		bitmapDrawPaint = new Paint();
		bitmapDrawPaint.setAntiAlias(true);
		bitmapDrawPaint.setDither(true);
		
		hand = BitmapFactory.decodeResource(getResources(), R.drawable.helping_hand);
	}
	
	
	
	/**
	 * Clears the canvas to fully transparent, covers it with the dim layer, then draws the current
	 * step on top. The step must come last so its erase rectangle cuts through the dim layer.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawPaint(bgPaint);
		
		drawHelpScreen(canvas);
	}
	
	
	/**
	 * Each step erases its target rect, draws the hand and arrow next to it, and on its first draw
	 * reports the caption. The hand's x offset of 33.5% of its width and y offset of 1.6% of its
	 * height line up the bitmap's fingertip with the computed point.
	 */
	private void drawHelpScreen(Canvas canvas) {
		switch(screenNum) {
		case 1:
			if(isUpdate) helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow1);
			canvas.drawRect(leftContainerRect, erasePaint);
			canvas.save();
			// The rotation pivot is the same point as the hand's draw origin, so the hand tilts
			// about its own top-left corner. Example: hand width 200 gives an offset of 67, and
			// with leftContainerRect.right 300 and a 40-px plus button the x is 300 - 67 - 20 =
			// 213.
			canvas.rotate(-45F, (float)(leftContainerRect.right - ((hand.getWidth()*33.5)/100))-(leftPlusButtonRect.right - leftPlusButtonRect.left)/2, 
					(float)(leftContainerRect.top + (leftContainerRect.bottom - leftContainerRect.top)/2+Math.sin(Math.toRadians(45))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100));
			canvas.drawBitmap(hand, (float)(leftContainerRect.right - ((hand.getWidth()*33.5)/100))-(leftPlusButtonRect.right - leftPlusButtonRect.left)/2, 
					(float)(leftContainerRect.top + (leftContainerRect.bottom - leftContainerRect.top)/2+Math.sin(Math.toRadians(45))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100), null);
			// restore undoes the rotation so the arrow below is drawn upright.
			canvas.restore();
			// The arrow's right edge sits at the plus button's horizontal centre, 10 px below the
			// container.
			canvas.drawBitmap(helpArrow, (leftContainerRect.right - (leftPlusButtonRect.right-leftPlusButtonRect.left)/2) - helpArrow.getWidth(), 
					leftContainerRect.bottom + 10, null);
			if(isUpdate) {
				// The caption's top margin is just below the arrow, using the arrow bitmap decoded
				// above on this first pass.
				if(setTextViewCallBack != null) setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpClickToIncrease"), 0, leftContainerRect.bottom + 10 + helpArrow.getHeight(), 0, 0, screenNum);
				isUpdate = false;
			}
			break;
		case 2:
			canvas.drawRect(rightContainerRect, erasePaint);
			canvas.save();
			canvas.rotate(-10F, (float)(rightContainerRect.right - ((hand.getWidth()*33.5)/100))-(rightOpenButtonRect.right - rightOpenButtonRect.left)/2, 
					(float)(rightContainerRect.top + (rightContainerRect.bottom - rightContainerRect.top)/2+Math.sin(Math.toRadians(10))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100));
			canvas.drawBitmap(hand, (float)(rightContainerRect.right - ((hand.getWidth()*33.5)/100))-(rightOpenButtonRect.right - rightOpenButtonRect.left)/2, 
					(float)(rightContainerRect.top + (rightContainerRect.bottom - rightContainerRect.top)/2+Math.sin(Math.toRadians(10))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100), bitmapDrawPaint);
			canvas.restore();
			// Unlike step 1, this subtracts the full button width rather than half of it.
			canvas.drawBitmap(helpArrow, (rightContainerRect.right - (rightOpenButtonRect.right-rightOpenButtonRect.left)) - helpArrow.getWidth(), 
					rightContainerRect.bottom + 10, bitmapDrawPaint);
			if(isUpdate) {
				if(setTextViewCallBack != null) setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpChooseExpiry"), 0, rightContainerRect.bottom + 10 + helpArrow.getHeight(), 0, 0, screenNum);
				isUpdate = false;
			}
			break;
		case 3:
			if(isUpdate) helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow2);
			canvas.drawRect(bottomButtonsContainerRect, erasePaint);
			// The x uses only the put button's half-width, with no left offset, so it is measured
			// from the view's left edge.
			canvas.drawBitmap(hand, (float)((bottomPutButtonRect.right - bottomPutButtonRect.left)/2 - (hand.getWidth()*33.5)/100), 
					(float)(bottomButtonsContainerRect.top + (bottomButtonsContainerRect.bottom - bottomButtonsContainerRect.top)/2-(hand.getHeight()*1.6)/100), bitmapDrawPaint);
			canvas.drawBitmap(helpArrow, (bottomPutButtonRect.right - bottomPutButtonRect.left)/2, 
					bottomButtonsContainerRect.top-helpArrow.getHeight()-10, bitmapDrawPaint);
			if(isUpdate) {
				// Text is bottom-anchored here by the dialog. Its bottom margin clears the button
				// container, the arrow and 15 px, and its left margin is 20 px.
				if(setTextViewCallBack != null) setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpClickPutOrCall"), 20, 0, 0, 
						(bottomButtonsContainerRect.bottom - bottomButtonsContainerRect.top)+helpArrow.getHeight()+15, screenNum);
				isUpdate = false;
			}
			break;
		case 4:
			canvas.drawRect(centralAssetInfoBannerRect, erasePaint);
			// Here the hand's x offset is halved to 16.75% of its width, and the hand sits
			// slightly below the banner's vertical centre rather than above it.
			canvas.drawBitmap(hand, (float)((centralAssetInfoBannerRect.right - centralAssetInfoBannerRect.left)/2 - (hand.getWidth()*33.5)/100/2), 
					(float)(centralAssetInfoBannerRect.top + (centralAssetInfoBannerRect.bottom - centralAssetInfoBannerRect.top)/2+(hand.getHeight()*1.6)/100), bitmapDrawPaint);
			canvas.drawBitmap(helpArrow, (centralAssetInfoBannerRect.right - centralAssetInfoBannerRect.left)/2, 
					(centralAssetInfoBannerRect.top + (centralAssetInfoBannerRect.bottom - centralAssetInfoBannerRect.top)/2)-helpArrow.getHeight()+10, bitmapDrawPaint);
			if(isUpdate) {
				if(setTextViewCallBack != null) setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpSwipeBanner"), 15, 
						(centralAssetInfoBannerRect.top)-helpArrow.getHeight()-15, 0, 0, screenNum);
				isUpdate = false;
			}
			break;
		case 5:
			if(isUpdate) helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow3);
			canvas.save();
			// The slider rect is never erased, so the hand and arrow point at it through the dim
			// layer.
			canvas.rotate(-20F, (float)((userInfoSliderHandleRect.right - userInfoSliderHandleRect.left)/2 - (hand.getWidth()*33.5)/100), 
					(float)(userInfoSliderHandleRect.top+Math.sin(Math.toRadians(20))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100));
			canvas.drawBitmap(hand, (float)((userInfoSliderHandleRect.right - userInfoSliderHandleRect.left)/2 - (hand.getWidth()*33.5)/100), 
					(float)(userInfoSliderHandleRect.top+Math.sin(Math.toRadians(20))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100), bitmapDrawPaint);
			canvas.restore();
			canvas.drawBitmap(helpArrow, userInfoSliderHandleRect.right+10, 
					userInfoSliderHandleRect.top-5, bitmapDrawPaint);
			if(isUpdate) {
				// Bottom margin is the distance from the slider's top to the canvas bottom. With
				// the dialog's bottom-aligned layout for this step, the caption ends at the
				// slider's top edge when the text layout matches the canvas height.
				if(setTextViewCallBack != null) setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpCustomerInfo"), 0, 0, 0, 
						(canvas.getHeight()-userInfoSliderHandleRect.top), screenNum);
				isUpdate = false;
			}
			break;
		case 6:
			if(isUpdate) helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow4);
			canvas.drawRect(topBarButtonRect,erasePaint);
			canvas.save();
			canvas.rotate(-10F, (float)(topBarButtonRect.left + (topBarButtonRect.right - topBarButtonRect.left)/2-(hand.getWidth()*33.5)/100), 
					(float)(topBarButtonRect.bottom+Math.sin(Math.toRadians(10))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100));
			canvas.drawBitmap(hand, (float)(topBarButtonRect.left + (topBarButtonRect.right - topBarButtonRect.left)/2-(hand.getWidth()*33.5)/100), 
					(float)(topBarButtonRect.bottom+Math.sin(Math.toRadians(10))*(hand.getWidth()*33.5)/100-(hand.getHeight()*1.6)/100), bitmapDrawPaint);
			canvas.restore();
			// The arrow is placed 10 px left of the top-bar button, with its top at the button's
			// vertical centre.
			canvas.drawBitmap(helpArrow,  (topBarButtonRect.left)-helpArrow.getWidth()-10, 
					(topBarButtonRect.top+((topBarButtonRect.bottom - topBarButtonRect.top)/2)), bitmapDrawPaint);
			if(isUpdate) {
				if(setTextViewCallBack != null) setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpClickOpenPositions"), 0, 
						(topBarButtonRect.top+((topBarButtonRect.bottom - topBarButtonRect.top)/2)+helpArrow.getHeight()+5), 0, 0, screenNum);
				isUpdate = false;
			}
			break;
		case 7:
			if(isUpdate) {
				if(setTextViewCallBack != null) setTextViewCallBack.onTextViewSet(null, 0, 0, 0, 0, screenNum); //lets the callback finish the tutorial
				isUpdate = false;
			}
			break;
		}
	}
	
	/**
	 * invalidate triggers onDraw, and setting isUpdate first ensures that draw decodes the step's
	 * arrow and sends its caption. Calls past step 7 keep counting but match no case.
	 */
	public void showNextScreen() {
		screenNum++;
		isUpdate = true;
		invalidate();
	}
	
	
	/**
	 * Margins are in pixels. A null text together with screenNum 7 marks the end of the tutorial.
	 */
	public interface SetTextViewCallBack {
		public void onTextViewSet(String text, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int screenNum);
	}
}
