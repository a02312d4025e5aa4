/*
 * Wraps the Bluetooth LE scanner: it checks hardware support at construction, runs scans that stop
 * themselves, and collects distinct beacons parsed from scan records. Each result is parsed on the
 * callback thread, then posted to the UI thread of the Activity that must be the Context, where it
 * is deduplicated by Bluetooth address, re-sorted by signal and the whole list is handed to the
 * registered OnBLeListener. mBleStatus holds one of the BLE_STATUS codes; it is set here when
 * hardware is missing and by callers through setBleStatus.
 */
package com.example.iland.function.ibeacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.example.iland.common.UserConfig;
import com.example.iland.function.ibeacon.iBeaconClass.iBeacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi") 
public class BLeListener {
	public static final int BLE_STATUS_CANCEL = 200;
	public static final int BLE_STATUS_OK = 201;
	public static final int BLE_STATUS_NO_BT = 202;
	public static final int BLE_STATUS_NO_LE = 203;
	/**
	 * After 30000 ms (30 s) mHandler stops the scan that was started.
	 */
	private static final long BLUETOOTH_SCAN_TIME =  30000;
	public static final int BLUETOOTH_REQUESTCODE = 7071;
	
	private BluetoothAdapter mBluetoothAdapter;
	// callback of the scan currently running, so that it can be stopped later
	private BluetoothAdapter.LeScanCallback mScanningCallback;
	
	private int mBleStatus = BLE_STATUS_CANCEL;
	private Context mContext;
	/**
	 * The same list object is passed to the listener on every result, so a receiver that keeps the
	 * reference sees later additions and sorting.
	 */
	private List<iBeacon> mLeDevices = new ArrayList<iBeacon>();
	private OnBLeListener mOnBLeListener;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 */
	private Handler mHandler = new Handler();
	
	public BLeListener(Context c) {
		mContext = c;
		initBluetooth();
	}
	
	public int getBleStatus() {
		// The reset is sticky: once forced to cancel, the status stays cancel until setBleStatus
		// is called again, even if the config is switched back on.
		if (!UserConfig.getInstance().isIbeaconFuncitonOpen()){
			mBleStatus = BLE_STATUS_CANCEL;
		}
		return mBleStatus;
	}
	
	public void setBleStatus(int nStatus) {
		mBleStatus = nStatus;
	}

	private void initBluetooth() {
		// On devices without LE support mBluetoothAdapter stays null.
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mContext, "设备不支持蓝牙BLE", Toast.LENGTH_SHORT).show();
			mBleStatus = BLE_STATUS_NO_BT;
        } else {
	        BluetoothManager bluetoothManager = (BluetoothManager)	mContext.getSystemService(Context.BLUETOOTH_SERVICE);
	        mBluetoothAdapter = bluetoothManager.getAdapter();
	        if (mBluetoothAdapter == null) {
	        	Toast.makeText(mContext, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
	        	mBleStatus = BLE_STATUS_NO_BT;
	        }
        }
	}

	@SuppressWarnings("deprecation")
	public void scanLeDevice(final boolean enable) {
		// Use this check to determine whether BLE is supported on the device.  Then you can
		// selectively disable BLE-related features.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        	mBleStatus = BLE_STATUS_NO_BT;
        	return;
        }
        
        // A fresh callback object is made on every call, so a later stop call cannot refer to it;
        // that is why a started one is saved in mScanningCallback.
        final BluetoothAdapter.LeScanCallback leScanCallback =
                new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    		final iBeacon ibeacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
                    		
                            ((Activity) mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									addDevice(ibeacon);
									Collections.sort(mLeDevices,new Comparator<iBeacon>(){
										
										public int compare(iBeacon one, iBeacon other) {
											// strongest signal first
											return other.rssi - one.rssi;
									    }
									});
									mOnBLeListener.onBleScan(mLeDevices);
								}
							});
                            
                    }
        };
       

        if (enable) {
            if (mLeDevices != null) {
    			// Clearing before a new scan keeps results of the previous scan from carrying
    			// over.
    			mLeDevices.clear();
    		}
            // If Bluetooth is switched off, no scan starts, the list stays empty and the status is
            // left unchanged.
            if (mBluetoothAdapter.isEnabled()) {
            	mBluetoothAdapter.startLeScan(leScanCallback);
            	mScanningCallback = leScanCallback;
            	mHandler.postDelayed(new Runnable() {
    				
    				@Override
    				public void run() {
    					// This runnable captured this call's callback, so it stops exactly the
    					// scan started here.
    					mBluetoothAdapter.stopLeScan(leScanCallback);
    				}
    			}, BLUETOOTH_SCAN_TIME);
        	}
        } else {
        	if (mBluetoothAdapter.isEnabled()) {
        		// Falls back to the freshly built callback when no scan has been started yet.
        		mBluetoothAdapter.stopLeScan(mScanningCallback != null ? mScanningCallback : leScanCallback);
			}
        }
	}
	
	private void addDevice(iBeacon device) {
		if (device == null || mLeDevices == null) {
			return;
		}
		// Linear search by address; a repeat sighting returns early, so the first copy and its
		// rssi are kept.
		for (int i = 0; i < mLeDevices.size(); i++) {
			String btAddress = mLeDevices.get(i).bluetoothAddress;
			if (btAddress.equals(device.bluetoothAddress)) {
				return;
			}
		}
		mLeDevices.add(device);
	}

	
	public interface OnBLeListener {
		void onBleScan(List<iBeacon> leDevices);
	}
	
	public void setOnBLeListener(OnBLeListener onBLeListener) {
		mOnBLeListener = onBLeListener;
	}
	
}
