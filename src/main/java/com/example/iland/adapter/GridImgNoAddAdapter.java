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
 * 作品图片的Adapter，与WorkImgAdapter相同，但没有末尾的添加图片格
 *
 */
public class GridImgNoAddAdapter extends BaseAdapter {
	private List<String> mImgList;
	private Context mContext;

	public GridImgNoAddAdapter(Context context) {
		mContext = context;
		mImgList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mImgList.size();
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

		String img = mImgList.get(position);
		// 使用缩略图地址：在扩展名前插入"_s"
		if(img.contains("cdn.example")){
			img = img.substring(0, img.length()-4) + "_s" + img.substring(img.length()-4);
		}
		ImageLoadHelper.show((FragmentActivity)mContext, img, viewHolder.img);

		return convertView;
	}

	static class ViewHolder {
		ImageView img;

		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.grid_work_img);
		}
	}

}
