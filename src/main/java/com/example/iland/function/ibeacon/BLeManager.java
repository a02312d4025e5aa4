/*
 * Process-wide singleton that owns one BLeListener, one ShakeListener, a sound pool for shake
 * feedback and the latest beacon list. init has to run first: until then the scan, shake and
 * status calls do nothing, and getBLeStatus reports cancel. As the BLeListener callback it keeps
 * the list it receives, and getIBeaconData turns that list into text.
 */
package com.example.iland.function.ibeacon;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.example.iland.R;
import com.example.iland.function.ibeacon.BLeListener.OnBLeListener;
import com.example.iland.function.ibeacon.ShakeListener.OnShakeListener;
import com.example.iland.function.ibeacon.iBeaconClass.iBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BLeManager implements OnBLeListener{
	public static final int SHAKE_SOUND_NORMAL = 1;
	public static final int SHAKE_SOUND_MATCH = 2;
	public static final int SHAKE_SOUND_NOMATCH = 3;
	public static final int SHAKE_WAIT_TIME = 2000;

	private static BLeManager s_instance = null;

	private Context mContext;
	private BLeListener mBleListener;
	private ShakeListener mShakeListener;
	private Handler mHandler;
	SoundPool mSP;
	HashMap<Integer, Integer> mMapSp;
	private List<iBeacon> mLeDevices = new ArrayList<iBeacon>();
	
	private BLeManager() {
	}
	
	/**
	 * The instance is created lazily on the first call.
	 */
	public static BLeManager getInstance() {
		if (null == s_instance) {
			s_instance = new BLeManager();
		}
		return s_instance;
	}
	
	public void init(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		// Later init calls only replace the context and handler; the listeners and sounds keep the
		// context from the first call.
		if(mBleListener == null || mShakeListener == null){
			mBleListener = new BLeListener(mContext);
			mShakeListener = new ShakeListener(mContext);
			mBleListener.setOnBLeListener(this);
			
			initSound();
		}
		
	}

	public void setOnShackListener(OnShakeListener shakeCBListener) {
		if (mShakeListener != null) {
			mShakeListener.setOnShakeListener(shakeCBListener);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void startScanDevice() {
		if (mBleListener != null) {
			// Starting a scan clears the list held by BLeListener, which is the same object stored
			// here once results have arrived.
			mBleListener.scanLeDevice(true);
		}
	}
	public void stopScanDevice() {
		if (mBleListener != null) {
			mBleListener.scanLeDevice(false);
		}
	}
	public void startShakeListener() {
		if (mShakeListener != null) {
			mShakeListener.setShakeEvent(true);
		}
	}
	public void stopShakeListener() {
		if (mShakeListener != null) {
			mShakeListener.setShakeEvent(false);
		}
	}
	
	public void setBLeStatus(int nStatus) {
		if (mBleListener != null) {
			mBleListener.setBleStatus(nStatus);
		}
	}
	public int getBLeStatus() {
		if (mBleListener != null) {
			return mBleListener.getBleStatus();
		}
		return BLeListener.BLE_STATUS_CANCEL;
	}
	
	public String getIBeaconData() {
		// With two beacons the result is "<uuid> 10 3,<uuid> 10 7"; an empty list gives an empty
		// string.
		String strIbeacons = "";
		if (mLeDevices != null) {
			for (int i = 0; i < mLeDevices.size(); i++) {
				iBeacon ibcDev = mLeDevices.get(i);
				int major = ibcDev.major;
				int minor = ibcDev.minor;
				
				String strIbeacon = ibcDev.proximityUuid+" "+major+" "+minor;
				if (strIbeacons.length() > 0) {
					strIbeacons += ",";
				}
				strIbeacons += strIbeacon;
			}
		}
		return strIbeacons;
	}
	
	@Override
	public void onBleScan(List<iBeacon> leDevices) {
		if (mLeDevices != null && leDevices != null) {
			// A null list is ignored, so the previous data is kept; otherwise the reference itself
			// is stored.
			mLeDevices = leDevices;
		}
	}
	
	public void initSound() {
		if (mSP == null) {
	    	// Allows up to 5 sounds at once on the music stream; the map links each SHAKE_SOUND
	    	// constant to the sample id that load returns.
	    	mSP = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);  
		    mMapSp = new HashMap<Integer, Integer>();  
		    mMapSp.put(SHAKE_SOUND_NORMAL, mSP.load(mContext, R.raw.shake_sound_male, 1));  
		    mMapSp.put(SHAKE_SOUND_MATCH, mSP.load(mContext, R.raw.shake_match, 1));
		    mMapSp.put(SHAKE_SOUND_NOMATCH, mSP.load(mContext, R.raw.shake_nomatch, 1));
		}
	}
	
	public void playSound(int nSoundNum, int loop) {
		if (mSP == null) {
			initSound();
		}
		// Sound numbers other than the three SHAKE_SOUND constants are ignored without playing
		// anything.
		if (mMapSp.containsKey(nSoundNum)) {
			AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);  
	        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
	        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);  
	        // Playback follows the current music volume, e.g. level 6 of a maximum 15 gives 0.4
	        // for both channels.
	        float volumnRatio = volumnCurrent / audioMaxVolumn;  
	        // loop is SoundPool's loop count: 0 plays once, -1 loops until stopped.
	        mSP.play(mMapSp.get(nSoundNum), volumnRatio, volumnRatio, 1, loop, 1f); 
		}
	}
	
	public void setCurrentLayout(boolean isMain) {
		mShakeListener.setCurrentLayout(isMain);
	}
}
