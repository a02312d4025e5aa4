/*
 * Shows the followed-works screen: a title bar whose back button finishes the activity, and a
 * ListView that FollowWorksAdapter fills from mDatas. Everything is set up once in onCreate. The
 * list holds two entries, so the adapter receives two rows.
 */
package com.example.iland.function.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.adapter.FollowWorksAdapter;
import com.example.iland.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Descrip:我的关注-作品
 * @ClassName: FollowWorksActivity 
 */
public class FollowWorksActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mLinearBack;//返回
	private TextView mTxtvTitle;//标题
	private LinearLayout mLinearOperation;//操作Layout
	private SwipeRefreshLayout mRefreshLayout;//刷新Layout
	private ListView mListView;//listview
	private FollowWorksAdapter mAdapter;//适配器
	/**
	 * The list given to FollowWorksAdapter; its size is the number of rows the adapter receives.
	 */
	private List<String> mDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_follow_works);
		
		// Two entries are added, so the adapter receives two rows.
		mDatas = new ArrayList<String>();
		mDatas.add("");
		mDatas.add("");
		
		mLinearBack = (LinearLayout)findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView)findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout)findViewById(R.id.linear_action_operation);
		
		mTxtvTitle.setText("我关注的作品");
		
		mLinearBack.setOnClickListener(this);
		// Clicks on the operation layout reach onClick, whose default branch does nothing.
		mLinearOperation.setOnClickListener(this);
		
		mListView = (ListView)findViewById(R.id.act_follow_works_list);
		mAdapter = new FollowWorksAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_action_back:
			finish();
			break;

		default:
			break;
		}
	}

}
