/*
 * Pager adapter that shows one image path per page. setData copies the given list into the
 * adapter's own list, so later changes to the caller's list appear only after another setData.
 * getView builds a fresh full-size ImageView for each page and loads the path through
 * ImageLoadHelper.
 */
package com.example.iland.function.imgdisplay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.iland.common.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class ImgDisplayAdapter extends DynamicPagerAdapter{
	private Context mContext;
	private List<String> mImgList;
	
	public ImgDisplayAdapter(Context context) {
		mContext = context;
		mImgList = new ArrayList<String>();
	}
	
	public void setData(List<String> imgList){
		mImgList.clear();
		mImgList.addAll(imgList);
	}
	
	@Override
	public View getView(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The context given to the constructor must be an Activity, because of this cast.
		ImageLoadHelper.show((Activity)mContext, mImgList.get(position), imageView);
		return imageView;
	}
	
	@Override
	public int getCount() {
		return mImgList.size();
	}
}
