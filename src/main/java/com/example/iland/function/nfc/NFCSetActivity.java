/*
 * Shows the NFC settings screen, where two toggles display and persist the sound and function
 * flags held by UserConfig and the back row closes the screen. The header's operation button is
 * hidden on this screen. initView must run before initEvent, which loads the saved flags into the
 * toggles and only then attaches the listeners.
 */
package com.example.iland.function.nfc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.UserConfig;

public class NFCSetActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Context mContext;

	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;

	private LinearLayout mLinearNFCHistory;
	/**
	 * Both toggles mirror persisted flags: one for the NFC sound and one for whether the NFC
	 * function is on.
	 */
	private ToggleButton mToggleNFCSound;
	private ToggleButton mToggleNFCSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nfc_set);

		mContext = NFCSetActivity.this;

		initView();
		initEvent();
	}

	private void initView() {
		mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);

		mLinearNFCHistory = (LinearLayout) findViewById(R.id.linear_nfc_history);
		mToggleNFCSound = (ToggleButton) findViewById(R.id.toggle_nfc_sound);
		mToggleNFCSwitch = (ToggleButton) findViewById(R.id.toggle_nfc_switch);
	}

	private void initEvent() {

		mLinearOperation.setVisibility(View.INVISIBLE);
		// Set before the listeners are attached, so restoring the saved states writes nothing.
		mToggleNFCSound.setChecked(UserConfig.getInstance().isNFCSoundOpen());
		mToggleNFCSwitch.setChecked(UserConfig.getInstance().isNFCFunctionOpen());

		mLinearBack.setOnClickListener(this);
		mLinearNFCHistory.setOnClickListener(this);
		mToggleNFCSound.setOnCheckedChangeListener(this);
		mToggleNFCSwitch.setOnCheckedChangeListener(this);

	}

	/**
	 * Only the back row has a case here; other registered views reach this method without effect.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_action_back:
			finish();
			break;
		}
	}

	/**
	 * Each toggle change is written straight to UserConfig, chosen by the toggle's view id; other
	 * ids are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean ischeck) {
		switch (view.getId()) {
		case R.id.toggle_nfc_sound:
			UserConfig.getInstance().setNFCSoundOpen(ischeck);
			break;
		case R.id.toggle_nfc_switch:
			UserConfig.getInstance().setNFCFunctionOpen(ischeck);
			break;
		}
	}
}
