/*
 * Shows a settings screen with three toggles bound to iBeacon preferences held in the UserConfig
 * singleton: sound, the feature switch and auto-jump. initView reads the stored flags and looks up
 * the views. initEvent copies the flags into the toggles and only then attaches listeners.
 * onCheckedChanged writes each later change back to UserConfig, and the feature switch also turns
 * the device Bluetooth adapter on or off along with its flag.
 */
package com.example.iland.function.ibeacon;

import android.bluetooth.BluetoothAdapter;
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

public class IbeaconSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private Context mContext;
	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;
	private ToggleButton mToggleIbeaconSound;
	private ToggleButton mToggleIbeaconSwitch;
	private ToggleButton mToggleIbeaconAutoJump;
	private BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * Snapshots of the stored flags, taken once in initView; they are not updated when a toggle
	 * changes, since changes go straight to UserConfig.
	 */
	private boolean mIbeaconSoundOpen;
	private boolean mIbeaconFuncitonOpen;
	private boolean mIbeaconAutoJump;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏(也就是头部的活动名称)
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ibeacon_set);
		mContext = this;
		initView();
		initEvent();
	}
	
	private void initView(){
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mIbeaconSoundOpen = UserConfig.getInstance().isIbeaconSoundOpen();
		mIbeaconFuncitonOpen = UserConfig.getInstance().isIbeaconFuncitonOpen();
		mIbeaconAutoJump = UserConfig.getInstance().isIbeaconAutoJump();
		mLinearBack = (LinearLayout)findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView)findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout)findViewById(R.id.linear_action_operation);
		mToggleIbeaconSound = (ToggleButton)findViewById(R.id.toggle_ibeacon_sound);
		mToggleIbeaconSwitch = (ToggleButton)findViewById(R.id.toggle_ibeacon_switch);
		mToggleIbeaconAutoJump = (ToggleButton)findViewById(R.id.toggle_ibeacon_auto_jump);
	}
	
	private void initEvent(){
		mTxtvTitle.setText("设置");
		// The operation area is hidden, and onClick has no case for it, so only the back area
		// reacts to taps.
		mLinearOperation.setVisibility(View.INVISIBLE);
		// The toggles are set before any listener is attached, so this initial sync does not fire
		// onCheckedChanged, rewrite UserConfig or switch Bluetooth.
		if(mIbeaconFuncitonOpen){
			mToggleIbeaconSwitch.setChecked(true);
		}else{
			mToggleIbeaconSwitch.setChecked(false);
		}
		if(mIbeaconSoundOpen){
			mToggleIbeaconSound.setChecked(true);
		}else{
			mToggleIbeaconSound.setChecked(false);
		}
		if(mIbeaconAutoJump){
			mToggleIbeaconAutoJump.setChecked(true);
		}else{
			mToggleIbeaconAutoJump.setChecked(false);
		}
		mLinearBack.setOnClickListener(this);
		mLinearOperation.setOnClickListener(this);
		mToggleIbeaconSound.setOnCheckedChangeListener(this);
		mToggleIbeaconSwitch.setOnCheckedChangeListener(this);
		mToggleIbeaconAutoJump.setOnCheckedChangeListener(this);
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
		switch (view.getId()) {
		case R.id.toggle_ibeacon_sound:
			if(isCheck){
				UserConfig.getInstance().setIbeaconSoundOpen(true);
			}else{
				UserConfig.getInstance().setIbeaconSoundOpen(false);
			}
			break;
		// Turning the switch on asks the adapter to enable before saving the flag, and turning it
		// off disables the adapter, so this setting controls the radio for the whole device.
		case R.id.toggle_ibeacon_switch:
			if(isCheck){
				mBluetoothAdapter.enable();//打开蓝牙
				UserConfig.getInstance().setIbeaconFuncitonOpen(true);
			}else{
				mBluetoothAdapter.disable();
				UserConfig.getInstance().setIbeaconFuncitonOpen(false);
			}
			break;
		case R.id.toggle_ibeacon_auto_jump:
			if(isCheck){
				UserConfig.getInstance().setIbeaconAutoJump(true);
			}else{
				UserConfig.getInstance().setIbeaconAutoJump(false);
			}
			break;
		default:
			break;
		}
	}
}
