/*
 * Shows a login-failure screen with the action bar's back and operation areas hidden and two
 * choices. Retry starts LoadingActivity and closes this screen; the other choice only closes it.
 * onCreate must call initView before initEvent, because initEvent uses the views that initView
 * looks up.
 */
package com.example.iland.function.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.function.main.LoadingActivity;

public class LoginErrorActivity extends BaseActivity implements OnClickListener {

	private Context mContext;
	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;

	private TextView mTxtvReason;
	private LinearLayout mLinearAgain;
	private LinearLayout mLinearLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_error);
		mContext = this;
		initView();
		initEvent();
	}

	private void initView() {
		mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);

		mTxtvReason = (TextView) findViewById(R.id.txtv_error_reason);
		mLinearAgain = (LinearLayout) findViewById(R.id.linear_error_again);
		mLinearLogout = (LinearLayout) findViewById(R.id.linear_error_logout);
	}

	private void initEvent() {
		mTxtvTitle.setText("登录错误");
		// INVISIBLE rather than GONE keeps the back area's space, so the title stays where it is.
		mLinearBack.setVisibility(View.INVISIBLE);
		mLinearOperation.setVisibility(View.INVISIBLE);
		
		mTxtvReason.setText("抱歉！登录失败");
		mLinearAgain.setOnClickListener(this);
		mLinearLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The retry path hands control to LoadingActivity and finishes this screen, so pressing
		// back from there does not return to the error page.
		case R.id.linear_error_again:
			intent = new Intent(mContext, LoadingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.linear_error_logout:
			finish();
			break;
		}
	}

}
