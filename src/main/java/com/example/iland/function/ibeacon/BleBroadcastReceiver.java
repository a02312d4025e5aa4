/*
 * Tracks Bluetooth adapter on/off changes through one receiver registered on the Activity it is
 * given, and mirrors the enabled state into both the BLeManager status and the user config flag.
 * Registration and unregistration have to be paired on the same Activity.
 */
package com.example.iland.function.ibeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.iland.common.UserConfig;

public class BleBroadcastReceiver {
	private Context mContext;

	public BleBroadcastReceiver(Context context) {
		mContext = context;
	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the adapter state at the moment the broadcast arrives rather than the state
			// carried in the intent.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			String action = intent.getAction();
			if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
			}
			if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
			}
			// Only state changes update anything; connect and disconnect broadcasts are received
			// but do nothing.
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				// isEnabled is true only in the fully on state, so both turning-on and turning-off
				// broadcasts map to cancel.
				if (bluetoothAdapter.isEnabled()) {
					BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_OK);
					UserConfig.getInstance().setIbeaconFuncitonOpen(true);
				}else{
					BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_CANCEL);
					UserConfig.getInstance().setIbeaconFuncitonOpen(false);
				}
			}
		}
	};
	
	/**
	 * The same receiver is registered once for each of the three filters, and the context must be
	 * an Activity or the cast throws.
	 */
	public void registerBlueToothBoradcastReceiver() {
		// 创建一个广播的Filter
		IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 创建一个广播的Filter
		IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		// 创建一个广播的Filter
		IntentFilter disConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// 注册广播接收器 stateChangeReceiver
		((Activity) mContext).registerReceiver(stateChangeReceiver, stateChangeFilter);
		((Activity) mContext).registerReceiver(stateChangeReceiver, connectedFilter);
		((Activity) mContext).registerReceiver(stateChangeReceiver, disConnectedFilter);
	}

	public void unRegisterBlueToothBoradcastReceiver() {
		((Activity) mContext).unregisterReceiver(stateChangeReceiver);
	}
}
