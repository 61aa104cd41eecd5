/*
 * Wraps an androidplot XYPlot as a live time-series chart of one asset, drawing a filled price
 * curve plus a dashed horizontal line at the latest value. The constructor styles the plot for a
 * small or large layout, setGraphData loads an AssetGraphData and fixes both axes to its bounds,
 * and addNewPointToGraph streams later points in by either sliding the time window or replacing
 * the last point. Touch input pans the window with one finger or pinch-zooms it. Every change
 * works through the shared curr* bounds and changeLinePoints, then re-applies boundaries and
 * series models and redraws, so setGraphData must run before points are added.
 */
package com.ellebex.net.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;

public class DynamicGraph implements View.OnTouchListener,ScaleGestureDetector.OnScaleGestureListener{
	/**
	 * Divides the history span into update steps; for example, a 3,600,000 ms history gives a
	 * 60,000 ms slide threshold.
	 */
	private static final int UPDATE_STEP_DIVIDER = 60;
	private XYPlot myXYPlot;
	private Context context;
	/**
	 * Fixed as plot boundaries after each change; panning and zooming move only these, never the
	 * data itself.
	 */
	private long currDomainMinValue; // min and max values of the currently visible domain
	private long currDomainMaxValue;
	private float currRangeMinValue;
	private float currRangeMaxValue;
	private long absoluteDomainMinValue;
	private long absoluteDomainMaxValue;
	private AssetGraphData graphData; // an object to hold info about the graph
	private ScaleGestureDetector gestureDetector;
	private SimpleXYSeries assetRatingSeries = null;
	private SimpleXYSeries changeLineSeries = null;
	/**
	 * Net zoom counter, raised by 2,000 per applied zoom-in and lowered per zoom-out, so zoom-outs
	 * stop once they have undone every zoom-in.
	 */
	private int zoomFactor = 0;
	public static final int LEFT_SIDE_ZOOM = 0;
	public static final int BOTH_SIDE_ZOOM = 1;
	private int zoomType = LEFT_SIDE_ZOOM;
	private LineAndPointFormatter curveLineFormat;
	private LineAndPointFormatter changeLineFormat;
	/**
	 * Interleaved x,y pairs [minX, y, maxX, y] describing the dashed line across the visible
	 * window at the latest value.
	 */
	private ArrayList<Number> changeLinePoints = new ArrayList<Number>();
	/**
	 * Domain units (the x values are passed to Date as milliseconds), so each zoom step moves an
	 * edge by 50 seconds.
	 */
	private static final int ZOOM_STEP = 50000;
	private int GRID_PADDING_BOTTOM;
	private int GRID_PADDING_RIGHT;
	private int GRID_PADDING_TOP;
	private int GRID_PADDING_LEFT;
	private int GRAPH_WIDGET_MARGIN;
	/**
	 * Stored as float from a long division, so any remainder of the history span is dropped before
	 * the value is stored.
	 */
	private float updateGraph_interval; // minimal interval time to pass before updating graph in time scale
	
	private float mLastTouchX;
	private float mLastTouchY;
	private float mPosX;
	private float mPosY;

	private static final int INVALID_POINTER_ID = -1;

	// The active pointer. Used to save mLastTouchX value when scrolling
	private int mActivePointerId = INVALID_POINTER_ID;
	
