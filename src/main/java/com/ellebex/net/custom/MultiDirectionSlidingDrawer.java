/*
 * Layout follows handlePos. onLayout snaps it to the opened or closed position of targetExpanded
 * unless an animation runs, and placeChildren centres the handle across the axis with the content
 * attached to it. toggle flips targetExpanded, then either relayouts at once or animates
 * handlePos. setExpanded tracks the settled state and fires the listeners. The handle and content
 * must be children whose ids match the handle and content attributes.
 */
package com.ellebex.net.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ellebex.net.R;

/**
 * Drawer made of a handle and a content view that slides in from one edge (direction attr:
 * rightToLeft, bottomToTop, leftToRight, topToBottom). Tapping the handle opens or closes it.
 * bottomOffset is how far the closed handle sits past the edge; topOffset is the gap left on the
 * opposite side when open.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int ANIMATION_DURATION = 300;

	private final int handleId, contentId;
	private final boolean vertical, invert;
	private final int bottomOffset, topOffset;
	private final boolean allowSingleTap, animateOnClick;

	private View handle, content;
	private boolean expanded = false;
	/** The state the drawer is in or moving to. */
	private boolean targetExpanded = false;
	/** Current handle position along the sliding axis (top for vertical, left otherwise). */
	private int handlePos;
	private ValueAnimator animator;

	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		// Values 1 and 3 slide vertically and values 2 and 3 are inverted. The default 1 is
		// vertical and not inverted.
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, 1);
		vertical = direction == 1 || direction == 3;
		invert = direction == 2 || direction == 3;
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		bottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		topOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		allowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		animateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		onDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		onDrawerCloseListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// Touches on the open content must not fall through to the views below the drawer.
		content.setClickable(true);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allowSingleTap) {
					toggle(animateOnClick);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The handle is measured with the parent's specs. The content gets the drawer's full cross
		// size and the axis length minus the handle and topOffset. For example, a height of 800, a
		// handle of 50 and a topOffset of 20 give 730.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (vertical) {
			int h = height - handle.getMeasuredHeight() - topOffset;
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		} else {
			int w = width - handle.getMeasuredWidth() - topOffset;
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While an animation runs, layout passes keep handlePos where the animator put it instead
		// of snapping it to the target.
		if (animator == null || !animator.isRunning()) {
			handlePos = targetExpanded ? openedPos() : closedPos();
		}
		placeChildren();
	}

	private int handleSize() {
		return vertical ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
	}

	private int axisSize() {
		return vertical ? getHeight() : getWidth();
	}

	private int closedPos() {
		// Non-inverted vertical with a height of 800, a handle of 50 and a bottomOffset of 10
		// gives 760, so the handle shows its top 40px and the content lies off-screen below.
		// Inverted, the same setup gives -10.
		return invert ? -bottomOffset : axisSize() - handleSize() + bottomOffset;
	}

	private int openedPos() {
		// With the numbers above and a topOffset of 20, non-inverted gives 20, so the 730px
		// content fills 70 to 800. Inverted gives 730, so the content fills 0 to 730.
		return invert ? axisSize() - handleSize() - topOffset : topOffset;
	}

	/** The content lies after the handle, or before it when the drawer opens from the top or left. */
	private void placeChildren() {
		int hw = handle.getMeasuredWidth(), hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth(), ch = content.getMeasuredHeight();
		if (vertical) {
			int hl = (getWidth() - hw) / 2;
			handle.layout(hl, handlePos, hl + hw, handlePos + hh);
			// Inverted content ends at the handle's top edge; otherwise it starts at the handle's
			// bottom edge.
			int ct = invert ? handlePos - ch : handlePos + hh;
			content.layout(0, ct, cw, ct + ch);
		} else {
			int ht = (getHeight() - hh) / 2;
			handle.layout(handlePos, ht, handlePos + hw, ht + hh);
			int cl = invert ? handlePos - cw : handlePos + hw;
			content.layout(cl, 0, cl + cw, ch);
		}
	}

	private void toggle(boolean animate) {
		// Flipping targetExpanded rather than expanded means a tap during an animation reverses
		// it, starting from the current handlePos.
		final boolean open = !targetExpanded;
		targetExpanded = open;
		if (animator != null) {
			// A cancelled animator never reaches fraction 1, so its listener never calls
			// setExpanded.
			animator.cancel();
		}
		if (!animate) {
			setExpanded(open);
			// Without animation, requestLayout makes onLayout snap handlePos to the new target.
			requestLayout();
			return;
		}
		animator = ValueAnimator.ofInt(handlePos, open ? openedPos() : closedPos());
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				handlePos = (Integer) animation.getAnimatedValue();
				placeChildren();
				invalidate();
				// The state, and with it the listener call, changes only once the handle arrives.
				if (animation.getAnimatedFraction() >= 1f) {
					setExpanded(open);
				}
			}
		});
		animator.start();
	}

	private void setExpanded(boolean open) {
		// The guard fires a listener only on a real change. Opening and then closing again
		// mid-animation fires neither listener.
		if (expanded == open) {
			return;
		}
		expanded = open;
		if (open && onDrawerOpenListener != null) {
			onDrawerOpenListener.onDrawerOpened();
		} else if (!open && onDrawerCloseListener != null) {
			onDrawerCloseListener.onDrawerClosed();
		}
	}

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}
}
