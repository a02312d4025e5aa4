/*
 * Feeds a grid of chosen image addresses followed by one extra "add" cell. getCount is the image
 * count plus one, and getView draws the add_img drawable at the position equal to the image count.
 * Every other position loads its address. Each data method changes the list and then refreshes the
 * grid.
 */
package com.example.iland.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.iland.R;
import com.example.iland.common.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布作品所添加图片的Adapter
 *
 */
public class WorkImgAdapter extends BaseAdapter {
	private List<String> mImgList;
	private Context mContext;
	private String mImg;
	
	public WorkImgAdapter(Context context) {
		mContext = context;
		mImgList = new ArrayList<String>();
	}
	
	public void setData(List<String> imgList){
		mImgList.clear();
		mImgList.addAll(imgList);
		notifyDataSetChanged();
	}
	
	public void addData(List<String> imgList){
		mImgList.addAll(imgList);
		notifyDataSetChanged();
	}
	
	public void addData(String img){
		mImgList.add(img);
		notifyDataSetChanged();
	}
	
	public List<String> getData(){
		// Returns the adapter's own list, so a caller's edits change the grid's data without a
		// refresh.
		return mImgList;
	}
	
	@Override
	public int getCount() {
		// Three images give four cells: positions 0 to 2 show images and position 3 the add
		// button; getItem works only below the image count.
		return mImgList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mImgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_work, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (position < mImgList.size()) {
			// mImg is a field shared across calls and is set only for image positions.
			mImg = mImgList.get(position);
			// Addresses containing "cdn.example" get "_s" inserted before their last four
			// characters, e.g. "p/a.jpg" becomes "p/a_s.jpg"; this relies on a four-character
			// ending such as ".jpg".
			if(mImg.contains("cdn.example")){
				// 使用缩略图地址：在扩展名前插入"_s"
				mImg = mImg.substring(0, mImg.length()-4) + "_s" + mImg.substring(mImg.length()-4);
			}
		}
		
		if (position == mImgList.size()) {
			ImageLoadHelper.show(mContext, R.drawable.add_img, viewHolder.img);
		}else {
			// The context must be a FragmentActivity for this cast.
			ImageLoadHelper.show((FragmentActivity)mContext, mImg, viewHolder.img);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView img;
		
		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.grid_work_img);
		}
		
	}

}
