/*
 * Supplies numbered item views to a wheel: the count and each label come from minValue and
 * maxValue, getItem refills a given view or makes one through newItemView, and getTextView finds
 * where the text goes. Registered observers are only kept in a list here.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, each shown with a format such as
 * "%02d". Item views are inflated from the item layout and the text goes into its text view.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final LayoutInflater inflater;
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private int itemResource;
	private int itemTextResource;
	private final List<DataSetObserver> observers = new LinkedList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** Layout inflated for every item. */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	/** Id of the TextView inside the item layout; 0 means the item view itself is the TextView. */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** Locale.US keeps the digits ASCII, so callers can parse the text back with Integer.valueOf. */
	public CharSequence getItemText(int index) {
		// The index is an offset from minValue: with minValue 1 and format "%02d", index 0 shows
		// "01" and index 11 shows "12".
		return String.format(Locale.US, format, minValue + index);
	}

	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		// A convertView is refilled, not re-inflated, so it must be a view this adapter made.
		View view = convertView != null ? convertView : newItemView(parent);
		getTextView(view).setText(getItemText(index));
		return view;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newItemView(parent);
		// An empty item keeps the item layout and its size but shows no text.
		getTextView(view).setText("");
		return view;
	}

	/** The wheel passes no parent, so the item gets its layout params here: setText needs them. */
	private View newItemView(ViewGroup parent) {
		// With no item layout set, a bare TextView is made, which suits an itemTextResource of 0.
		View view = itemResource != 0 ? inflater.inflate(itemResource, parent, false) : new TextView(context);
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	private TextView getTextView(View view) {
		// With an item layout set and itemTextResource 0, the cast succeeds only if the layout's
		// root is itself a TextView.
		return (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
