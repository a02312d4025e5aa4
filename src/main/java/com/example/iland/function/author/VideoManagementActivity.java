/*
 * Sets up the micro-video management screen: a title bar, a publish button and a list view.
 * onCreate inflates the layout, initView looks up the widgets and initEvent sets the title and
 * registers this activity as the click listener. onClick handles only the back area, closing the
 * screen; other ids are ignored.
 */
package com.example.iland.function.author;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;

public class VideoManagementActivity extends BaseActivity implements View.OnClickListener{
    // 上下文
    private Context mContext;
    // 标题栏
    private LinearLayout mLinearBack;
    private TextView mTxtvTitle;
    private LinearLayout mLinearOperation;
    // 主体
    private Button mBtnPublish;
    private ListView mListvManage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_management);
		mContext = this;
		initView();
		// Runs after initView because it uses the widgets initView looks up.
		initEvent();
	}
	
    /**
     * 初始化控件实例
     */
    private void initView() {
        mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
        mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
        mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);
        mBtnPublish = (Button) findViewById(R.id.btn_video_manage_publish);
        // The list view is looked up here, but no adapter is attached in this class.
        mListvManage = (ListView) findViewById(R.id.listv_video_manage);
    }
    
    /**
     * 初始化控件事件
     */
    private void initEvent() {
        mTxtvTitle.setText("我的微视频");
        mLinearBack.setOnClickListener(this);
        mLinearOperation.setOnClickListener(this);
        // The publish button and the operation area also reach onClick, but neither id has a case
        // there.
        mBtnPublish.setOnClickListener(this);
        
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_action_back:
                finish();
                break;

            // The publish button and operation area end up here, so tapping them does nothing.
            default:
                break;
        }
    }
}
