/*
 * Shows browsing history as an expandable list of days, each opening to the pages viewed that day,
 * and turns a tapped page into the activity result. The constructor registers the adapter as the
 * list's child-click listener and posts a step that expands every day. onChildClick puts the page
 * address under "WebUrl", sets RESULT_OK and finishes, so the context must be an Activity or the
 * cast throws.
 */
package com.example.iland.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.model.HistoryPageModel;

import java.util.ArrayList;

/**
 * 历史记录的Adapter：一组为一天（HistoryDao.queryAllHistory的分组），组内为当天浏览的页面。
 * 点击页面时把它的地址作为"WebUrl"以RESULT_OK返回给打开历史记录的界面（MainActivity请求1008）并关闭。
 */
public class HistoryPageAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
	private Context mContext;
	private ArrayList<ArrayList<HistoryPageModel>> mHistoryList;
	private ExpandableListView mListView;

	/**
	 * The list is held, not copied; the caller still has to call setAdapter on listView.
	 */
	public HistoryPageAdapter(Context context, ArrayList<ArrayList<HistoryPageModel>> historyList, ExpandableListView listView) {
		mContext = context;
		mHistoryList = historyList;
		mListView = listView;
		mListView.setOnChildClickListener(this);
		// 设置Adapter之后展开所有的天
		mListView.post(new Runnable() {
			@Override
			public void run() {
				if (mListView.getExpandableListAdapter() == HistoryPageAdapter.this) {
					for (int i = 0; i < getGroupCount(); i++) {
						mListView.expandGroup(i);
					}
				}
			}
		});
	}

	@Override
	public int getGroupCount() {
		return mHistoryList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mHistoryList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mHistoryList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mHistoryList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list does not rely on them;
		// child ids repeat across days (0 in every group).
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_history_page_group, parent, false);
		}
		TextView txtvGroup = (TextView) convertView.findViewById(R.id.txtv_history_group);
		// 组内的记录属于同一天
		txtvGroup.setText(mHistoryList.get(groupPosition).get(0).getHistoryTime());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_history_page_child, parent, false);
		}
		HistoryPageModel history = mHistoryList.get(groupPosition).get(childPosition);
		TextView txtvTitle = (TextView) convertView.findViewById(R.id.txtv_history_child_title);
		TextView txtvUrl = (TextView) convertView.findViewById(R.id.txtv_history_child_url);
		txtvTitle.setText(history.getHistoryName());
		txtvUrl.setText(history.getHistoryUrl());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Must be true, or the list never calls onChildClick.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent data = new Intent();
		data.putExtra("WebUrl", mHistoryList.get(groupPosition).get(childPosition).getHistoryUrl());
		((Activity) mContext).setResult(Activity.RESULT_OK, data);
		((Activity) mContext).finish();
		// Returning true marks the click as handled.
		return true;
	}
}
