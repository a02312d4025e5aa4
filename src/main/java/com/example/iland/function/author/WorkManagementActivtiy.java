/*
 * Shows the signed-in author's works in a list with pull-to-refresh and load-more, and lets the
 * author search the list, publish a new work or open one. Refresh, search and load-more all go
 * through getAuthorWork and ask for 20 items at a time. An empty lastId fetches a fresh first
 * page, while the adapter's last item id fetches the next page. The response callback replaces or
 * appends adapter data and then clears the refresh and loading indicators. mIsSearching is shared
 * between onSearch and that callback, so the "no results" tip appears only for searches.
 */
package com.example.iland.function.author;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.adapter.WorkManagementAdapter;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.me.FollowActivity;
import com.example.iland.function.search.SearchModule;
import com.example.iland.model.AuthorWorkModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.widget.LoadListView;
import com.example.iland.widget.OnLoadListener;
import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

public class WorkManagementActivtiy extends BaseActivity implements View.OnClickListener
,
        SwipeRefreshLayout.OnRefreshListener, OnLoadListener, SearchModule.OnSearchListener, ToolbarModule.OnCustomClickListener, AdapterView.OnItemClickListener {

    private Context mContext;

    private ToolbarModule mToolbarModule;

    private Button mBtnPublish;

    private SearchModule mSearchModule;
    private TextView mSearchTips;

    private SwipeRefreshLayout mRefresh;
    private LoadListView mListvManage;

    private WorkManagementAdapter mWorkManagementAdapter;
    /**
     * Set by onSearch after the request is queued and reset by the next successful response, so it
     * marks the reply to a search.
     */
    private boolean mIsSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work_management);

        mContext = this;

        // The helper must be initialised before the onRefresh call below sends the first request.
        ConnectHelper.getInstance().init(mContext);
        initView();
        initEvent();

        // Loads the first page straight away and shows the refresh spinner while it does.
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mToolbarModule = new ToolbarModule(this, this);

        mBtnPublish = (Button) findViewById(R.id.btn_work_manage_publish);
        mSearchModule = new SearchModule(mContext);
        mSearchTips = (TextView) findViewById(R.id.tv_search_tips_work_management);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.act_work_manage_refresh);
        mListvManage = (LoadListView) findViewById(R.id.listv_work_manage);
        mWorkManagementAdapter = new WorkManagementAdapter(mContext);
        mListvManage.setAdapter(mWorkManagementAdapter);
        mListvManage.setOnItemClickListener(this);
    }



    private void initEvent() {
        mToolbarModule.setTitle("我的作品");
        mToolbarModule.showPublish(true);

        mBtnPublish.setOnClickListener(this);
        mSearchModule.setOnSearchListener(this);
        mRefresh.setOnRefreshListener(this);
        mListvManage.setOnLoadListener(this);
    }

    /**
     * 获取作者作品库
     */
    private void getAuthorWork(final String lastId, String searchKey) {
        // When offline, no request is sent; both indicators are stopped and the tip view shows the
        // network message instead. The stop is posted because onRefresh may already have posted
        // setRefreshing(true); queuing false after it leaves the spinner off.
        if(!CommonUtil.isNetworkAvailable(this)) {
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
            // Hides a leftover offline or no-result tip before a new request.
            mSearchTips.setVisibility(View.GONE);
        }

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure path stops the loading dialog, the spinner and the footer loader,
                // so the user can retry.
                cancelLoading();
                mRefresh.setRefreshing(false);
                mListvManage.setLoading(false);
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
            }
        };

        Response.Listener<String> respListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("作品列表", response);
                    AuthorWorkModel authorWork = new Gson().fromJson(response, AuthorWorkModel.class);
                    // Refresh and search pass the literal "", which takes this branch and replaces
                    // the list; load-more passes a real id and appends.
                    if (lastId == "") {
                        mWorkManagementAdapter.resetData(authorWork.data);
                        mSearchTips.setVisibility(View.GONE);
                        // Only a plain refresh collapses the search layout; a search reply leaves
                        // it open.
                        if(!mIsSearching) {
                            mSearchModule.setLayoutStatus(false);
                        }
                    } else {
                        mWorkManagementAdapter.addData(authorWork.data);
                    }

                    //搜索时，若未搜索到结果，展示提示
                    if(mIsSearching && authorWork.data.size() <= 0) {
                        mSearchTips.setText("未搜索到结果");
                        mSearchTips.setVisibility(View.VISIBLE);
                        mWorkManagementAdapter.clearData();
                    }

                    mIsSearching = false;

                    mWorkManagementAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cancelLoading();
                mRefresh.setRefreshing(false);
                mListvManage.setLoading(false);
            }
        };

        UserConfig config = UserConfig.getInstance();

        // Sends an empty wecha id when no user info is stored. The page size is 20.
        ConnectHelper.getInstance().getAuthorWork(
                config.getUserInfo() == null ? "" : config.getUserInfo().getWechaId(),
                lastId,
                20,
                searchKey,
                respListener, errorListener
        );
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back action closes the screen.
            case R.id.linear_action_back:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {

        // Posted to the view's queue, so the offline branch in getAuthorWork can queue the
        // matching stop after it.
        mRefresh.post(new Runnable() {
            @Override
            public void run() {
                mRefresh.setRefreshing(true);
            }
        });

        getAuthorWork("", null);
    }

    @Override
    public void OnLoad() {
        mListvManage.setLoading(true);
        // The id of the last shown item marks where the next page starts.
        getAuthorWork(mWorkManagementAdapter.getLastItemId(), null);
    }

    @Override
    public void onSearch(String search) {
        getAuthorWork("", search);
        mIsSearching = true;
    }

    @Override
    public void onCustomClick(int flag) {
        // The publish flag opens the publish screen, and its result is matched in onActivityResult.
        if(flag == ToolbarModule.TOOLBAR_PUBLISH) {
            Intent intent = new Intent();
            intent.setClass(mContext, WorkPublishActivity.class);
            // Request code 5000 is matched, together with result code 5000, in onActivityResult.
            startActivityForResult(intent, 5000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 5000 from the publish screen reloads the list; a cancelled publish
        // leaves it as it is.
        if(requestCode == 5000 && resultCode == 5000) {
            onRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reloads the user config so the wecha id in the URL reflects the stored login.
        UserConfig.getInstance().init(mContext);

        //带自动登陆的地址
        String workId = mWorkManagementAdapter.getWorkId(position);
        // The host comes from the "iland.host.app" system property, with a fixed fallback. The URL
        // carries the work id at this position and the user's wecha id, or an empty value when
        // nobody is logged in.
        final String toLoadUrl = System.getProperty("iland.host.app", "http://www.iland.example") + "/index.php?g=Wap&m=Index&a=art_content&id=" +
                workId +
                "&token=article&wecha_id=" +
                (UserConfig.getInstance().getUserInfo() == null ? "" : UserConfig.getInstance().getUserInfo().getWechaId());

        Intent intent = new Intent();
        intent.setClass(mContext, FollowActivity.class);
        // The built URL is handed to the follow screen under the "FromWorkListUrl" extra.
        intent.putExtra("FromWorkListUrl", toLoadUrl);
        startActivity(intent);
    }
}
