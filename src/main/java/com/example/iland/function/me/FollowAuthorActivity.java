/*
 * Shows the followed-authors screen: a title bar whose back button finishes the activity, and a
 * GridView that FollowAuthorAdapter fills from mDatas. Everything is set up once in onCreate. The
 * list holds four entries, so the adapter receives four items.
 */
package com.example.iland.function.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.adapter.FollowAuthorAdapter;
import com.example.iland.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Descrip:我的关注-作者
 * @ClassName: FollowAuthorActivity 
 */
public class FollowAuthorActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mLinearBack;//返回
	private TextView mTxtvTitle;//标题
	private LinearLayout mLinearOperation;//操作Layout
	private SwipeRefreshLayout mRefreshLayout;//刷新Layout
	private GridView mGridView;//网格
	private FollowAuthorAdapter mAdapter;//适配器
	/**
	 * The list given to FollowAuthorAdapter; its size is the number of items the adapter receives.
	 */
	private List<String> mDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_follow_author);
		
		// Four entries are added, so the adapter receives four items.
		mDatas = new ArrayList<String>();
		mDatas.add("");
		mDatas.add("");
		mDatas.add("");
		mDatas.add("");
		
		mLinearBack = (LinearLayout)findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView)findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout)findViewById(R.id.linear_action_operation);
		
		mTxtvTitle.setText("我关注的作家");
		
		mLinearBack.setOnClickListener(this);
		// Clicks on the operation layout reach onClick, whose default branch does nothing.
		mLinearOperation.setOnClickListener(this);
		
		mGridView = (GridView)findViewById(R.id.act_follow_author_list);
		mAdapter = new FollowAuthorAdapter(this, mDatas);
		mGridView.setAdapter(mAdapter);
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
