/*
 * Draws its rows itself instead of holding child views. position = currentItem - offset /
 * itemHeight is the fractional item at the centre, and each row is drawn at its distance from it.
 * Touches go to a GestureDetector: a drag or fling changes offset, and a Handler runnable steps
 * the Scroller. When a fling ends, or the finger lifts with no animation running, snap folds whole
 * rows of offset into currentItem and animates the rest to zero. Listeners hear onScrollingStarted
 * once per gesture, onChanged on each item change, onScrollingFinished when the rows are at rest,
 * and onItemClicked on a tap.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import cn.a8.android.mz.view.adapter.WheelViewAdapter;
import cn.a8.android.mz.widget.interpolator.OnWheelChangedListener;
import cn.a8.android.mz.widget.interpolator.OnWheelClickedListener;
import cn.a8.android.mz.widget.interpolator.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical spinning wheel. The adapter's item views are stacked top to bottom, VISIBLE_ITEMS rows
 * high when the height is wrap_content, and the row in the translucent centre band is the current
 * item. A drag moves the rows and a fling keeps them turning. When the motion stops the wheel
 * snaps to the nearest row, which then becomes the current item. In cyclic mode the indexes wrap.
 */
public class WheelView extends View {
	/**
	 * Rows shown when the height is wrap_content; onMeasure multiplies the row height by it.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	/**
	 * Length of the snap animation in milliseconds. FRAME_DELAY is the wait between animation
	 * steps.
	 */
	private static final int SNAP_DURATION = 400;
	private static final int FRAME_DELAY = 10;

	private WheelViewAdapter adapter;
	private boolean cyclic;
	/**
	 * Stays within the adapter range. The bounds of moveBy and fling make snap always land on a
	 * real index.
	 */
	private int currentItem;
	/** Pixels the rows are moved down from where the current item sits in the centre. */
	private int offset;
	private int itemHeight;
	/**
	 * scrolling marks a gesture between its start and finish events. snapping tells stepAnimation
	 * that the running animation is the final snap.
	 */
	private boolean scrolling;
	private boolean snapping;

