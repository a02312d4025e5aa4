package com.example.iland.widget.selectAddress;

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
    int getItemsCount();
    
    /**
     * Gets a wheel item view
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this is view will eventually be attached to
     * @return the item view
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets an empty items view
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this is view will eventually be attached to
     * @return the empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
	/**
	 * Lets a wheel observe item changes. Pair every register with an unregister so the adapter
	 * does not keep a detached wheel's observer.
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
}
