package com.example.iland.common;

import android.support.v4.app.FragmentActivity;

/**
 * 使用Fragment的界面的基类：加载中对话框。
 */
public class BaseFragmentActivity extends FragmentActivity {

    private LoadingDialog mLoadingDialog;

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(message);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 关闭加载对话框；没有显示过时什么也不做。
     */
    public void cancelLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        cancelLoading();
        super.onDestroy();
    }
}
