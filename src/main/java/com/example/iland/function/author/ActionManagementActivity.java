/*
 * Lists the signed-in user's own social activities and lets them refresh, search, load more, open
 * one, or publish a new one. Each of these paths ends in getAuthorAction, which fetches one page
 * of 20 items. An empty sinceId asks for the first page and replaces the list. The adapter's last
 * item id asks for the next page and appends it. The fields mSearchKey and mIsSearching carry
 * search state across these calls, so that load-more keeps the current search and an empty search
 * result can be told apart from an empty plain list.
 */
package com.example.iland.function.author;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.adapter.ActionManagementAdapter;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.me.FollowActivity;
import com.example.iland.function.search.SearchModule;
import com.example.iland.model.AuthorActionModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.widget.LoadListView;
import com.example.iland.widget.OnLoadListener;
import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

/**
 * 管理自己的社会活动
 */

public class ActionManagementActivity extends BaseActivity implements
		ToolbarModule.OnCustomClickListener, SearchModule.OnSearchListener,
		SwipeRefreshLayout.OnRefreshListener, OnLoadListener,
		AdapterView.OnItemClickListener {
	
	/* UI */
	private ToolbarModule mToolbarModule;
	private SearchModule mSearchModule;
	private SwipeRefreshLayout mRefresh;
	private LoadListView mListvManage;
	private TextView mSearchTips;
	
	private ActionManagementAdapter mActionManagementAdapter;
	/**
	 * Set by onSearch and read by the next successful response. It decides whether an empty page
	 * shows the no-results tip and whether setLayoutStatus(false) is called.
	 */
	private boolean mIsSearching;
	// The key of the last search, sent again by load-more; null after a plain refresh.
	private String mSearchKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_management);
		ConnectHelper.getInstance().init(this);
		initView();
		initEvent();
		onRefresh();
	}

	private void initView() {
		mToolbarModule = new ToolbarModule(this, this);
		mSearchModule = new SearchModule(this, this);
		mRefresh = (SwipeRefreshLayout) findViewById(R.id.act_action_manage_refresh);
		mListvManage = (LoadListView) findViewById(R.id.listv_action_manage);
		mActionManagementAdapter = new ActionManagementAdapter(this);
		mListvManage.setAdapter(mActionManagementAdapter);
		mSearchTips = (TextView) findViewById(R.id.tv_search_tips_action_management);
	}
	
	private void initEvent() {
		mToolbarModule.setTitle("社会活动");
		mToolbarModule.showPublish(true);
		mSearchModule.setOnSearchListener(this);
		
		mRefresh.setOnRefreshListener(this);
		mListvManage.setOnLoadListener(this);
		mListvManage.setOnItemClickListener(this);
	}
	
	/* 监听ToolbarModule发布按钮点击事件 */
	@Override
	public void onCustomClick(int type) {
		// TOOLBAR_PUBLISH is the publish button. Request code 5001 is matched in onActivityResult so the
		// list reloads after a publish.
		if (type == ToolbarModule.TOOLBAR_PUBLISH) {
			Intent intent = new Intent();
			intent.setClass(this, ActionPublishActivity.class);
			startActivityForResult(intent, 5001);
		}
	}
	
	/* 监听SearchModule的搜索事件 */
	@Override
	public void onSearch(String searchKey) {
		// The key is stored before the request, so a later load-more repeats the same search.
		mSearchKey = searchKey;
		// An empty sinceId makes the response replace the adapter's data with the search result
		// instead of appending it.
		getAuthorAction("", searchKey);
		mIsSearching = true;
	}
	
	/* 监听加载更多事件 */
	@Override
	public void OnLoad() {
		// Without a last item id there is no point to page from, so no request is made and the
		// footer stays idle.
		if (mActionManagementAdapter.getLastItemId() != null) {
			getAuthorAction(mActionManagementAdapter.getLastItemId(), mSearchKey);
			mListvManage.setLoading(true);
		}
	}
	
	/* 监听下拉刷新事件 */
	@Override
	public void onRefresh() {
		// setRefreshing is posted to the view's message queue, so it runs after the layout is
		// attached. This matters when onRefresh is first called from onCreate.
		mRefresh.post(new Runnable() {
			@Override
			public void run() {
				mRefresh.setRefreshing(true);
			}
		});
		// Clearing the key makes a pull-to-refresh drop any active search and reload the
		// unfiltered list.
		mSearchKey = null;
		getAuthorAction("", null);
	}
	
	private void getAuthorAction(final String sinceId, String searchKey) {
		// When offline, both progress indicators stop and the tip view shows the network message.
		// The request is not sent.
		if (!CommonUtil.isNetworkAvailable(this)) {
			mRefresh.post(new Runnable() {
				@Override
				public void run() {
					mRefresh.setRefreshing(false);
				}
			});
			mListvManage.setLoading(false);
			mSearchTips.setText("当前网络不可用");
			mSearchTips.setVisibility(View.VISIBLE);
			return;
		} else {
			// A tip left over from an earlier failure or empty search is hidden before the new
			// request.
			mSearchTips.setVisibility(View.GONE);
		}
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure stops both indicators and shows a toast, but leaves the
				// current list and mIsSearching as they were.
				mRefresh.setRefreshing(false);
				mListvManage.setLoading(false);
				Toast.makeText(ActionManagementActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		};
		
		Response.Listener<String> respListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.e("社会活动列表", response);
					Gson gson = new Gson();
					AuthorActionModel authorAction = gson.fromJson(response, AuthorActionModel.class);
					// Any status other than "0" is treated as the end of the list. The toast and
					// the early return skip the empty-search handling below, so mIsSearching stays
					// set.
					if (authorAction.status.equals("0")) {
						// The request kind is read back from sinceId: "" means a first page, which
						// replaces the data; an id means a next page, which is appended.
						if (sinceId.equals("")) {
							mActionManagementAdapter.resetData(authorAction.data);
							mSearchTips.setVisibility(View.GONE);
							if (!mIsSearching) {
								mSearchModule.setLayoutStatus(false);
							}
						} else {
							mActionManagementAdapter.addData(authorAction.data);
						}
						mActionManagementAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ActionManagementActivity.this, "没有更多社会活动", Toast.LENGTH_SHORT).show();
						mRefresh.setRefreshing(false);
						mListvManage.setLoading(false);
						return;
					}
					// A search that returns zero items shows the no-results tip and clears the
					// adapter. Clearing after the notify above means the list empties only on the
					// adapter's next redraw.
					if (mIsSearching && authorAction.data.size() <= 0) {
						mSearchTips.setText("未搜索到结果");
						mSearchTips.setVisibility(View.VISIBLE);
						mActionManagementAdapter.clearData();
					}
					// Reset after every successful response, so the next refresh or load-more is
					// not taken for a new search.
					mIsSearching = false;
				} catch (Exception e) {
					// A parse or null failure is swallowed, but the lines after the catch still
					// stop both indicators.
					e.printStackTrace();
				}
				mRefresh.setRefreshing(false);
				mListvManage.setLoading(false);
			}
		};
		
		UserConfig userConfig = UserConfig.getInstance();
		// A null user id is sent as "". The page size is fixed at 20, and searchKey is null for a
		// plain list.
		ConnectHelper.getInstance().getAuthorAction(
				userConfig.getUserInfo().getWechaId() == null ? "" : userConfig
						.getUserInfo().getWechaId(), sinceId, 20, searchKey, respListener, errorListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Matches the 5001 request code from onCustomClick and the 5001 result that
		// ActionPublishActivity sets after a successful publish. A cancelled publish does not
		// reload.
		if (requestCode == 5001 && resultCode == 5001) {
			onRefresh();
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// UserConfig is re-initialised before the user id is read for the page address.
		UserConfig.getInstance().init(this);
		String actionId = mActionManagementAdapter.getActionId(position);

		// The page address uses the host from a system property, with a built-in fallback. It adds
		// the clicked item's action id and the user's id, and FollowActivity reads it under the
		// FromActionListUrl key.
		String toLoadUrl = System.getProperty("iland.host.app", "http://iland.example") + "/index.php?g=Wap&m=Index&a=art_content_activity&id="
				+ actionId + "&token=article"
				+ "&wecha_id="
				+ UserConfig.getInstance().getUserInfo().getWechaId();
		Intent intent = new Intent();
		intent.setClass(this, FollowActivity.class);
		intent.putExtra("FromActionListUrl", toLoadUrl);
		startActivity(intent);
	}
}
