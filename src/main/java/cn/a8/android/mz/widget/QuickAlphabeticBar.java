/*
 * Draws 27 index letters in equal cells over the padded height and maps the touch y to one of
 * them. Before use, init must be given the layout that holds the pop-up TextView. setListView and
 * setAlphaIndexer connect the list and its letter-to-row map. Any of the three may be missing, and
 * the bar then skips only that part of the work.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.a8.android.mz.R;

import java.util.HashMap;

/**
 * Letter bar beside a contact list. It draws "#" and A to Z from top to bottom in equal cells.
 * While a finger is down the letter under it is shown in the pop-up (R.id.fast_position), and if
 * the indexer has that letter the list jumps to its first row. Lifting the finger hides the pop-up.
 */
public class QuickAlphabeticBar extends View {
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Width of the bar before padding, in dp; onMeasure converts it with the screen density.
	 */
	private static final int DEFAULT_WIDTH_DP = 24;

	private TextView popup;
	private ListView listView;
	private HashMap<String, Integer> alphaIndexer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		this(context, null);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Finds the letter pop-up in root and hides it. */
	public void init(View root) {
		popup = (TextView) root.findViewById(R.id.fast_position);
		if (popup != null) {
			popup.setVisibility(View.INVISIBLE);
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** Keys are "#" and "A" to "Z"; values are the first list position of that letter. */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	private float cellHeight() {
		// Height of one letter cell. For example, 540 px of padded height gives 20 px per cell.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is fixed from DEFAULT_WIDTH_DP, while the height takes whatever the parent
		// offers.
		int width = (int) (DEFAULT_WIDTH_DP * getResources().getDisplayMetrics().density)
				+ getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = cellHeight();
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// Each glyph takes 80 % of the cell height.
		paint.setTextSize(cell * 0.8f);
		// Baseline so that the glyph is centred in its cell.
		float shift = -(paint.ascent() + paint.descent()) / 2;
		for (int i = 0; i < LETTERS.length(); i++) {
			float y = getPaddingTop() + cell * i + cell / 2 + shift;
			canvas.drawText(LETTERS, i, i + 1, x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (popup != null) {
				popup.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		int i = (int) ((event.getY() - getPaddingTop()) / cellHeight());
		// Clamping keeps a finger dragged past either end on "#" or "Z". For example, y = 700 with
		// 20 px cells gives index 35, which is shown as "Z".
		String letter = String.valueOf(LETTERS.charAt(Math.max(0, Math.min(i, LETTERS.length() - 1))));
		if (popup != null) {
			popup.setText(letter);
			popup.setVisibility(View.VISIBLE);
		}
		// A letter without list rows still appears in the pop-up but does not move the list.
		Integer position = alphaIndexer == null ? null : alphaIndexer.get(letter);
		if (position != null && listView != null) {
			listView.setSelection(position);
		}
		// Returning true for the down event keeps the following move events coming to the bar.
		return true;
	}
}
