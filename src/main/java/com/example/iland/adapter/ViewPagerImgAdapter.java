/*
 * Shows each image address as one full-size page in a pager. A fresh ImageView is built for each
 * page, and ImageLoadHelper loads the address into it. setData copies the addresses into the
 * adapter's own list, and getCount reports that list's size.
 */
package com.example.iland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.iland.common.ImageLoadHelper;
import com.example.iland.function.imgdisplay.DynamicPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图的ViewPager的adapter
 *
 */
public class ViewPagerImgAdapter extends DynamicPagerAdapter {
	private Context mContext;
	private List<String> mImgList;
	public ViewPagerImgAdapter(Context context){
		mContext = context;
		mImgList = new ArrayList<String>();
	}
	
	public void setData(List<String> imgList){
		mImgList.clear();
		// Copies the entries, so later changes to the caller's list do not reach the pager.
		mImgList.addAll(imgList);
	}
	@Override
	public View getView(ViewGroup container, int position) {
		ImageView img = new ImageView(container.getContext());
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// The context must be an Activity, because it is cast here for the loader.
		ImageLoadHelper.show((Activity)mContext, mImgList.get(position), img);
		return img;
	}

	@Override
	public int getCount() {
		return mImgList.size();
	}

}
