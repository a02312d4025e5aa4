/*
 * Shows the followed-works rows unchanged, only swapping in the author grid cell as the layout for
 * each string.
 */
package com.example.iland.adapter;

import android.content.Context;

import com.example.iland.R;

import java.util.List;

/**
 * 我关注的作家网格的Adapter，每条数据一格（grid_item_follow_author）
 */
public class FollowAuthorAdapter extends FollowWorksAdapter {

	public FollowAuthorAdapter(Context context, List<String> datas) {
		super(context, datas, R.layout.grid_item_follow_author);
	}
}
