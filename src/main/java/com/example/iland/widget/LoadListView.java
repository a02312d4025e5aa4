/*
 * Adds a "load more" footer to a ListView. A LoadListener attached as scroll listener calls OnLoad
 * here when a drag reaches the bottom. OnLoad records the adapter's item count, shows the spinner
 * row and forwards to the listener given to setOnLoadListener, which must be set before any load
 * starts. After adding items the client calls setLoading(false), and the count comparison either
 * hides the footer or offers a tap-to-load row whose click repeats the same steps.
 */
package com.example.iland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.iland.R;

public class LoadListView extends ListView implements OnLoadListener,View.OnClickListener{

    private View mFooterLoad;
    private LinearLayout mLoading;
    private LinearLayout mToLoad;
    private OnLoadListener mOnLoadListener;
    private LoadListener mLoadListener;
    /**
     * Adapter item count taken when a load starts, compared in setLoading(false) to tell whether
     * the load added items.
     */
    private int mItemCountBac;

    public LoadListView(Context context) {
        super(context);
        initView(context);
        initEvent();
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initEvent();
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initEvent();
    }

    private void initView(Context context) {
        mFooterLoad = LayoutInflater.from(context).inflate(R.layout.footer_load,null);

        mLoading = (LinearLayout) mFooterLoad.findViewById(R.id.footer_loading);
        mToLoad = (LinearLayout) mFooterLoad.findViewById(R.id.footer_toload);

        // The footer is attached once but hidden, so it takes no room until a load begins.
        addFooterView(mFooterLoad);
        mFooterLoad.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mToLoad.setVisibility(View.GONE);
    }

    private void initEvent() {
        mLoadListener = new LoadListener(this);
        setOnScrollListener(mLoadListener);
        mToLoad.setOnClickListener(this);
    }

    public void setFootView(){
        addFooterView(mFooterLoad);
    }

    /**
     * Updates the loading state; when loading ends, the footer shows whether new items arrived.
     * @param status true while loading
     */
    public void setLoading(boolean status){

        // true stops the scroll listener from starting another load; false lets the next drag to
        // the bottom start one.
        mLoadListener.setLoadStatus(status);
        if(!status && getAdapter() != null) {
            // E.g. 20 items at load start and 30 now hides the footer, while still 20 shows the
            // tap-to-load row; without an adapter the footer is left as it is.
            if (mItemCountBac != getAdapter().getCount())
                setFooterStatus(LoadListener.LOAD_FINISH_HAS_DATA);
            else
                setFooterStatus(LoadListener.LOAD_FINISH_NO_DATA);
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener){
        mOnLoadListener = onLoadListener;
    }

    private void setFooterStatus(int status) {
        switch (status) {
            case LoadListener.LOAD_BEGIN:
                mFooterLoad.setVisibility(VISIBLE);
                mLoading.setVisibility(VISIBLE);
                mToLoad.setVisibility(GONE);
                break;
            case LoadListener.LOAD_FINISH_HAS_DATA:
                mFooterLoad.setVisibility(GONE);
                mLoading.setVisibility(GONE);
                mToLoad.setVisibility(GONE);
                break;
            case LoadListener.LOAD_FINISH_NO_DATA:
                mFooterLoad.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                mToLoad.setVisibility(VISIBLE);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        if(getAdapter()!=null) {
            mItemCountBac = getAdapter().getCount();
            setFooterStatus(LoadListener.LOAD_BEGIN);
            // Only the tap-to-load row has this click listener, so a tap retries loading without
            // scrolling.
            mOnLoadListener.OnLoad();
        }
    }

    @Override
    public void OnLoad() {
        if(getAdapter() != null) {
            mItemCountBac = getAdapter().getCount();
            setFooterStatus(LoadListener.LOAD_BEGIN);
            mOnLoadListener.OnLoad();
        }
    }
}
