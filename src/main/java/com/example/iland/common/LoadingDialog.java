/*
 * A dialog with a loading icon and an optional one-line message that stays open when the user
 * touches outside it.
 */
package com.example.iland.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.iland.R;

/**
 * 加载中对话框：加载图标加一行提示文字(布局dialog_load_web，样式myDialog)。
 */
public class LoadingDialog extends Dialog {

    private TextView mTxtvMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.dialog_load_web);
        // Only outside touches are blocked; back still cancels, because setCancelable keeps its
        // default.
        setCanceledOnTouchOutside(false);
        mTxtvMessage = (TextView) findViewById(R.id.txtv_load_web);
    }

    /**
     * 设置提示文字；null或空串时隐藏文字。
     */
    public void setMessage(String message) {
        // Without the text view, messages are ignored.
        if (mTxtvMessage == null) {
            return;
        }
        if (message == null || "".equals(message)) {
            mTxtvMessage.setVisibility(View.GONE);
        } else {
            mTxtvMessage.setText(message);
            mTxtvMessage.setVisibility(View.VISIBLE);
        }
    }
}
