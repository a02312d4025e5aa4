/*
 * Edits one field chosen by the integer ModifyType extra and hands the new value back as the
 * activity result. onCreate reads the type and the current value. initView picks the layout, where
 * type 2002 shows a phone-and-code layout instead of the plain text box, and creates the countdown
 * timer. initEvent then sets the titles and listeners. For type 2002 the user requests an SMS code
 * through ConnectHelper, and a 60-second timer locks the request button meanwhile. On submit the
 * entered code is returned with the number, which must still equal the number the code was
 * requested for.
 */
package com.example.iland.function.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.data.ConnectHelper;
import com.example.iland.model.SmsModel;
import com.example.iland.util.CommonUtil;
import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private ImageView mImgvModifyBack; //退出键
	private TextView mTxtvModifyTitle; //修改标题
	private Button mBtnModifyOk; //保存键
	private LinearLayout mContentLayout;
	private TextView mContentTitle;
	private EditText mEditModifyInput; //修改内容
	private String mModifyInfo; //修改信息
	private String mTelBack; //获取验证码时的手机号码
	private LinearLayout mTelCheckLayout; //验证手机布局
	private EditText mTel; //手机号码
	private EditText mCode; //验证码
	private String mCodeFromLocal; //输入的验证码，随结果交给服务器核对
	private String mCodeFromService; //服务器验证码：服务器不再发回，由它在保存时核对
	private TextView mCodeGet; //获取验证码
	private MyCountDownTimer mCountDownTimer; // 验证码刷新计时器
	/**
	 * Together with countDownInterval, the request button is locked for 60 seconds with a tick
	 * every second.
	 */
	private static final int millisInFuture = 60 * 1000;
	private static final int countDownInterval = 1000;
	
	/**
	 * Stays -1 when the extra is absent; no title case then matches, and the plain text layout is
	 * shown.
	 */
	private int mModifyType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_info);
		mContext = this;
		mModifyType = getIntent().getIntExtra("ModifyType", -1);
		mModifyInfo = getIntent().getStringExtra("ModifyInfo");
		initView();
		initEvent();
	}
	
	private void initView() {
		mImgvModifyBack = (ImageView) findViewById(R.id.imgv_modify_back);
		mTxtvModifyTitle = (TextView) findViewById(R.id.txtv_modify_title);
		mBtnModifyOk = (Button) findViewById(R.id.btn_modify_ok);
		mContentLayout = (LinearLayout) findViewById(R.id.act_modify_info_content_layout);
		mContentTitle = (TextView) findViewById(R.id.act_modify_info_content_title);
		mEditModifyInput = (EditText) findViewById(R.id.edit_modify_input);
		mTelCheckLayout = (LinearLayout) findViewById(R.id.act_modify_info_tel_check_layout);
		mTel = (EditText) findViewById(R.id.act_modify_info_tel);
		mCode = (EditText) findViewById(R.id.act_modify_info_code);
		mCodeGet = (TextView) findViewById(R.id.act_modify_info_tel_check);
		// The layout is chosen here, before initEvent fills in the titles and text.
		setLayoutType(mModifyType);
		mCountDownTimer = new MyCountDownTimer(millisInFuture, countDownInterval);
	}
	
	private void initEvent() {
			// Codes 2001 to 2009 each pick one title string, used for both the header and the
			// content label; any other value leaves both unset.
			switch (mModifyType) { //根据类型选择对应的标题
			case 2001:
				mTxtvModifyTitle.setText(getString(R.string.text_string_nickname));
				mContentTitle.setText(getString(R.string.text_string_nickname));
				break;
			case 2002:
				mTxtvModifyTitle.setText(getString(R.string.text_string_tel));
				mContentTitle.setText(getString(R.string.text_string_tel));
				break;
			case 2003:
				mTxtvModifyTitle.setText(getString(R.string.text_string_signature));
				mContentTitle.setText(getString(R.string.text_string_signature));
				break;
			case 2004:
				mTxtvModifyTitle.setText(getString(R.string.text_string_create_name));
				mContentTitle.setText(getString(R.string.text_string_create_name));
				break;
			case 2005:
				mTxtvModifyTitle.setText(getString(R.string.text_string_create_writer));
				mContentTitle.setText(getString(R.string.text_string_create_writer));
				break;
			case 2006:
				mTxtvModifyTitle.setText(getString(R.string.text_string_brief_introduction));
				mContentTitle.setText(getString(R.string.text_string_brief_introduction));
				break;
			case 2007:
				mTxtvModifyTitle.setText(getString(R.string.text_string_action_name));
				mContentTitle.setText(getString(R.string.text_string_action_name));
				break;
			case 2008:
				mTxtvModifyTitle.setText(getString(R.string.text_string_action_parter));
				mContentTitle.setText(getString(R.string.text_string_action_parter));
				break;
			case 2009:
				mTxtvModifyTitle.setText(getString(R.string.text_string_action_info));
				mContentTitle.setText(getString(R.string.text_string_action_info));
				break;
			}
			// For type 2002 this text goes into the hidden box, and the phone field starts empty.
			mEditModifyInput.setText(mModifyInfo); //显示修改内容
		mImgvModifyBack.setOnClickListener(this);
		mBtnModifyOk.setOnClickListener(this);
		mCodeGet.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_modify_back: //返回上一个界面，不做任何修改
			finish();
			break;
		case R.id.btn_modify_ok:
			mModifyInfo = mEditModifyInput.getText().toString(); 
			//1.用户昵称为空
			if (mModifyType == 2001 && TextUtils.isEmpty(mModifyInfo)) {
				Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
				break; 
			}
			//2.修改内容为空
			if (mModifyInfo == null && "".equals(mModifyInfo)) {
				Intent data = new Intent();
				data.putExtra("ModifyType",mModifyType);
				data.putExtra("ModifyInfo","");
				setResult(RESULT_OK,data);
				finish();
				break;
			}
			//3.是否已填写验证码（验证码由服务器在保存时核对）
			if (mModifyType == 2002) {
				mCodeFromLocal = mCode.getText().toString();
				if (TextUtils.isEmpty(mCodeFromLocal)) {
					Toast.makeText(mContext, "验证码错误", Toast.LENGTH_SHORT).show();
					break;
				}
				// mTelBack is set only when a code is requested; without a request it is null, so
				// equals fails and the user is asked to request a code.
				if (!mTel.getText().toString().equals(mTelBack)) {
					Toast.makeText(mContext, "手机已修改，请重新获取验证码", Toast.LENGTH_SHORT).show();
					break;
				}
				mModifyInfo = mTel.getText().toString();
			}
			Intent data = new Intent();
			data.putExtra("ModifyType",mModifyType);
			data.putExtra("ModifyInfo",mModifyInfo);
			// For the other types mCodeFromLocal is never assigned, so ModifyCode is sent as null.
			data.putExtra("ModifyCode",mCodeFromLocal);
			setResult(RESULT_OK,data);
			finish();
			break;
		case R.id.act_modify_info_tel_check: //获取验证码
			getCode();
			break;
		}
	}
	
	private void setLayoutType(int modifyType) {
		if (modifyType == 2002) {
			mContentLayout.setVisibility(View.GONE);
			mTelCheckLayout.setVisibility(View.VISIBLE);
		} else {
			mContentLayout.setVisibility(View.VISIBLE);
			mTelCheckLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode() {
		//输入为空
		if (TextUtils.isEmpty(mTel.getText())) {
			Toast.makeText(mContext, getString(R.string.text_string_tel_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		//手机号码格式错误
		if (!CommonUtil.isMobileNO(mTel.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.text_string_tel_error), Toast.LENGTH_SHORT).show();
			return;
		}
		//没有网络
		if (!CommonUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		//给服务器发送验证码
		mTelBack = mTel.getText().toString();
		// The button stays unclickable and selected while the timer runs; onFinish reverses both
		// changes.
		mCodeGet.setClickable(false);
		mCodeGet.setSelected(true);
		mCountDownTimer.start();
		ConnectHelper.getInstance().getSms(mTel.getText().toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 响应中没有验证码：验证码只发到手机上
				Log.e("获取验证码成功", "");
				SmsModel smsModel = (new Gson()).fromJson(response, SmsModel.class);
				// Any status other than "0" counts as failure and shows the server's error text;
				// on success the timer just keeps running.
				if (!"0".equals(smsModel.status)) {
					getCodeFailed(smsModel.error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				getCodeFailed("获取验证码失败");
			}
		});
	}
	
	/**
	 * 获取验证码失败：提示原因，停止计时，可以重新获取
	 */
	private void getCodeFailed(String reason) {
		Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
		mCountDownTimer.cancel();
		// cancel does not run onFinish, so it is called directly to unlock the button at once and
		// allow a new request.
		mCountDownTimer.onFinish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks once the activity is destroyed.
		mCountDownTimer.cancel();
	}
	
	/**
	 * 获取验证码计时器
	 * 
	 */
	private class MyCountDownTimer extends CountDownTimer {

		/**
		 * 构造函数
		 * 
		 * @param millisInFuture 从开始调用start()到倒计时完成并onFinish()方法被调的毫秒数
		 * @param countDownInterval 接收onTick(long)回调的间隔时间
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds; for example, 42500 ms left shows "42秒".
			mCodeGet.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			mCodeGet.setClickable(true);
			mCodeGet.setSelected(false);
			mCodeGet.setText("重新获取");
		}
	}
}
