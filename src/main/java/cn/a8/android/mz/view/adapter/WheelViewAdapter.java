package cn.a8.android.mz.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays an item in layer
     * @param convertView the old view to reuse if possible
     * @param parent the parent that represents this view
     * @return the item view
     */
    public View getItem(int index,View convertView, ViewGroup parent);

    /**
     * Get a View that displays the empty item
     * @param convertView the old view to reuse if possible
     * @param parent the parent that represents this view
     * @return the empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer object.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer.
     * @param observer the observer object
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
