/*
 * Shows the works that can be auctioned in a list held on the single page of a ViewPager, loading
 * them 20 at a time through ConnectHelper. Both onRefresh and the list's OnLoad go through
 * getAuctionWork: an empty lastId asks for the first page and replaces the rows, and any other id
 * appends the page that follows it. Every response path clears the pull spinner and the list's
 * loading flag, so the next refresh or load can start. Picking a work starts AuctionSetActivity
 * for a result, and a success result reloads from the first page.
 */
package com.example.iland.function.author;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.adapter.AuctionSelectionAdapter;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.imgdisplay.DynamicPagerAdapter;
import com.example.iland.model.AuthorWorkModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.widget.LoadListView;
import com.example.iland.widget.OnLoadListener;
import com.google.gson.Gson;

/**
 * 竞品选择：列出可以拍卖的作品（app_get_auctions），下拉刷新、上拉加载更多。点击一个作品打开
 * AuctionSetActivity（"intent_auction_id"为作品id），它发布成功返回5002时刷新列表。
 */
public class AuctionSelectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadListener, AdapterView.OnItemClickListener {

    /**
     * Kept as a field so the anonymous Volley listeners and the adapter can use this activity as
     * their Context.
     */
    private Context mContext;
    private ToolbarModule mToolbarModule;
    private ViewPager mViewPager;
    private View mPage;
    private TextView mTips;
    private SwipeRefreshLayout mRefresh;
    private LoadListView mListView;
    private AuctionSelectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_auction_selection);

        mContext = this;
        // ConnectHelper is a shared singleton, so it is initialised before onRefresh sends the
        // first request at the end of onCreate.
        ConnectHelper.getInstance().init(mContext);

        mToolbarModule = new ToolbarModule(this);
        mToolbarModule.setTitle("竞品选择");
        mToolbarModule.hideOperation();

        mViewPager = (ViewPager) findViewById(R.id.act_auction_selection_viewpager);
        // The page is inflated only once, with attach set to false, and is handed back for the
        // pager's only position. The views found below therefore stay the same objects for the
        // life of the activity. Attaching the page is left to DynamicPagerAdapter.instantiateItem.
        mPage = LayoutInflater.from(mContext).inflate(R.layout.fragment_auction_selection, mViewPager, false);
        mTips = (TextView) mPage.findViewById(R.id.tv_search_tips_auction_select);
        mRefresh = (SwipeRefreshLayout) mPage.findViewById(R.id.frg_auction_select_refresh);
        mListView = (LoadListView) mPage.findViewById(R.id.frg_auction_select_list);
        mAdapter = new AuctionSelectionAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mViewPager.setAdapter(new DynamicPagerAdapter() {
            @Override
            public View getView(ViewGroup container, int position) {
                return mPage;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

        mRefresh.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(this);

        // Loads the first page at once, and onRefresh also shows the spinner.
        onRefresh();
    }

    /**
     * 获取可拍卖的作品，lastId为""时取第一页并替换列表，否则追加下一页
     */
    private void getAuctionWork(final String lastId) {
        // With no network no request is sent: both loading indicators are stopped and the tip is
        // shown instead. The reset is posted because onRefresh has already posted
        // setRefreshing(true), and the queue runs the two in order, so false runs last.
        if (!CommonUtil.isNetworkAvailable(this)) {
            mRefresh.post(new Runnable() {
                @Override
                public void run() {
                    mRefresh.setRefreshing(false);
                }
            });
            mListView.setLoading(false);
            mTips.setText("当前网络不可用");
            mTips.setVisibility(View.VISIBLE);
            return;
        }
        mTips.setVisibility(View.GONE);

        Response.Listener<String> respListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A parse error, or an exception from the adapter calls, is printed and
                    // swallowed. The rows stay as they were, but the two lines after the catch
                    // still stop the spinners.
                    AuthorWorkModel authorWork = new Gson().fromJson(response, AuthorWorkModel.class);
                    // lastId is either the "" passed by onRefresh or the adapter's last item id
                    // passed by OnLoad, so this test chooses between replacing the rows and
                    // appending to them.
                    if ("".equals(lastId)) {
                        mAdapter.resetData(authorWork.data);
                    } else {
                        mAdapter.addData(authorWork.data);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRefresh.setRefreshing(false);
                mListView.setLoading(false);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefresh.setRefreshing(false);
                mListView.setLoading(false);
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
            }
        };

        UserConfig config = UserConfig.getInstance();
        // Arguments are the user's getWechaId value (empty when no user info is stored), the
        // cursor id and a page size of 20.
        ConnectHelper.getInstance().getAuctionWork(
                config.getUserInfo() == null ? "" : config.getUserInfo().getWechaId(),
                lastId, 20, respListener, errorListener);
    }

    @Override
    public void onRefresh() {
        // Posted rather than called directly, so it runs ahead of the no-network reset that
        // getAuctionWork posts after it.
        mRefresh.post(new Runnable() {
            @Override
            public void run() {
                mRefresh.setRefreshing(true);
            }
        });
        getAuctionWork("");
    }

    @Override
    public void OnLoad() {
        String lastId = mAdapter.getLastItemId();
        // A null id gives no cursor to page from, so the list's loading flag is cleared and no
        // request is made.
        if (lastId == null) {
            mListView.setLoading(false);
            return;
        }
        // Set before the request is sent; the response and error listeners clear it again.
        mListView.setLoading(true);
        getAuctionWork(lastId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthorWorkModel.AuthorWorkDataModel work = (AuthorWorkModel.AuthorWorkDataModel) mAdapter.getItem(position);
        // A null item is ignored, so no screen opens with a missing id.
        if (work == null) {
            return;
        }
        Intent intent = new Intent(mContext, AuctionSetActivity.class);
        // The work's id goes under the key that AuctionSetActivity reads.
        intent.putExtra("intent_auction_id", work.id);
        startActivityForResult(intent, 5002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AuctionSetActivity发布成功时返回5002
        if (requestCode == 5002 && resultCode == 5002) {
            onRefresh();
        }
    }
}
