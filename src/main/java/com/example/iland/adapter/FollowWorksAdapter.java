/*
 * Backs a list or grid with one view per string, using the layout given at construction;
 * subclasses pick their own layout through the protected constructor. The list is held, not
 * copied, so changes to it show after notifyDataSetChanged.
 */
package com.example.iland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.iland.R;

import java.util.List;

/**
 * 我关注的作品列表的Adapter，每条数据一行（list_item_follow_works）
 */
public class FollowWorksAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mDatas;
	private int mLayoutId;

	public FollowWorksAdapter(Context context, List<String> datas) {
		this(context, datas, R.layout.list_item_follow_works);
	}

	protected FollowWorksAdapter(Context context, List<String> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is returned as it is; only a missing view is inflated, using parent for
		// layout params without attaching to it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		}
		return convertView;
	}
}
