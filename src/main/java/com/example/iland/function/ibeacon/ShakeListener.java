/*
 * Detects shakes from the accelerometer and reports them to the single registered OnShakeListener.
 * setShakeEvent(true) registers for readings at normal delay, and false unregisters. Each reading
 * with any axis beyond the threshold calls OnShake, so one vigorous shake can produce several
 * calls. setCurrentLayout picks the higher threshold.
 */
package com.example.iland.function.ibeacon;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {
	private Context mContext;
	private OnShakeListener mOnShakeListener;
	private SensorManager mSensorManager;
	private boolean mIsMain = false;

	public ShakeListener(Context context) {
		this.mContext = context;
		initShakeEvent();
	}

	private void initShakeEvent() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);

	}

	// 开/关 摇动检测
	public void setShakeEvent(boolean isStart) {
		if (isStart) {
			Sensor sensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			mSensorManager.unregisterListener(this);
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		// Readings are in m/s² and include gravity (about 9.8), so exceeding 13 needs extra motion
		// on an axis. For example, x=14 fires, but with mIsMain set the limit is 15 and it does
		// not.
		int max = 13;// X,Y,Z方向的阀值
		if(mIsMain){
			max = 15;
		}
		// If no listener has been set, readings are ignored.
		if (null != mOnShakeListener
				&& sensorType == Sensor.TYPE_ACCELEROMETER
				// X,Y,Z方向的检测为max的阀值
				&& ((Math.abs(values[0]) > max) || (Math.abs(values[1]) > max) || (Math
						.abs(values[2]) > max))) {
			mOnShakeListener.OnShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public interface OnShakeListener {
		void OnShake();
		void BeginShake();
		void EndShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.mOnShakeListener = listener;
	}
	
	public void setCurrentLayout(boolean isMain) {
		mIsMain = isMain;
	}
}