	/**
	 * Registers itself as the plot's touch listener and as the scale detector's listener, then
	 * styles the plot. width ends as the larger display side in either orientation, so gradient
	 * heights derived from it stay the same when the device rotates.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public DynamicGraph(Context cont,XYPlot plot,boolean isLandscape){
		myXYPlot = plot;
		context = cont;
		myXYPlot.setOnTouchListener(this);
		gestureDetector = new ScaleGestureDetector(cont, this);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width,height;
		// Before API 13 the display offers only the deprecated getWidth/getHeight; later versions
		// fill a Point with getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
		    width = wm.getDefaultDisplay().getWidth();
		    height = wm.getDefaultDisplay().getHeight();
		}else{
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		}
		if(width >= height){	
			width = width;
		}else{
			width = height;
		}
		
		if(!isLandscape){
			initSmallGraphView(width);
		}else{
			initLargeGraphView(width);
		}


	}

	/**
	 * Initializes the small graph view.
	 * @param width the larger side of the display
	 */
	private void initSmallGraphView(int width) {
		// Both series start empty and are added here once; later updates only swap their models,
		// so series order (curve under dashed line) stays fixed.
		myXYPlot.setMarkupEnabled(false);
		assetRatingSeries = new SimpleXYSeries("");
		changeLineSeries = new SimpleXYSeries("");
		curveLineFormat = new LineAndPointFormatter(Color.parseColor("#4b7d18"),null,null,null);
		changeLineFormat = new LineAndPointFormatter(Color.BLACK,null,null,null);
		Paint fillPaint= new Paint();
		// Gradient height is 20% of the larger display side, converted from dp, and fades the fill
		// toward a translucent tint of the same colour below the curve.
		fillPaint.setShader(new LinearGradient(0,0,0,UtilityFunctions.pxFromDp(context, (20*width)/100),Color.parseColor("#a9d0b3"),Color.parseColor("#2Ca9d0b3"), Shader.TileMode.CLAMP));
		curveLineFormat.setFillPaint(fillPaint);
		curveLineFormat.getLinePaint().setStrokeWidth(UtilityFunctions.pxFromDp(context, 2));
		changeLineFormat.getLinePaint().setStrokeWidth(UtilityFunctions.pxFromDp(context, 2));
		changeLineFormat.getLinePaint().setStyle(Paint.Style.STROKE);
		changeLineFormat.getLinePaint().setPathEffect(new DashPathEffect(new float[] {4, 3}, 2));
		myXYPlot.addSeries(assetRatingSeries,curveLineFormat);
		myXYPlot.addSeries(changeLineSeries,changeLineFormat);
		
		myXYPlot.setDomainValueFormat(new MyTimeDateFormat());
		myXYPlot.setRangeValueFormat(new MyValueFormat());
		myXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
		myXYPlot.getGraphWidget().getDomainGridLinePaint().setColor((Color.parseColor("#bdbdbd")));
		myXYPlot.getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[] {2, 3}, 2));
		myXYPlot.getGraphWidget().setRangeGridLinePaint(myXYPlot.getGraphWidget().getDomainGridLinePaint());
		myXYPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
		myXYPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		myXYPlot.getGraphWidget().setBackgroundPaint(p);
		myXYPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
		myXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(UtilityFunctions.pxFromDp(context, 8));
		myXYPlot.getGraphWidget().getRangeLabelPaint().setTypeface(Typeface.DEFAULT_BOLD);
		// Axis labels start fully transparent so no placeholder values show before data arrives;
		// setGraphData raises both alphas to 255.
		myXYPlot.getGraphWidget().getRangeLabelPaint().setAlpha(0);
		myXYPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
		myXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(UtilityFunctions.pxFromDp(context, 8));
		myXYPlot.getGraphWidget().getDomainLabelPaint().setTypeface(Typeface.DEFAULT_BOLD);
		myXYPlot.getGraphWidget().getDomainLabelPaint().setAlpha(0);
		myXYPlot.getGraphWidget().getCursorLabelPaint().setColor(Color.TRANSPARENT);
		myXYPlot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		myXYPlot.setDomainStepValue(6);
		myXYPlot.setTicksPerRangeLabel(2);
		myXYPlot.setDomainLabel("");
		myXYPlot.getDomainLabelWidget().pack();
		myXYPlot.setRangeLabel("");
		myXYPlot.getRangeLabelWidget().pack();
		
		GRAPH_WIDGET_MARGIN = 20;
		GRID_PADDING_TOP = 12;
		GRID_PADDING_LEFT = 0;
		GRID_PADDING_RIGHT = 10;
		GRID_PADDING_BOTTOM = 6;
		// Grid padding and widget margins feed getTopViewOffset and getBottomViewOffset, so these
		// fields must stay in sync with the values applied here.
		myXYPlot.setGridPadding(UtilityFunctions.pxFromDp(context, GRID_PADDING_LEFT),
				UtilityFunctions.pxFromDp(context,GRID_PADDING_TOP),
				UtilityFunctions.pxFromDp(context, GRID_PADDING_RIGHT),
				UtilityFunctions.pxFromDp(context, GRID_PADDING_BOTTOM));
		
		
		myXYPlot.getGraphWidget().setMargins(
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN-10),
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN),
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN),
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN));
		myXYPlot.getGraphWidget().setRangeAxisLeft(false);
		myXYPlot.getGraphWidget().setDomainLabelHorizontalOffset(UtilityFunctions.pxFromDp(context, -10));
		myXYPlot.getGraphWidget().setRangeLabelHorizontalOffset(UtilityFunctions.pxFromDp(context, 30));
	}
	
	/**
	 * Same setup as the small view but with a black 1 dp curve, a taller 37% gradient fading to
	 * fully transparent, larger 10 dp labels that stay visible, and extra right margin for the
	 * range labels.
	 */
	private void initLargeGraphView(int width){

		myXYPlot.setMarkupEnabled(false);

		assetRatingSeries = new SimpleXYSeries("");
		changeLineSeries = new SimpleXYSeries("");

		curveLineFormat = new LineAndPointFormatter(Color.BLACK,null,null,null);
		changeLineFormat = new LineAndPointFormatter(Color.BLACK,null,null,null);

		Paint fillPaint= new Paint();
		fillPaint.setAlpha(230);
		// The end colour 0 is fully transparent black, so the fill fades out toward the bottom.
		fillPaint.setShader(new LinearGradient(0,0,0,UtilityFunctions.pxFromDp(context, (37*width)/100),Color.parseColor("#3ca20f"),0, Shader.TileMode.CLAMP));
		curveLineFormat.setFillPaint(fillPaint);
		curveLineFormat.getLinePaint().setStrokeWidth(UtilityFunctions.pxFromDp(context, 1));
		changeLineFormat.getLinePaint().setStrokeWidth(UtilityFunctions.pxFromDp(context, 2));
		changeLineFormat.getLinePaint().setStyle(Paint.Style.STROKE);
		changeLineFormat.getLinePaint().setPathEffect(new DashPathEffect(new float[] {4, 3}, 2));
		myXYPlot.addSeries(assetRatingSeries,curveLineFormat);
		myXYPlot.addSeries(changeLineSeries,changeLineFormat);

		myXYPlot.setDomainValueFormat(new MyTimeDateFormat());
		myXYPlot.setRangeValueFormat(new MyValueFormat());
		myXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
		myXYPlot.getGraphWidget().getDomainGridLinePaint().setColor((Color.parseColor("#bdbdbd")));
		myXYPlot.getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[] {2, 3}, 2));
		myXYPlot.getGraphWidget().setRangeGridLinePaint(myXYPlot.getGraphWidget().getDomainGridLinePaint());
		
		myXYPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
		myXYPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		myXYPlot.getGraphWidget().setBackgroundPaint(p);
		myXYPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
		myXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(UtilityFunctions.pxFromDp(context, 10));
		myXYPlot.getGraphWidget().getRangeLabelPaint().setTypeface(Typeface.DEFAULT_BOLD);
		myXYPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
		myXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(UtilityFunctions.pxFromDp(context, 10));
		myXYPlot.getGraphWidget().getDomainLabelPaint().setTypeface(Typeface.DEFAULT_BOLD);
		myXYPlot.getGraphWidget().getCursorLabelPaint().setColor(Color.TRANSPARENT);
		myXYPlot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		myXYPlot.setDomainStepValue(6);
		myXYPlot.setTicksPerRangeLabel(2);
		myXYPlot.setDomainLabel("");
		myXYPlot.getDomainLabelWidget().pack();
		myXYPlot.setRangeLabel("");
		myXYPlot.getRangeLabelWidget().pack();

		GRAPH_WIDGET_MARGIN = 20;
		GRID_PADDING_TOP = 12;
		GRID_PADDING_LEFT = 0;
		GRID_PADDING_RIGHT = 12;
		GRID_PADDING_BOTTOM = 6;
		myXYPlot.setGridPadding(UtilityFunctions.pxFromDp(context, GRID_PADDING_LEFT),
				UtilityFunctions.pxFromDp(context,GRID_PADDING_TOP),
				UtilityFunctions.pxFromDp(context, GRID_PADDING_RIGHT),
				UtilityFunctions.pxFromDp(context, GRID_PADDING_BOTTOM));


		myXYPlot.getGraphWidget().setMargins(
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN-10),
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN),
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN+10),
				UtilityFunctions.pxFromDp(context, GRAPH_WIDGET_MARGIN));
		myXYPlot.getGraphWidget().setRangeAxisLeft(false);
		myXYPlot.getGraphWidget().setDomainLabelHorizontalOffset(UtilityFunctions.pxFromDp(context, -10));
		myXYPlot.getGraphWidget().setRangeLabelHorizontalOffset(UtilityFunctions.pxFromDp(context, 40));

	}
	
	public float getTopViewOffset(){
		// Pixel distance from the plot's top to the grid area; for the values set at init this
		// adds 12 + 20 = 32 dp to the plot's own top margin and padding.
		return myXYPlot.getPlotMarginTop() + myXYPlot.getPlotPaddingTop() + UtilityFunctions.pxFromDp(context, GRID_PADDING_TOP + GRAPH_WIDGET_MARGIN);
	}
	
	public float getBottomViewOffset(){
		// Bottom counterpart: adds 6 + 20 = 26 dp to the plot's own bottom margin and padding.
		return myXYPlot.getPlotMarginBottom() + myXYPlot.getPlotPaddingBottom() + UtilityFunctions.pxFromDp(context, GRID_PADDING_BOTTOM + GRAPH_WIDGET_MARGIN);
	}

	public float getRangeMax(){
		return currRangeMaxValue;
	}

	public float getRangeMin(){
		return currRangeMinValue;
	}

	public AssetGraphData getGraphData(){
		
		return graphData;
	}

	/**
	 * Replaces all graph data: copies the data's min and max into the shared bounds, sets the
	 * slide threshold from the history span, and draws the dashed line at the last point's y value
	 * across the full domain.
	 */
	public void setGraphData(final AssetGraphData assetGraphData,final long historyTimeRangeMillis){
		class MyRunnable implements Runnable{
			@Override
			public void run() {
				graphData = assetGraphData;
				currDomainMinValue = graphData.getMinDomainValue().longValue();
				currDomainMaxValue = graphData.getMaxDomainValue().longValue();
				currRangeMinValue = graphData.getMinRangeValue().floatValue();
				currRangeMaxValue = graphData.getMaxRangeValue().floatValue();

				updateGraph_interval = historyTimeRangeMillis/UPDATE_STEP_DIVIDER;

				// FIXED mode stops the plot from auto-fitting, so the view shows exactly the curr*
				// window that panning and zooming later change.
				myXYPlot.setDomainBoundaries(currDomainMinValue, currDomainMaxValue, BoundaryMode.FIXED);
				myXYPlot.setRangeBoundaries(currRangeMinValue, currRangeMaxValue, BoundaryMode.FIXED);
				GraphPoint lastPoint = graphData.getLastPoint();
				changeLinePoints.clear();
				changeLinePoints.add(currDomainMinValue);
				changeLinePoints.add(lastPoint.y);
				changeLinePoints.add(currDomainMaxValue);
				changeLinePoints.add(lastPoint.y);

				// The point list is read as interleaved x,y values, so it must hold an even count
				// in [x0, y0, x1, y1, ...] order.
				assetRatingSeries.setModel(graphData.getListOfPoints(), SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
				changeLineSeries.setModel(changeLinePoints,SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
				myXYPlot.getGraphWidget().getDomainLabelPaint().setAlpha(255);
				myXYPlot.getGraphWidget().getRangeLabelPaint().setAlpha(255);
				// postInvalidate queues the redraw through the view's message queue, so it may be
				// called from a thread other than the UI thread.
				myXYPlot.postInvalidate();
			}	
		}
		new Thread(new MyRunnable()).run();
	}

	/**
	 * After this, graphData is null, so both addNewPointToGraph overloads ignore points until
	 * setGraphData runs again.
	 */
	public void removeAndClearGraphDataFromView(){
		graphData = null;
		assetRatingSeries.setModel(new ArrayList<Number>(), SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
		changeLineSeries.setModel(new ArrayList<Number>(),SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
		myXYPlot.postInvalidate();
	}

	/**
	 * Add a new point to the existing graph data, if graph has no data list of points return false.
	 */
	public boolean addNewPointToGraph(GraphPoint point){
		boolean isGreen = false;
		if(graphData != null && !graphData.getListOfPoints().isEmpty()){
			if(graphData!=null ){
				GraphPoint lastPoint = graphData.getLastPoint();
				if(lastPoint != null) {
					if(point.y >= lastPoint.y){
						isGreen = true;
					}
				}
			}
			addPointToExistingGraph(point);
		}
		return isGreen;
	}

	/**
	 * Like the overload above, but also requires the loaded data's assetId to equal asset_id as a
	 * string, and ignores a null point.
	 */
	public boolean addNewPointToGraph(GraphPoint point,int asset_id){
		boolean isGreen = false;
		if(graphData != null && !graphData.getListOfPoints().isEmpty() && graphData.assetId.equals(String.valueOf(asset_id))){
			if(point != null){
				GraphPoint lastPoint = graphData.getLastPoint();
				if(lastPoint != null) {
					if(point.y >= lastPoint.y){
						isGreen = true;
					}
				}
				addPointToExistingGraph(point);
			}
		}
		return isGreen;
	}

	/**
	 * The slide and replace cases share the range update, dashed-line rebuild and redraw that
	 * follow.
	 */
	private void addPointToExistingGraph(GraphPoint point) {
		//there are 2 scenarios on how we add new points. 
		// if the new point time difference from the end of the current domain view is greater than threshold, we remove first point from list and add the new one
		//	and re-sets the time domain scale so could see changes in time.
		//	if the difference is not big enough, we override the last point (so that we wont have too many points to calculate which might effect performance), 
		//	and add the new point to the list
		long domainGap = point.x - currDomainMaxValue;
		// Example: with the window ending at 100,000, a threshold of 60,000 and point.x of
		// 170,000, the gap of 70,000 shifts both edges by 70,000 so the window keeps its width and
		// ends at the new point.
		if(domainGap > updateGraph_interval){
			currDomainMaxValue += domainGap;
			currDomainMinValue += domainGap;
			// The oldest point is dropped only when the data reports it against the new left edge,
			// so points still in view are kept.
			if(graphData.isFirstPointInDomainView(currDomainMinValue)){
				graphData.removeFirstPoint();
			}
			if(point != null){
				graphData.addPointToList(point);
			}

		}else{
			// A point inside the threshold is pinned to the right edge and replaces the last
			// point, so the point count stays constant between slides.
			point.x = currDomainMaxValue;//we also set the added point x value to the max domain value so would have a line to the last point.
			graphData.removeLastPoint();
			graphData.addPointToList(point);

		}

		// The range only widens, never shrinks, so old extremes stay in view after their points
		// scroll out.
		if(point.y >= currRangeMaxValue){
			currRangeMaxValue = point.y;
		}else if(point.y < currRangeMinValue)
		{
			currRangeMinValue = point.y;
		}

		// The dashed line is rebuilt across the current window at the newest y value.
		changeLinePoints.clear();
		changeLinePoints.add(currDomainMinValue);
		changeLinePoints.add(point.y);
		changeLinePoints.add(currDomainMaxValue);
		changeLinePoints.add(point.y);
		myXYPlot.setRangeBoundaries(currRangeMinValue, currRangeMaxValue, BoundaryMode.FIXED);
		myXYPlot.setDomainBoundaries(currDomainMinValue, currDomainMaxValue, BoundaryMode.FIXED);
		assetRatingSeries.setModel(graphData.getListOfPoints(), SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
		changeLineSeries.setModel(changeLinePoints,SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
		myXYPlot.redraw();
	}

	/**
	 * Switches domain labels to day and month, for longer history spans.
	 */
	public void setDomainValueFormatMonth(){
		myXYPlot.setDomainValueFormat(new MyMonthlyDateFormat());
		myXYPlot.redraw();
	}

	/**
	 * Switches domain labels back to time of day, the format set at init.
	 */
	public void setDomainValueFormatTime(){
		myXYPlot.setDomainValueFormat(new MyTimeDateFormat());
		myXYPlot.redraw();
	}
 
	/**
	 * Feeds the plot's own touches only to the scale detector and returns true to consume them;
	 * one-finger panning goes through handleGraphScrollAndMoveEvents, which the caller must
	 * forward.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
		

		return true;
	} 
	
	

	/**
	 * Lets a host view route its touches into the same pinch detector.
	 */
	public void handleExternalTouchEvents(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		
	}
	
	/**
	 * Expects an ACTION_DOWN before any ACTION_MOVE, because that event sets mActivePointerId,
	 * which the move case looks up.
	 */
	public void handleGraphScrollAndMoveEvents(MotionEvent event) {
		
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = event.getX();
			final float y = event.getY();

			mLastTouchX = x;
			mLastTouchY = y;
			mActivePointerId = event.getPointerId(0);
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = event.findPointerIndex(mActivePointerId);
			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);


			// Panning is skipped while a pinch is in progress or more than one finger is down, so
			// a zoom never also scrolls.
			if(!gestureDetector.isInProgress()){
				if(event.getPointerCount() ==1){
					
					// Calculate the distance moved
					final float dx = x - mLastTouchX;
					final float dy = y - mLastTouchY;

					mPosX += dx;
					mPosY += dy;
					scroll(-dx); // the scroll is relative to the graph point of view so direction is decreasing
					if(!changeLinePoints.isEmpty()){
						// Only the line's left x (index 0) follows the new left edge; its y stays
						// at the latest value.
						changeLinePoints.set(0, currDomainMinValue);
						changeLineSeries.setModel(changeLinePoints,SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
					}
					myXYPlot.setDomainBoundaries(currDomainMinValue, currDomainMaxValue, BoundaryMode.FIXED);
					myXYPlot.redraw();
				}
			}
			// Remember this touch position for the next move event
			mLastTouchX = x;
			mLastTouchY = y;

			break;
		}

		case MotionEvent.ACTION_UP: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {

			// Decodes which pointer index lifted from the action bits; if it was the tracked
			// finger, tracking moves to the other of the first two pointers.
			final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = event.getX(newPointerIndex);
				mLastTouchY = event.getY(newPointerIndex);
				mActivePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}
		}
	
		
	}

	/**
	 * Pans the domain by the specified value.
	 * @param pan distance in pixels
	 */
	private void scroll(float pan) {
		// Converts pixels to domain units; for example, a 600,000 ms window on a 600 px plot gives
		// 1,000 ms per pixel, so a 30 px drag to the right (pan -30) moves both edges 30,000 ms
		// earlier.
		float domainSpan = currDomainMaxValue - currDomainMinValue;
		float step = domainSpan / myXYPlot.getWidth();
		float offset = pan * step;
		// Compound assignment casts the float offset back to long, dropping any fractional part.
		currDomainMinValue += offset;
		currDomainMaxValue += offset;

	}


	/**
	 * Accepts LEFT_SIDE_ZOOM to move only the left edge, which keeps the newest data pinned at the
	 * right, or BOTH_SIDE_ZOOM to move both edges.
	 */
	public void setZoomType(int zoomType) {
		this.zoomType = zoomType;
	}

	/**
	 * Scale factors between 0.975 and 1.021 are ignored as jitter; each event past either
	 * threshold moves the window by one fixed ZOOM_STEP, whatever the pinch size.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// zoom in
		if(detector.getScaleFactor() > 1.021){
			// Zoom-in is applied only while the window is wider than 6 × ZOOM_STEP = 300,000
			// units, which keeps at least about 250,000 units visible even in BOTH_SIDE_ZOOM.
			if(currDomainMinValue + 6*ZOOM_STEP < currDomainMaxValue){
				// ZOOM_STEP/25 is 2,000. The counter grows only with a zoom that is applied.
				zoomFactor = zoomFactor + ZOOM_STEP/25;
				currDomainMinValue += ZOOM_STEP;
				if(zoomType == BOTH_SIDE_ZOOM){
					currDomainMaxValue -= ZOOM_STEP;
				}
				myXYPlot.setDomainBoundaries(currDomainMinValue, currDomainMaxValue, BoundaryMode.FIXED);
				if(!changeLinePoints.isEmpty()){
					changeLinePoints.set(0, currDomainMinValue);
					changeLineSeries.setModel(changeLinePoints,SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
				}
				myXYPlot.redraw();
			}
		}else if(detector.getScaleFactor() < 0.975)//zoom out 
		{
			// Widening happens only while the counter is above zero, and each one undoes one
			// zoom-in. For example, 2,000 → 0 widens the window once, and at 0 nothing widens. This
			// keeps zoom-outs from exceeding the net zoom-ins.
			if(zoomFactor <= 0){
				zoomFactor = 0;
			}else{
				zoomFactor = zoomFactor - ZOOM_STEP/25;
				currDomainMinValue -= ZOOM_STEP;
				if(zoomType == BOTH_SIDE_ZOOM){
					currDomainMaxValue += ZOOM_STEP;
				}
				myXYPlot.setDomainBoundaries(currDomainMinValue, currDomainMaxValue, BoundaryMode.FIXED);
				if(!changeLinePoints.isEmpty()){
					changeLinePoints.set(0, currDomainMinValue);
					changeLineSeries.setModel(changeLinePoints,SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED);
				}
				myXYPlot.redraw();
			}
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}
	/**
	 * Formats domain values as dates through the shared day-month formatter; the Number passed in
	 * is taken as epoch milliseconds.
	 */
	private class MyMonthlyDateFormat extends Format{

		private static final long serialVersionUID = 1L;

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo,FieldPosition pos) {
			long millis = ((Number)obj).longValue();
			Date date = new Date(millis);
			// returning the string representation
			return FormaterManager.dayMonthFormater.format( date ,toAppendTo, pos);
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			// Formatting only; the plot never parses labels back, so this returns null.
			return null;
		}

	}

	/**
	 * Formats domain values as time of day through the shared hours-minutes-seconds formatter,
	 * treating the value as epoch milliseconds.
	 */
	private class MyTimeDateFormat extends Format {

		private static final long serialVersionUID = 1L;

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo,
				FieldPosition pos) {
			long millis = ((Number)obj).longValue();
			Date date = new Date(millis);
			// returning the string representation
			return FormaterManager.hmsFormater.format( date ,toAppendTo, pos);

		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;
		}

	}

	/**
	 * Range labels use at most three decimals and drop trailing zeros, so 1.23456 shows as 1.235
	 * and 2.0 as 2.
	 */
	private class MyValueFormat extends Format {

		private static final long serialVersionUID = 1L;
		private DecimalFormat decimal = new DecimalFormat("#.###");

		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
			// The value is narrowed to float before formatting, so very large or very precise
			// values lose digits.
			float value = ((Number)object).floatValue();
			//returning the string representation
			return new StringBuffer(decimal.format(value));
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;
		}

	}

	
}
