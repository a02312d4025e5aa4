/*
 * Six switches, each tied through its view tag to a boolean preference key; each change is written
 * as soon as a switch flips. The custom action bar's back button closes the screen.
 */
package com.example.iland.function.message;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.SharedPreferenceHelp;

/**
 * 消息设置：每个开关立即写入PushMessageReceiver读取的设置（SoundMSG、ShakeMSG、WorkMSG、CommentMSG、
 * AuctionMSG、SystemMSG，未设置时为打开）。
 */
public class MessageSetActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;

	/**
	 * Gives access to both the preferences and their editor.
	 */
	private SharedPreferenceHelp mSPHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_set);

		mSPHelp = new SharedPreferenceHelp(this);

		mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);
		mTxtvTitle.setText("消息设置");
		// INVISIBLE hides the operation area but keeps its space in the bar.
		mLinearOperation.setVisibility(View.INVISIBLE);
		mLinearBack.setOnClickListener(this);

		initToggle(R.id.toggle_msg_sound, "SoundMSG");
		initToggle(R.id.toggle_msg_shake, "ShakeMSG");
		initToggle(R.id.toggle_msg_work, "WorkMSG");
		initToggle(R.id.toggle_msg_comment, "CommentMSG");
		initToggle(R.id.toggle_msg_auction, "AuctionMSG");
		initToggle(R.id.toggle_msg_system, "SystemMSG");
	}

	/**
	 * 按保存的设置（默认打开）设置开关，之后才加监听，所以恢复状态不会写设置。
	 */
	private void initToggle(int id, String key) {
		CompoundButton toggle = (CompoundButton) findViewById(id);
		// The tag carries the preference key, so one onCheckedChanged can serve all six switches.
		toggle.setTag(key);
		toggle.setChecked(mSPHelp.getSharedPreference().getBoolean(key, true));
		toggle.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_action_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isCheck) {
		SharedPreferences.Editor editor = mSPHelp.getEditor();
		editor.putBoolean((String) view.getTag(), isCheck);
		// commit writes synchronously, so the new value is stored before this callback returns.
		editor.commit();
	}
}
