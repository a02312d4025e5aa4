/*
 * Registration screen whose working behaviour is the verification-code countdown. Tapping the code
 * label disables it and starts a 60-second timer that writes the remaining seconds into the label
 * once per second. When the timer finishes, it re-enables the label with retry text. The timer is
 * built in initView, so initView must run before any click arrives. onDestroy cancels the timer so
 * that no tick touches the views of a destroyed activity.
 */
package com.example.iland.function.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	private Context mContext;
	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;

	private EditText mTip;
	private EditText mNum;
	private EditText mKey;
	private TextView mGetKey;
	private EditText mPassword;
	private Spinner mRole;
	private CheckBox mRule;
	private Button mRegister;

	/**
	 * 60 * 1000 = 60000 ms in total with a tick every 1000 ms, so the label counts down for one
	 * minute.
	 */
	private static final int millisInFuture = 60 * 1000;
	private static final int countDownInterval = 1000;
	/**
	 * A single instance is created once and restarted on each request for a code.
	 */
	private MyCountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		mContext = this;
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending onTick/onFinish callbacks, which would otherwise keep updating
		// mGetKey after the screen is gone.
		mCountDownTimer.cancel();
	}

	private void initView() {
		mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);

		mTip = (EditText) findViewById(R.id.activity_register_tip);
		mNum = (EditText) findViewById(R.id.activity_register_num);
		mKey = (EditText) findViewById(R.id.activity_register_key);
		mGetKey = (TextView) findViewById(R.id.activity_register_key_title);
		mPassword = (EditText) findViewById(R.id.activity_register_password);
		mRole = (Spinner) findViewById(R.id.activity_register_role);
		mRule = (CheckBox) findViewById(R.id.activity_register_rule);
		mRegister = (Button) findViewById(R.id.activity_register_register);

		mCountDownTimer = new MyCountDownTimer(millisInFuture,
				countDownInterval);
	}

	private void initEvent() {
		// The three action-bar views get this listener, but onClick has no case for their ids, so
		// taps on them fall through the switch.
		mLinearBack.setOnClickListener(this);
		mTxtvTitle.setOnClickListener(this);
		mLinearOperation.setOnClickListener(this);
		mGetKey.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_key_title:
			getKey();
			break;
		case R.id.activity_register_register:
			register();
			break;

		}
	}

	private void getKey() {
		// Clickability is switched off before starting, so a second tap cannot restart the
		// countdown while it runs; only onFinish turns it back on.
		mGetKey.setClickable(false);
		mCountDownTimer.start();
	}

	private void register() {
		if (TextUtils.isEmpty(mTip.getText())) {
			mRule.isChecked();
		}
	}

	/**
	 * Non-static inner class so its callbacks can reach mGetKey of the enclosing activity.
	 */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mGetKey.setClickable(true);
			mGetKey.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, for example 59998 / 1000 = 59, so the label
			// shows whole seconds.
			mGetKey.setText(millisUntilFinished / 1000 + "秒");
		}

	}

}
