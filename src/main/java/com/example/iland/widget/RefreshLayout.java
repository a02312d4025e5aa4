/*
 * Extends SwipeRefreshLayout, accepts list scroll events, and stores a load callback of its own
 * nested type set through setOnLoadListener; the shown scroll handlers neither read nor change
 * that callback.
 */
package com.example.iland.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener{
    public RefreshLayout(Context context) {
        this(context, null);
    }
    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Distinct from the package's OnLoadListener (lowercase onLoad), so one type cannot stand in
     * for the other.
     */
    public interface OnLoadListener {
        public void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    private boolean hasScroll = false;
    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){

    }
}
