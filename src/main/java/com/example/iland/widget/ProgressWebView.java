/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and drives it from page-load
 * progress. init creates the bar, places it at the top-left with AbsoluteLayout params and
 * installs a private WebChromeClient. That client shows and fills the bar while progress is under
 * 100, then hides it and calls the load-finish listener at 100. onScrollChanged moves the bar
 * along with the scroll so it stays at the visible top. Calling setWebChromeClient from outside
 * replaces this client, and the bar then stops updating.
 */
package com.example.iland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.example.iland.R;

/**
 * 顶部带细进度条的WebView。进度由它自己的WebChromeClient更新，到100%时隐藏进度条并
 * 通知OnLoadFinishListener。WebViewClient仍由使用者设置，这里不设置。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

    public interface OnLoadFinishListener {
        void onLoadFinish();
    }

    private ProgressBar mProgressBar;
    private OnLoadFinishListener mOnLoadFinishListener;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp tall, for example 6 px at density 2.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        mProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
        // Matches the 0 to 100 scale that onProgressChanged reports.
        mProgressBar.setMax(100);
        addView(mProgressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        mOnLoadFinishListener = listener;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
                // The listener is optional; with none set, reaching 100 only hides the bar.
                if (mOnLoadFinishListener != null) {
                    mOnLoadFinishListener.onLoadFinish();
                }
            } else {
                // Shows the bar again when a new load starts after an earlier one hid it.
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条随页面滚动保持在可见区域的顶部
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        // A child's position is in content coordinates, so setting it to the scroll offsets keeps
        // the bar at the top-left of the visible area.
        lp.x = l;
        lp.y = t;
        mProgressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
