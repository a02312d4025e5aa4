/*
 * Turns list scroll events into a single OnLoad call when a user drag reaches the last item;
 * mHasLoad blocks further calls until setLoadStatus(false), and the constants name the footer
 * states that LoadListView shows.
 */
package com.example.iland.widget;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public class LoadListener implements AbsListView.OnScrollListener{

    private OnLoadListener mOnLoadListener;
    private boolean mHasLoad;
    private boolean mHasScroll;
    public static final int LOAD_BEGIN = 10001;
    public static final int LOAD_FINISH_HAS_DATA = 10002;
    public static final int LOAD_FINISH_NO_DATA = 10003;

    public LoadListener(OnLoadListener mOnLoadListener) {
        this.mOnLoadListener = mOnLoadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mHasScroll = true;
                break;

            case OnScrollListener.SCROLL_STATE_FLING:
                break;

            case OnScrollListener.SCROLL_STATE_IDLE:
                // A drag that ended short of the bottom must not let a later layout start a load.
                mHasScroll = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // True when the last item is visible, e.g. first 15 + visible 5 == total 20; the total > 0
        // check keeps an empty list (0 + 0 == 0) from firing.
        if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){
            // Requiring a drag ignores onScroll calls caused by layout alone.
            if(!mHasLoad && mHasScroll) {
                mHasLoad = true;
                mHasScroll = false;
                mOnLoadListener.OnLoad();
            }
        }
    }

    public void setLoadStatus(boolean status){
        // Logs every status change at error level.
        Log.e("LoadListener", String.valueOf(status));
        mHasLoad = status;
    }
}
