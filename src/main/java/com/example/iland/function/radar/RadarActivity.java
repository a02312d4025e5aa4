/*
 * Shows a radar screen that gets a location fix, asks the server for nearby scenes and puts up to
 * ten of them in fixed slots the user can tap. onCreate picks one of three layouts, binds the
 * views, wires the clicks and starts locating. The location listener hands a usable fix to
 * getNearbyScene, which stops locating and sends the request. The response listener parses the
 * reply into mSceneList and calls showAccessPoint, and onClick reads the same list by slot index.
 * The "FromType" extra decides whether a chosen scene URL opens MainActivity or is returned to the
 * calling screen as a result.
 */
package com.example.iland.function.radar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.function.main.MainActivity;
import com.example.iland.model.SceneModel;
import com.example.iland.util.BaiduMapUtil;
import com.example.iland.util.CommonUtil;
import com.example.iland.widget.CircularImageView;

import java.util.ArrayList;

/**
 * 执行雷达页面的类
 */
public class RadarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used for toasts, intents and the location registration.
	 */
	private Context mContext;
	/**
	 * Read from the "FromType" extra, 0 when absent; 1 hides the back button, sends a tapped scene
	 * to MainActivity and opens the map without waiting for a result.
	 */
	private int mFromType;

	private ImageView mImgvRadarRound;
	private Button mBtnRadarBack;
	private Button mBtnRadarMap;
	private TextView mTxtvRadarName;
	private LinearLayout mLinearRaderFirst;
	private Button mBtnRaderFirst;
	private TextView mTxtvRaderFirst;
	private LinearLayout mLinearRaderSecond;
	private Button mBtnRaderSecond;
	private TextView mTxtvRaderSecond;
	private LinearLayout mLinearRaderThird;
	private Button mBtnRaderThird;
	private TextView mTxtvRaderThird;
	private LinearLayout mLinearRaderFourth;
	private Button mBtnRaderFourth;
	private TextView mTxtvRaderFourth;
	private LinearLayout mLinearRaderFirth;
	private Button mBtnRaderFirth;
	private TextView mTxtvRaderFirth;
	private LinearLayout mLinearRaderSixth;
	private Button mBtnRaderSixth;
	private TextView mTxtvRaderSixth;
	private LinearLayout mLinearRaderSeventh;
	private Button mBtnRaderSeventh;
	private TextView mTxtvRaderSeventh;
	private LinearLayout mLinearRaderEighth;
	private Button mBtnRaderEighth;
	private TextView mTxtvRaderEighth;
	private LinearLayout mLinearRaderNinth;
	private Button mBtnRaderNinth;
	private TextView mTxtvRaderNinth;
	private LinearLayout mLinearRaderTenth;
	private Button mBtnRaderTenth;
	private TextView mTxtvRaderTenth;
	private CircularImageView mCircularRadarHead;
	private RelativeLayout mRelatRadarStar;

	/**
	 * Loaded in initView and started on the rotating round image in initEvent.
	 */
	private Animation mAnimation;

	/**
	 * Static, so it is shared by every instance in the process and survives between visits;
	 * onDestroy moves it 0 to 1 to 2 and back to 0, and onCreate uses it to pick the layout.
	 */
	private static int mLayoutType = 0;

	/**
	 * Stays null until a server reply arrives; each reply replaces it with a new list, and entry i
	 * feeds slot i+1 both in showAccessPoint and in onClick.
	 */
	private ArrayList<SceneModel> mSceneList;

	/**
	 * Hold the last coordinates the location listener received; a coordinate equal to
	 * Double.MIN_VALUE counts as no usable fix.
	 */
	private double mLongitude;
	private double mLatidude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this call has
		// to stay ahead of the layout choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Example: the first screen opened in a process uses activity_radar, the next one
		// activity_radar_2, then activity_radar_3, then activity_radar again, because onDestroy
		// advances the counter each time.
		if (mLayoutType == 0) {
			setContentView(R.layout.activity_radar);
		} else if (mLayoutType == 1) {
			setContentView(R.layout.activity_radar_2);
		} else if (mLayoutType == 2) {
			setContentView(R.layout.activity_radar_3);
		}

		mContext = RadarActivity.this;
		mFromType = getIntent().getIntExtra("FromType", 0);
		// initView must run before initEvent, which uses the bound views, and locating starts last
		// so that any fix that arrives finds the views already bound.
		initView();
		initEvent();
		initLocation();
	}

	private void initLocation() {
		// The listener is registered before locating starts so that fixes reach it; onDestroy
		// removes it again.
		BaiduMapUtil.getInstance().registerLocation(mContext, mBDLocationListener);
		BaiduMapUtil.getInstance().startLocation();
	}

	private void initView() {
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_radar);
		mImgvRadarRound = (ImageView) findViewById(R.id.imgv_radar_round);
		mCircularRadarHead = (CircularImageView) findViewById(R.id.circular_radar_head);
		mTxtvRadarName = (TextView) findViewById(R.id.txtv_radar_name);
		mBtnRadarBack = (Button) findViewById(R.id.btn_radar_back);
		mBtnRadarMap = (Button) findViewById(R.id.btn_radar_map);
		mRelatRadarStar = (RelativeLayout) findViewById(R.id.relat_radar_star);
		// Each of the ten slots is a LinearLayout that takes the click, a Button whose image shows
		// the scene type, and a TextView for the scene name.
		mLinearRaderFirst = (LinearLayout) findViewById(R.id.linear_rader_first);
		mBtnRaderFirst = (Button) findViewById(R.id.btn_rader_first);
		mTxtvRaderFirst = (TextView) findViewById(R.id.txtv_rader_first);
		mLinearRaderSecond = (LinearLayout) findViewById(R.id.linear_rader_second);
		mBtnRaderSecond = (Button) findViewById(R.id.btn_rader_second);
		mTxtvRaderSecond = (TextView) findViewById(R.id.txtv_rader_second);
		mLinearRaderThird = (LinearLayout) findViewById(R.id.linear_rader_third);
		mBtnRaderThird = (Button) findViewById(R.id.btn_rader_third);
		mTxtvRaderThird = (TextView) findViewById(R.id.txtv_rader_third);
		mLinearRaderFourth = (LinearLayout) findViewById(R.id.linear_rader_fourth);
		mBtnRaderFourth = (Button) findViewById(R.id.btn_rader_fourth);
		mTxtvRaderFourth = (TextView) findViewById(R.id.txtv_rader_fourth);
		mLinearRaderFirth = (LinearLayout) findViewById(R.id.linear_rader_firth);
		mBtnRaderFirth = (Button) findViewById(R.id.btn_rader_firth);
		mTxtvRaderFirth = (TextView) findViewById(R.id.txtv_rader_firth);
		mLinearRaderSixth = (LinearLayout) findViewById(R.id.linear_rader_sixth);
		mBtnRaderSixth = (Button) findViewById(R.id.btn_rader_sixth);
		mTxtvRaderSixth = (TextView) findViewById(R.id.txtv_rader_sixth);
		mLinearRaderSeventh = (LinearLayout) findViewById(R.id.linear_rader_seventh);
		mBtnRaderSeventh = (Button) findViewById(R.id.btn_rader_seventh);
		mTxtvRaderSeventh = (TextView) findViewById(R.id.txtv_rader_seventh);
		
		mLinearRaderEighth = (LinearLayout) findViewById(R.id.linear_rader_eighth);
		mBtnRaderEighth = (Button) findViewById(R.id.btn_rader_eighth);
		mTxtvRaderEighth = (TextView) findViewById(R.id.txtv_rader_eighth);
		mLinearRaderNinth = (LinearLayout) findViewById(R.id.linear_rader_ninth);
		mBtnRaderNinth = (Button) findViewById(R.id.btn_rader_ninth);
		mTxtvRaderNinth = (TextView) findViewById(R.id.txtv_rader_ninth);
		mLinearRaderTenth = (LinearLayout) findViewById(R.id.linear_rader_tenth);
		mBtnRaderTenth = (Button) findViewById(R.id.btn_rader_tenth);
		mTxtvRaderTenth = (TextView) findViewById(R.id.txtv_rader_tenth);
	}

	private void initEvent() {
		// The sweep animation only starts if loading it returned an animation.
		if (mAnimation != null) {
			mImgvRadarRound.startAnimation(mAnimation);
		}

		// INVISIBLE hides the back button but keeps its space, so the rest of the layout does not
		// shift.
		if (mFromType == 1) {
			mBtnRadarBack.setVisibility(View.INVISIBLE);
		}

		// Every click on the back and map buttons and on the ten slot layouts goes to onClick,
		// which tells them apart by view id.
		mBtnRadarBack.setOnClickListener(this);
		mBtnRadarMap.setOnClickListener(this);
		mLinearRaderFirst.setOnClickListener(this);
		mLinearRaderSecond.setOnClickListener(this);
		mLinearRaderThird.setOnClickListener(this);
		mLinearRaderFourth.setOnClickListener(this);
		mLinearRaderFirth.setOnClickListener(this);
		mLinearRaderSixth.setOnClickListener(this);
		mLinearRaderSeventh.setOnClickListener(this);
		mLinearRaderEighth.setOnClickListener(this);
		mLinearRaderNinth.setOnClickListener(this);
		mLinearRaderTenth.setOnClickListener(this);
	}

	/**
	 * 获得附近的场景
	 * 
	 */
	private void getNearbyScene(double longitude, double latitude) {
		// Locating is stopped before the request so that the fix in hand is the one used, and only
		// if it is still running.
		Log.e("在getNearbyScene方法中开始获取场景", "开始关闭百度定位");
		if(BaiduMapUtil.getInstance().isLocationStarted()){
			BaiduMapUtil.getInstance().stopLocation();
		}
		
		Log.e("在getNearbyScene方法中开始获取场景", "成功关闭百度定位");		
		
		Log.e("在getNearbyScene方法中开始获取场景", longitude + " " + latitude);

		// The helper is given this activity before each request; a reply goes to
		// getNearbySceneListener and a failure goes to mErrorListener.
		ConnectHelper.getInstance().init(this);
		ConnectHelper.getInstance().getNearbyScene(longitude, latitude, getNearbySceneListener,
				mErrorListener);

		Log.e("在getNearbyScene方法中开始获取场景", longitude + " " + latitude);
	}

	/**
	 * 发送请求得到场景后的监听器
	 */
	Response.Listener<String> getNearbySceneListener = new Response.Listener<String>() {

		// Parses the reply; the parser fills the list and returns 0 for success, any other code
		// meaning the server reported a failure.
		@Override
		public void onResponse(String arg0) {
			Log.e("场景Json", arg0);
			try {
				ConnectResponseParser connectResponseParser = new ConnectResponseParser();
				// A fresh list is made for every reply, so an old list is never mixed with a new
				// one.
				mSceneList = new ArrayList<SceneModel>();
				// 加载成功
				if (connectResponseParser.parserNearbyScene(arg0, mSceneList) == 0) {
					// A successful but empty reply only shows a toast and leaves the slots as they
					// are.
					if (mSceneList.size() <= 0) {
						Toast.makeText(mContext, "未找到相应场景", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "获得场景成功", Toast.LENGTH_SHORT).show();

						showAccessPoint();
					}
				} else {
					Toast.makeText(mContext, "获得场景错误", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(mContext, "获得场景错误", Toast.LENGTH_LONG).show();
			}
		}
	};

	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			Log.e("请求错误", arg0.getMessage(), arg0);
			Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Makes the star container visible and fills the slots in list order. Example: with three
	 * scenes, slots one to three get a name and an image, and slots four to ten are left
	 * untouched. Entries past the tenth are never shown, and a null entry leaves its slot
	 * unchanged.
	 */
	private void showAccessPoint() {
		if (mSceneList != null) {
			mRelatRadarStar.setVisibility(View.VISIBLE);

			// 设置场景1的显示
			if (mSceneList.size() > 0 && mSceneList.get(0) != null) {
				mLinearRaderFirst.setVisibility(View.VISIBLE);
				mTxtvRaderFirst.setText(mSceneList.get(0).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(0).getSceneType(), mBtnRaderFirst);
			}

			// 设置场景2的显示
			if (mSceneList.size() > 1 && mSceneList.get(1) != null) {
				mLinearRaderSecond.setVisibility(View.VISIBLE);
				mTxtvRaderSecond.setText(mSceneList.get(1).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(1).getSceneType(), mBtnRaderSecond);
			}

			// 设置场景3的显示
			if (mSceneList.size() > 2 && mSceneList.get(2) != null) {
				mLinearRaderThird.setVisibility(View.VISIBLE);
				mTxtvRaderThird.setText(mSceneList.get(2).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(2).getSceneType(), mBtnRaderThird);
			}

			// 设置场景4的显示
			if (mSceneList.size() > 3 && mSceneList.get(3) != null) {
				mLinearRaderFourth.setVisibility(View.VISIBLE);
				mTxtvRaderFourth.setText(mSceneList.get(3).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(3).getSceneType(), mBtnRaderFourth);
			}

			// 设置场景5的显示
			if (mSceneList.size() > 4 && mSceneList.get(4) != null) {
				mLinearRaderFirth.setVisibility(View.VISIBLE);
				mTxtvRaderFirth.setText(mSceneList.get(4).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(4).getSceneType(), mBtnRaderFirth);
			}

			// 设置场景6的显示
			if (mSceneList.size() > 5 && mSceneList.get(5) != null) {
				mLinearRaderSixth.setVisibility(View.VISIBLE);
				mTxtvRaderSixth.setText(mSceneList.get(5).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(5).getSceneType(), mBtnRaderSixth);
			}

			// 设置场景7的显示
			if (mSceneList.size() > 6 && mSceneList.get(6) != null) {
				mLinearRaderSeventh.setVisibility(View.VISIBLE);
				mTxtvRaderSeventh.setText(mSceneList.get(6).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(6).getSceneType(), mBtnRaderSeventh);
			}
			
			// 设置场景8的显示
			if (mSceneList.size() > 7 && mSceneList.get(7) != null) {
				mLinearRaderEighth.setVisibility(View.VISIBLE);
				mTxtvRaderEighth.setText(mSceneList.get(7).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(7).getSceneType(), mBtnRaderEighth);
			}

			// 设置场景9的显示
			if (mSceneList.size() > 8 && mSceneList.get(8) != null) {
				mLinearRaderNinth.setVisibility(View.VISIBLE);
				mTxtvRaderNinth.setText(mSceneList.get(8).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(8).getSceneType(), mBtnRaderNinth);
			}

			// 设置场景10的显示
			if (mSceneList.size() > 9 && mSceneList.get(9) != null) {
				mLinearRaderTenth.setVisibility(View.VISIBLE);
				mTxtvRaderTenth.setText(mSceneList.get(9).getName());
				
				CommonUtil.setSceneImg(mSceneList.get(9).getSceneType(), mBtnRaderTenth);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_radar_back:
			finish();
			break;
		case R.id.btn_radar_map:
			// 在进入地图前关闭定位
			if(BaiduMapUtil.getInstance().isLocationStarted()){
				BaiduMapUtil.getInstance().stopLocation();
			}
			
			// With FromType 1 the map screen gets the same FromType and no result is awaited;
			// otherwise request code 50004 makes onActivityResult forward the map screen's choice
			// to this screen's caller.
			Intent intent = new Intent();
			intent.setClass(RadarActivity.this, RadarMapActivity.class);
			// 如果是雷达键进入，直接显示并切换到地图，不需要获取数据返回在主页显示
			if (mFromType == 1) {
				intent.putExtra("FromType", mFromType);
				this.startActivity(intent);
			} else {
				startActivityForResult(intent, 50004);
			}
			break;
		case R.id.linear_rader_first:
			// A tap only acts if the list has an entry for that slot. Example: tapping the first
			// slot with one scene and FromType 1 starts MainActivity with that scene's long URL as
			// "radarUrl" and closes this screen. With any other FromType the URL is returned as
			// "WebUrl" with RESULT_OK.
			if (mSceneList.size() > 0) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(0).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(0).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_second:

			// Same handling as the first slot, using entry 1; each slot below uses the entry one
			// lower than its position.
			if (mSceneList.size() > 1) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(1).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(1).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_third:
			if (mSceneList.size() > 2) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(2).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(2).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_fourth:
			if (mSceneList.size() > 3) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(3).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(3).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_firth:
			if (mSceneList.size() > 4) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(4).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(4).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_sixth:
			if (mSceneList.size() > 5) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(5).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(5).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_seventh:
			if (mSceneList.size() > 6) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(6).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(6).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_eighth:
			if (mSceneList.size() > 7) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(7).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(7).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_ninth:
			if (mSceneList.size() > 8) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(8).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(8).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.linear_rader_tenth:
			// Example: with nine scenes in the list, the size check fails here and tapping the
			// tenth slot does nothing.
			if (mSceneList.size() > 9) {
				if (mFromType == 1) {
					intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("radarUrl", mSceneList.get(9).getLongUrl());
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("WebUrl", mSceneList.get(9).getLongUrl());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The listener holds this screen, and locating still runs when no usable fix came: the
		// singleton lets go of both.
		BaiduMapUtil.getInstance().unRegisterLocation(mBDLocationListener);
		// Advances the shared layout counter so the next radar screen uses the next layout: 0
		// becomes 1, 1 becomes 2, and 2 wraps back to 0.
		if (mLayoutType == 2) {
			mLayoutType = 0;
		} else {
			mLayoutType++;
		}
	}

	/**
	 * 执行在地图页面返回并返回场景地址到主页的操作
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从RadarMapActivity获得最终选择的场景，进行处理在主页显示
		if (requestCode == 50004 && data != null) {

			// Any reply from the map screen that carries data is passed on, whatever its result
			// code; its "WebUrl" becomes this screen's result, and the screen then closes so the
			// caller receives it.
			Intent intent = new Intent();
			intent.putExtra("WebUrl", data.getStringExtra("WebUrl"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Holds the no-GPS dialog; it is built the first time a fix without usable coordinates arrives
	 * and reused after that.
	 */
	AlertDialog dialog=null;
	/**
	 * 百度定位服务监听器
	 */
	private BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, so nothing is requested and no dialog is shown.
			if (location != null) {
				Log.e("定位经纬度数据",
						String.valueOf(location.getLongitude()) + " " + location.getLatitude());
				mLongitude = location.getLongitude();
				mLatidude = location.getLatitude();

				// A usable fix starts the scene request; if either coordinate is Double.MIN_VALUE,
				// the dialog asking the user to change settings is shown instead.
				if (mLongitude != Double.MIN_VALUE && mLatidude != Double.MIN_VALUE) {
					Log.e("开始获取当前位置的场景", "开始获取当前位置的场景");
					getNearbyScene(mLongitude, mLatidude);
				} else {
					if (dialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(RadarActivity.this);
						View v = LayoutInflater.from(RadarActivity.this).inflate(
								R.layout.dialog_no_gps, null);
						builder.setView(v);
						v.findViewById(R.id.tv_no_gps_cancel).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The field is already assigned by the time this click can
										// happen, because the button only exists inside the dialog
										// once it has been created and shown.
										dialog.dismiss();
									}
								});
						v.findViewById(R.id.tv_no_gps_ok).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 直接跳转到对应页面
										Uri packageURI = Uri.parse("package:com.example.iland");
										// Opens the system's app details settings page for the
										// package named in the URI.
										Intent intent = new Intent(
												android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
												packageURI);
										startActivity(intent);
									}
								});
						dialog = builder.create();
					}
					// The dialog is shown only when it is not already on screen, so repeated
					// unusable fixes reuse one dialog instead of stacking them.
					if (dialog != null && !dialog.isShowing())
						dialog.show();
				}
			}
		}
	};
}
