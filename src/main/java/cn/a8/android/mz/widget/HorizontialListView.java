/*
 * Makes one child view for each adapter item whenever the data changes, measures each child at its
 * own width and places them in a row. Scrolling moves the whole view with scrollTo; the children
 * themselves stay in place. A GestureDetector gets every touch. A drag sets scrollX directly,
 * while a fling starts the Scroller, and a Runnable on the Handler steps it every FRAME_DELAY ms.
 * A tap is matched to a child by its left and right edges. onLayout records contentRight, which
 * bounds every scroll through scrollToClamped, so the list stays at 0 before its first layout.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list for short lists such as the scenes of the floating window. It makes a child for
 * every adapter item, lays them out left to right (each centred vertically) and scrolls them
 * sideways on drag and fling. The list takes every touch itself, so a tap on a child always ends
 * in performItemClick with that child's position, even when the child is clickable.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	/**
	 * Wait in milliseconds between two fling steps.
	 */
	private static final int FRAME_DELAY = 16;

	private ListAdapter adapter;
	/**
	 * Set by the observer and by setAdapter; the next onMeasure rebuilds all children and clears
	 * it.
	 */
	private boolean dataChanged;
	/** Right edge of the last child plus the right padding. */
	private int contentRight;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler();

	/**
	 * A data change only marks the list dirty. The children are rebuilt in onMeasure, which
	 * requestLayout brings about.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set is treated as a change, so all children are rebuilt from the
			// adapter.
			onChanged();
		}
	};

	/**
	 * Moves the view to the scroller's current x and posts itself again until the fling ends;
	 * stopFling removes it.
	 */
	private final Runnable flingStep = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				// Clamped so the position stays within 0 to maxScroll even if the content changed
				// during the fling.
				scrollToClamped(scroller.getCurrX());
				handler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public HorizontialListView(Context context) {
		this(context, null);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops a running fling, so a finger catches the list. Returning true
				// lets the detector go on to report the scroll, fling and tap.
				stopFling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last x minus the current x. Dragging left gives a positive
				// distance, which raises scrollX towards the end of the row.
				scrollToClamped(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				stopFling();
				// The velocity is negated because scrollX moves opposite to the finger. For
				// example, a left fling of -2000 px/s starts the scroller at +2000, bounded to
				// 0..maxScroll.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				handler.postDelayed(flingStep, FRAME_DELAY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The touch x is in view coordinates and the child edges are in content
				// coordinates, so the scroll is added. For example, a tap at 50 with scrollX 120
				// hits content x 170.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index equals the adapter position, since rebuildChildren adds
						// one child per item in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
		// With long press off, a finger held still and then lifted is reported as a tap.
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/** Sets the adapter, scrolls back to the start and rebuilds all children. */
	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts from the left edge. The old children are dropped at once and the
		// new ones are made on the next measure.
		stopFling();
		scrollTo(0, 0);
		removeAllViewsInLayout();
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so the child at the position starts at the left edge, as far as the list allows. */
	@Override
	public void setSelection(int position) {
		// The child index is the adapter position. Until the next measure after a change there are
		// no children, and the call does nothing.
		View child = getChildAt(position);
		if (child != null) {
			scrollToClamped(child.getLeft() - getPaddingLeft());
		}
	}

	/**
	 * Every item gets a new view, because no convert view is passed. Children without layout
	 * params get the defaults.
	 */
	private void rebuildChildren() {
		dataChanged = false;
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			// Passing true for preventRequestLayout adds the child without asking for another
			// layout while measuring.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			rebuildChildren();
		}
		int padH = getPaddingTop() + getPaddingBottom();
		// Children are measured with an unspecified width, so each takes the width it wants. Their
		// height is limited by the list's own spec minus the vertical padding.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(unspecified, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, padH, params.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The width is the sum of the child widths plus padding, and the height is the tallest
		// child plus padding; resolveSize fits both to the parent. For example, children of 100,
		// 80 and 120 with 10 px padding on each side want 320.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height + padH, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int contentHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Each child is centred in the content height. For example, a content height of 100
			// and a child of 60 give y = paddingTop + 20.
			int y = getPaddingTop() + (contentHeight - h) / 2;
			child.layout(x, y, x + w, y + h);
			x += w;
		}
		// The scroll is clamped again because a smaller content width or a wider view may have
		// lowered maxScroll.
		contentRight = x + getPaddingRight();
		scrollToClamped(getScrollX());
	}

	private int maxScroll() {
		// Zero when all content fits. For example, contentRight 500 in a view 320 wide allows
		// scrollX up to 180.
		return Math.max(0, contentRight - getWidth());
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	private void stopFling() {
		handler.removeCallbacks(flingStep);
		// forceFinished leaves scrollX where the last step put it, so the list stops where the
		// fling was.
		scroller.forceFinished(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event is intercepted so that children never get touches. The gesture detector
		// turns taps into performItemClick instead.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending fling step so the Handler stops posting once the view leaves the
		// window.
		stopFling();
		super.onDetachedFromWindow();
	}
}
