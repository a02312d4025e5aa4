/*
 * A PagerAdapter base class where each page is one View supplied by getView. It adds and removes
 * that view itself and uses the view as the page's key object. Because getItemPosition always
 * returns POSITION_NONE, a data change rebuilds every page.
 */
package com.example.iland.function.imgdisplay;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每页一个View的PagerAdapter。子类只需给出getView和getCount；
 * getItemPosition返回POSITION_NONE，数据变化后notifyDataSetChanged会重建所有页。
 */
public abstract class DynamicPagerAdapter extends PagerAdapter {

    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        // The view from getView must have no parent, since addView throws on a child that is
        // already attached.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
