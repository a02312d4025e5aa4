/*
 * Builds the author's settings screen: a title bar with back and operation areas, a round head
 * image, and tappable rows each showing a value text. onCreate inflates the layout, then initView
 * looks up every widget and initEvent sets the title and registers this activity as the click
 * listener for the head image and each row. All taps go to one onClick that dispatches on the view
 * id: back closes the screen, and two rows open the work and video management screens.
 */
package com.example.iland.function.author;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.widget.CircularImageView;

/**
 * Implementing View.OnClickListener lets one instance serve as the listener for every registered
 * view, so onClick has to tell the sources apart by id.
 */
public class AuthorSetActivity extends BaseActivity implements View.OnClickListener{
    // 上下文
    private Context mContext;
    // 标题栏
    private LinearLayout mLinearBack;
    private TextView mTxtvTitle;
    private LinearLayout mLinearOperation;
    // 主体
    private CircularImageView mCirvHead;
    private LinearLayout mLinearName ;
    private TextView mTxtvName ;
    private LinearLayout mLinearBirthday ;
    private TextView mTxtvBirthday ;
    private LinearLayout mLinearCity ;
    private TextView mTxtvCity ;
    private LinearLayout mLinearVocation ;
    private TextView mTxtvVocation ;
    private LinearLayout mLinearField ;
    private TextView mTxtvField ;
    private LinearLayout mLinearWorkManagement ;
    private TextView mTxtvWorkManagement ;
    private LinearLayout mLinearSmallVideo ;
    private TextView mTxtvSmallVideo ;
    private LinearLayout mLinearSocialActivity ;
    private TextView mTxtvSocialActivity ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws an
		// AndroidRuntimeException if a window feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_author_set);
		mContext = this;
		// initView must come before initEvent, because initEvent dereferences the fields initView
		// assigns; swapped, the first setText would throw a NullPointerException.
		initView();
		initEvent();
	}
	
    /**
     * 初始化控件实例
     */
    private void initView() {
        // Each cast assumes the layout declares this id with this widget type: a wrong type throws
        // ClassCastException here, while a missing id returns null and fails later in initEvent.
        mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
        mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
        mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);
        mCirvHead = (CircularImageView) findViewById(R.id.cirv_author_head);
        mLinearName = (LinearLayout) findViewById(R.id.linear_author_name);
        mTxtvName = (TextView) findViewById(R.id.txtv_author_name);
        mLinearBirthday = (LinearLayout) findViewById(R.id.linear_author_birthday);
        mTxtvBirthday = (TextView) findViewById(R.id.txtv_author_birthday);
        mLinearCity = (LinearLayout) findViewById(R.id.linear_author_city);
        mTxtvCity = (TextView) findViewById(R.id.txtv_author_city);
        mLinearVocation = (LinearLayout) findViewById(R.id.linear_author_vocation);
        mTxtvVocation = (TextView) findViewById(R.id.txtv_author_vocation);
        mLinearField = (LinearLayout) findViewById(R.id.linear_author_field);
        mTxtvField = (TextView) findViewById(R.id.txtv_author_field);
        mLinearWorkManagement = (LinearLayout) findViewById(R.id.linear_author_work_management);
        mTxtvWorkManagement = (TextView) findViewById(R.id.txtv_author_work_management);
        mLinearSmallVideo = (LinearLayout) findViewById(R.id.linear_author_small_video);
        mTxtvSmallVideo = (TextView) findViewById(R.id.txtv_author_small_video);
        mLinearSocialActivity = (LinearLayout) findViewById(R.id.linear_author_social_activity);
        mTxtvSocialActivity = (TextView) findViewById(R.id.txtv_author_social_activity);
    }
    
    /**
     * 初始化控件事件
     */
    private void initEvent() {
        // The value TextViews (name, birthday, city and so on) are looked up but not filled here,
        // so they show whatever the layout gives them.
        mTxtvTitle.setText("我的设置");
        mLinearBack.setOnClickListener(this);
        mLinearOperation.setOnClickListener(this);
        mCirvHead.setOnClickListener(this);
        mLinearName.setOnClickListener(this);
        mLinearBirthday.setOnClickListener(this);
        mLinearCity.setOnClickListener(this);
        mLinearVocation.setOnClickListener(this);
        mLinearField.setOnClickListener(this);
        mLinearWorkManagement.setOnClickListener(this);
        mLinearSmallVideo.setOnClickListener(this);
        mLinearSocialActivity.setOnClickListener(this);
    }
	
    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the two navigation cases use it, giving it an
        // explicit target through setClass.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.linear_action_back:
                // finish removes this screen from the back stack and returns to whatever launched
                // it.
                finish();
                break;
                
            case R.id.linear_author_work_management:
                intent.setClass(mContext, WorkManagementActivtiy.class);
                startActivity(intent);
                break;
                
            case R.id.linear_author_small_video:
                intent.setClass(mContext, VideoManagementActivity.class);
                startActivity(intent);
                break;
            // The operation area, head image and the name, birthday, city, vocation, field and
            // social activity rows also reach onClick, but their ids land here and nothing
            // happens.
            default:
                break;
        }
    }
}
