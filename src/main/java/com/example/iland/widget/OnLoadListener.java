/*
 * Callback asking for more list items, used by LoadListener and LoadListView.
 */
package com.example.iland.widget;

public interface OnLoadListener {
    void OnLoad();
}