	/** Item views last drawn, by adapter index; sample is only used for measuring. */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();
	private View sample;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * Not final, because setInterpolator replaces it.
	 */
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private final Handler handler = new Handler();
	private final Paint centerPaint = new Paint();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any adapter change drops the cached views, the sample and the row height.
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	/**
	 * Posted every FRAME_DELAY ms while a fling or snap runs; stopAnimation removes it.
	 */
	private final Runnable animationStep = new Runnable() {
		public void run() {
			stepAnimation();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		centerPaint.setColor(0x3300A0E0);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true makes the detector keep reporting the scroll, fling and tap of
				// this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the last y minus the current y. Dragging down gives a negative
				// distance and therefore a positive dy, which moves the rows down.
				moveBy((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// velocityY is positive for a downward fling, the direction in which offset grows.
				fling((int) velocityY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				click(e.getY());
				return true;
			}
		});
		// A finger held still and then lifted is reported as a tap instead of a long press.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		dataChanged();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	/** Sets the interpolator of the scroller that runs the fling and snap animations. */
	public void setInterpolator(Interpolator interpolator) {
		stopAnimation();
		// A new Scroller is made because a Scroller takes its interpolator only in its
		// constructor.
		scroller = new Scroller(getContext(), interpolator);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Jumps to the item at once, stopping any animation. In cyclic mode the index wraps, otherwise
	 * an index out of range is ignored. Listeners hear onChanged when the item differs.
	 */
	public void setCurrentItem(int index) {
		// With no items nothing changes. Outside cyclic mode, an index outside 0..count-1 leaves
		// the wheel as it is.
		int count = itemsCount();
		if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
			return;
		}
		stopAnimation();
		offset = 0;
		changeItem(index(index));
		// Ends a gesture that was in progress, so scroll listeners still see a finish after the
		// jump.
		finishScrolling();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Adapter index shown at wheel position i, or -1 when there is none. */
	private int index(int i) {
		int count = itemsCount();
		if (count == 0) {
			return -1;
		}
		if (cyclic) {
			// The double modulo keeps negative positions in range. For example, count 5 and i = -7
			// give (-2 + 5) % 5 = 3.
			return (i % count + count) % count;
		}
		return i >= 0 && i < count ? i : -1;
	}

	private void dataChanged() {
		views.clear();
		sample = null;
		// A zero row height makes the next itemHeight() call measure the sample again.
		itemHeight = 0;
		int count = itemsCount();
		// Keeps currentItem a valid index when the list shrinks; an empty list leaves 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Listeners hear only a real change, but the redraw happens either way.
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void startScrolling() {
		// The guard makes a gesture that calls this on every scroll event start only once.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void click(float y) {
		int h = itemHeight();
		// The fractional item at the centre. For example, currentItem 3 and offset 20 with 40 px
		// rows give 2.5.
		float position = currentItem - (float) offset / h;
		// Adds the rows between the centre and the tap, then rounds to the nearest item. For
		// example, position 2.5 and a tap 60 px below the centre give round(4.0) = 4.
		int index = index(Math.round(position + (y - centerY()) / h));
		if (index >= 0) {
			for (OnWheelClickedListener listener : clickingListeners) {
				listener.onItemClicked(this, index);
			}
		}
	}

	/** Moves the rows; without cyclic mode they stop at the first and the last item. */
	private void moveBy(int dy) {
		offset += dy;
		if (!cyclic) {
			int h = itemHeight();
			// The rows may move down by at most currentItem rows, which puts item 0 at the centre.
			// They may move up by at most count - 1 - currentItem rows. For example, count 10,
			// currentItem 3 and h 40 give a range of -240..120.
			offset = Math.max((currentItem - itemsCount() + 1) * h, Math.min(currentItem * h, offset));
		}
		invalidate();
	}

	private void fling(int velocityY) {
		int h = itemHeight();
		// The cyclic bounds are so large they never stop a fling; the non-cyclic bounds are the
		// same as in moveBy.
		int min = cyclic ? -Integer.MAX_VALUE / 2 : (currentItem - itemsCount() + 1) * h;
		int max = cyclic ? Integer.MAX_VALUE / 2 : currentItem * h;
		stopAnimation();
		// The Scroller treats offset as its y, starting from the current offset, with no
		// horizontal motion.
		scroller.fling(0, offset, 0, velocityY, 0, 0, min, max);
		handler.postDelayed(animationStep, FRAME_DELAY);
	}

	/**
	 * Makes the nearest row the current item at once, then animates the small rest of the offset
	 * back to zero. Scrolling finishes when that animation ends.
	 */
	private void snap() {
		int h = itemHeight();
		// Whole rows covered by the offset, rounded. For example, offset 70 with 40 px rows gives
		// 2 rows and leaves -10 to animate.
		int rows = Math.round((float) offset / h);
		if (rows != 0) {
			offset -= rows * h;
			// A positive offset moves the rows down and brings earlier items to the centre, hence
			// currentItem - rows.
			changeItem(index(currentItem - rows));
		}
		if (offset == 0) {
			finishScrolling();
			return;
		}
		snapping = true;
		// Animates offset from the remainder to 0 over SNAP_DURATION ms. The snapping flag makes
		// stepAnimation end the gesture instead of snapping again.
		scroller.startScroll(0, offset, 0, -offset, SNAP_DURATION);
		handler.postDelayed(animationStep, FRAME_DELAY);
	}

	private void stepAnimation() {
		scroller.computeScrollOffset();
		// offset follows the scroller's y on every step.
		offset = scroller.getCurrY();
		invalidate();
		if (!scroller.isFinished()) {
			handler.postDelayed(animationStep, FRAME_DELAY);
		} else if (snapping) {
			snapping = false;
			finishScrolling();
		} else {
			// A finished fling goes on to snap, which may start the snap animation.
			snap();
		}
	}

	private void stopAnimation() {
		handler.removeCallbacks(animationStep);
		scroller.forceFinished(true);
		// Cleared so that, after a touch interrupts a snap, the next finished animation is treated
		// as a fling and snaps again.
		snapping = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled or empty lets the touch go to other views.
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// A touch down stops a running fling or snap where it is.
			stopAnimation();
		}
		gestureDetector.onTouchEvent(event);
		// A fling started by this UP runs on and snaps when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			// Otherwise the finger lifted after a drag or a tap, so the rows snap now. With an
			// offset of 0, this only ends the gesture.
			snap();
		}
		return true;
	}

	/** Measures item 0 to learn the row height; returns its width. */
	private int measureSample(int widthSpec) {
		int width = 0;
		itemHeight = 0;
		if (itemsCount() > 0) {
			// The sample is passed back as the convert view, and its parent is null.
			sample = adapter.getItem(0, sample, null);
			sample.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = sample.getMeasuredWidth();
			itemHeight = sample.getMeasuredHeight();
		}
		// Falls back to 40 dp when there are no items or item 0 measures zero high, so the
		// divisions by the row height elsewhere never divide by zero.
		if (itemHeight <= 0) {
			itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		return width;
	}

	private int itemHeight() {
		// Measured lazily after dataChanged cleared it, with an unspecified width.
		if (itemHeight == 0) {
			measureSample(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return itemHeight;
	}

	private int centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padW = getPaddingLeft() + getPaddingRight();
		int padH = getPaddingTop() + getPaddingBottom();
		// Item 0 may be as wide as the parent allows minus padding. The value 0 is an unspecified
		// spec of size 0, used when the parent sets no limit.
		int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0
				: MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padW), MeasureSpec.AT_MOST);
		int width = measureSample(childWidthSpec) + padW;
		// A wrap_content height shows VISIBLE_ITEMS rows. For example, 40 px rows with 10 px
		// padding at the top and bottom want 220.
		int height = itemHeight * VISIBLE_ITEMS + padH;
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		int cy = centerY();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		// The centre band is one row high and is drawn even when there are no items.
		canvas.drawRect(left, cy - h / 2, right, cy - h / 2 + h, centerPaint);
		if (itemsCount() == 0) {
			return;
		}
		float position = currentItem - (float) offset / h;
		// Rows drawn on each side of the centre: half the height in rows plus two, so partly
		// visible rows at the edges are covered. For example, a 200 px height with 40 px rows
		// gives 4.
		int half = getHeight() / h / 2 + 2;
		int first = (int) Math.floor(position) - half;
		int last = (int) Math.ceil(position) + half;

		// Keep the views of indexes still in sight; the others are handed back as convert views.
		HashMap<Integer, View> used = new HashMap<Integer, View>();
		for (int i = first; i <= last; i++) {
			int index = index(i);
			if (index >= 0 && views.containsKey(index)) {
				used.put(index, views.remove(index));
			}
		}
		// Views of items that left the range become convert views for items coming into sight.
		LinkedList<View> spare = new LinkedList<View>(views.values());

		int widthSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		canvas.save();
		// Rows are clipped to the padded area so partly shown rows do not draw over the padding.
		canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
		for (int i = first; i <= last; i++) {
			int index = index(i);
			if (index < 0) {
				continue;
			}
			View view = used.get(index);
			if (view == null) {
				// In cyclic mode with few items, an index can appear twice in the range, and both
				// rows are drawn from the same view.
				view = adapter.getItem(index, spare.poll(), null);
				used.put(index, view);
			}
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, right - left, h);
			canvas.save();
			// The centre of row i lies (i - position) rows from the centre line. For example,
			// position 2.5, i = 3, h = 40 and cy = 100 put the row's top at 100 + 20 - 20 = 100.
			canvas.translate(left, cy + (i - position) * h - h / 2f);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
		// Views that went unused in this frame drop out of the cache here.
		views = used;
	}
}
