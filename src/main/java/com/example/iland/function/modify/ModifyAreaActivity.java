/*
 * Lets the user pick a province and a city on two linked wheels and returns the pair to the caller
 * as the activity result. onCreate reads the caller's saved province and city from the intent,
 * binds the views, starts a single location request and fills the wheels. The wheels first show
 * the saved area, and the location fix moves them only when no usable saved area was passed.
 * Moving the province wheel reloads the city list, and moving the city wheel updates
 * mCurrentCityName. Submit sends back mCurrentProviceName and mCurrentCityName.
 */
package com.example.iland.function.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.util.BaiduMapUtil;
import com.example.iland.widget.selectAddress.ArrayWheelAdapter;
import com.example.iland.widget.selectAddress.OnWheelChangedListener;
import com.example.iland.widget.selectAddress.WheelView;

public class ModifyAreaActivity extends BaseActivity implements 
		View.OnClickListener, OnWheelChangedListener {

	private Context mContext;
	private LinearLayout mLinearBack; //返回键
	private TextView mTxtvTitle; //标题
	private LinearLayout mLinearOperation; //加号
	private LinearLayout mLinearAreaLocation; //定位布局
	private TextView mTxtvLocation; //定位地址
	private WheelView mWheelProvince; //省份
	private WheelView mWheelCity; //城市
	private Button mBtnSubmit; //提交

	private String mUserProvince; //用户填写的省份
	private String mUserCity; //用户填写的城市
	private String mLocProvince; //定位省份
	private String mLocCity; //定位城市
	
	/**
	 * Selectors for setDefault: SET_LAST_AREA preselects the area passed in by the caller, and
	 * SET_LOC_AREA preselects the one from the last location fix.
	 */
	private final int SET_LOC_AREA = 0;
	private final int SET_LAST_AREA = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_area);
		mContext = this;
		// The loading indicator stays up until the location callback runs cancelLoading, whether
		// or not the fix carried a province and a city.
		showLoading("加载位置");
		mUserProvince = getIntent().getStringExtra("UserProvince");
		mUserCity = getIntent().getStringExtra("UserCity");
		// Order matters: initView binds the widgets that initEvent then wires up, and setUpData
		// then fills the wheels.
		initView();
		initEvent();
		setUpData();
	}
	
	private void initView() {
		mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);
		mLinearAreaLocation = (LinearLayout) findViewById(R.id.linear_area_location);
		mTxtvLocation = (TextView) findViewById(R.id.txtv_area_location);
		mWheelProvince = (WheelView) findViewById(R.id.wheel_area_province);
		mWheelCity = (WheelView) findViewById(R.id.wheel_area_city);
		mBtnSubmit = (Button) findViewById(R.id.btn_area_submit);
	}
	
	private void initEvent() {
		mTxtvTitle.setText("修改地区");
		mLinearOperation.setVisibility(View.INVISIBLE);
		mLinearBack.setOnClickListener(this);
		mWheelProvince.addChangingListener(this);
		mWheelCity.addChangingListener(this);
		mBtnSubmit.setOnClickListener(this);
		mLinearAreaLocation.setOnClickListener(this);

		BaiduMapUtil.getInstance().registerLocation(mContext, mBDListener);
		BaiduMapUtil.getInstance().startLocation();
	}
	
	private BDLocationListener mBDListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocProvince = location.getProvince();
			mLocCity = location.getCity();
			// A fix without a province or a city leaves the wheels and the location text
			// untouched, but loading is still cancelled below.
			if (mLocProvince != null && mLocCity != null) {
				mTxtvLocation.setText(mLocProvince + mLocCity); //显示定位地址
				//第一次进去,设置省份和城市
				int pinit = -1;
				// The located area only overrides the wheels when the caller passed no saved area;
				// otherwise setDefault(SET_LAST_AREA) has already positioned them.
				if (mUserProvince == null || mUserCity == null || "".equals(mUserProvince) || "".equals(mUserCity)) {
					if (!"".equals(mLocProvince)) {
						pinit = getProvinceCode(mLocProvince);
						mWheelProvince.setCurrentItem(pinit);
					}
					// The city is looked up only when a province index was taken; an empty located
					// province leaves pinit at -1 and skips this step.
					if (!"".equals(mLocCity) && pinit >= 0) {
						int cinit = getCityCode(pinit, mLocCity);
						mWheelCity.setCurrentItem(cinit);
					}
				}
			}
			cancelLoading();
			// Location stops after the first callback, so the location row later reuses the stored
			// mLocProvince and mLocCity rather than locating again.
			BaiduMapUtil.getInstance().stopLocation();
		}
	};

	/**
	 * 设置数据源
	 */
	public void setUpData() {

		// Must run first, because the province adapter and updateCities read mProvinceDatas and
		// mCitisDatasMap.
		initProvinceDatas(); //初始化省份城市地区信息 

		mWheelProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
		// 设置可见条目数量
		mWheelProvince.setVisibleItems(7);
		mWheelCity.setVisibleItems(7);
		// Loads the cities for the current province and sets mCurrentProviceName and
		// mCurrentCityName, so submit has values even if the wheels are never moved.
		updateCities();
		
		//设置默认省份城市地区
		setDefault(SET_LAST_AREA);
	}
	
	/**
	 * 设置默认地址
	 * @param type 设置类型
	 */
	public void setDefault(int type) {
		if(type == SET_LAST_AREA) {
			//默认省份为最后填写的省份，城市为最后填写的城市
			if (mUserProvince != null && !"".equals(mUserProvince) && !"null".equals(mUserProvince)) {
				if (mUserCity != null && !"".equals(mUserCity) && !"null".equals(mUserCity)) {
					int pcinit = getProvinceCode(mUserProvince);
					mWheelProvince.setCurrentItem(pcinit);
					// The city index is resolved within the province just chosen, so the province
					// wheel is set first.
					pcinit = getCityCode(pcinit, mUserCity);
					mWheelCity.setCurrentItem(pcinit);
				}
			}
		} else if(type == SET_LOC_AREA) {
			//默认省份为定位省份，城市为定位城市
			if (mLocProvince != null && !"".equals(mLocProvince) && !"null".equals(mLocProvince)) {
				if (mLocCity != null && !"".equals(mLocCity) && !"null".equals(mLocCity)) {
					int pcinit = getProvinceCode(mLocProvince);
					mWheelProvince.setCurrentItem(pcinit);
					pcinit = getCityCode(pcinit, mLocCity);
					mWheelCity.setCurrentItem(pcinit);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_area_location: //重新定位
			// Re-applies the last located area; this does nothing until a fix with both a province
			// and a city has arrived.
			setDefault(SET_LOC_AREA);
			break;
		case R.id.btn_area_submit: //提交
			showSelectedResult();
			break;
		case R.id.linear_action_back: //返回
			finish();
			break;
		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Example: with the province wheel at index 2, mProvinceDatas[2] becomes the current
		// province, its cities fill the city wheel, and the city wheel resets to index 0.
		int pCurrent = mWheelProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province with no city entry gets a single empty city, so the wheel still has one item
		// and updateAreas can read index 0.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mWheelCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mWheelCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = mWheelCity.getCurrentItem();
		// The city name is read by the current province and the city wheel index; this value is
		// what submit returns.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mWheelProvince) {
			updateCities();
		} else if (wheel == mWheelCity) {
			updateAreas();
		}
	}
	
	//返回结果
	private void showSelectedResult() {
		Intent data = new Intent();
		// The caller reads the results under the keys "Provice" and "City".
		data.putExtra("Provice",mCurrentProviceName);
		data.putExtra("City", mCurrentCityName);
		setResult(RESULT_OK,data);
		finish();
	}
}
