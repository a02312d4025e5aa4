/*
 * Sign-in screen that checks the name and password are non-empty and sends them through
 * ConnectHelper.doUserLogin. When parserUserLogin returns 0, it stores the user in UserConfig,
 * saves the scenes from the login reply and opens MainActivity. If the local scene table was
 * empty, it also requests the user's scenes by getWechaId and inserts them when they arrive.
 * Network failures from both requests go to the shared mErrorListener, which logs and shows a
 * toast. The register button opens RegisterActivity.
 */
package com.example.iland.function.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.UserModel;

import java.util.ArrayList;

public class SignInActivity extends BaseActivity implements OnClickListener {

	private Context mContext;
	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;

	private EditText mName;
	private EditText mPassword;
	private TextView mForget;
	private Button mRegister;
	private Button mSignin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_in);
		mContext = this;
		initView();
		initEvent();
	}

	private void initView() {
		mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);

		mName = (EditText) findViewById(R.id.activity_sign_in_name);
		mPassword = (EditText) findViewById(R.id.activity_sign_in_password);
		mForget = (TextView) findViewById(R.id.activity_sign_in_forget);
		mRegister = (Button) findViewById(R.id.activity_sign_in_register);
		mSignin = (Button) findViewById(R.id.activity_sign_in_sign_in);
	}

	private void initEvent() {
		mLinearBack.setOnClickListener(this);
		mTxtvTitle.setOnClickListener(this);
		mLinearOperation.setOnClickListener(this);
		mForget.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mSignin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_sign_in_forget:
			forget();
			break;
		case R.id.activity_sign_in_register:
			register();
			break;
		case R.id.activity_sign_in_sign_in:
			signin();
			break;
		}
	}

	/**
	 * 点击“忘记密码”按钮，进入该响应函数
	 */
	private void forget() {

	}

	/**
	 * 点击“注册”按钮，进入该响应函数
	 */
	private void register() {
		Intent intent = new Intent(mContext, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击“登录”按钮，进入该响应函数
	 */
	private void signin() {
		// The name is checked first, so with both fields empty only the name prompt appears.
		if (TextUtils.isEmpty(mName.getText())) {
			Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mPassword.getText())) {
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			login();
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// The listener runs later, when the request completes; Volley delivers it on the main
		// thread, which the toasts and startActivity here rely on.
		Listener<String> loginListener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					ConnectResponseParser connectResponseParser = new ConnectResponseParser();

					UserModel userModel = new UserModel();
					ArrayList<LocalSceneModel> localScene = new ArrayList<LocalSceneModel>();
					// The parser fills userModel and localScene as output arguments and returns 0
					// on success; the one-element String array is passed fresh and never read
					// afterwards.
					if (connectResponseParser.parserUserLogin(response,
							userModel, localScene, new String[1]) == 0) {
						// UserConfig must be initialised before getSynchroScene, which reads
						// getUserInfo().getWechaId() from it.
						UserConfig.getInstance().init(mContext, userModel);
						getSynchroScene(localScene);
						
						// This activity is not finished, so back from MainActivity returns to the
						// sign-in form.
						Intent intent = new Intent(SignInActivity.this, MainActivity.class);
						startActivity(intent);
						Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "登录错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "登录错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
		ConnectHelper.getInstance().doUserLogin(mName.getText().toString(),
				mPassword.getText().toString(), loginListener, mErrorListener);
	}

	/**
	 * 同步用户场景
	 */
	private void getSynchroScene(ArrayList<LocalSceneModel> localScene) {

		final LocalSceneDao sceneDao = new LocalSceneDao(mContext);
		// The table is queried before the insert at the end of this method. On a first login it is
		// empty, so the remote fetch is issued and the login scenes are then inserted straight
		// away. The fetched list is added to them later, when its reply arrives.
		if(sceneDao.queryAllLocalScene().size() <= 0)
		{
			Listener<String> getSceneListener = new Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						
						ConnectResponseParser connectResponseParser = new ConnectResponseParser();
	
						ArrayList<LocalSceneModel> localSceneList = new ArrayList<LocalSceneModel>();
						if (connectResponseParser.parserGetSceneToken(response,
								localSceneList) == 0) 
						{
							// An empty fetched list is skipped rather than passed to
							// insertNewScene.
							if (localSceneList != null && localSceneList.size() > 0) {
								sceneDao.insertNewScene(localSceneList);
							}
						} 
						else 
						{
							Log.e("同步用户场景错误", "错误在SignInActivity");
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// The request is asynchronous, so this call returns immediately and the insert below
			// runs before any reply.
			ConnectHelper.getInstance().getGetToken(
					UserConfig.getInstance().getUserInfo().getWechaId(), getSceneListener,
					mErrorListener);
		}
		// Runs on every sign-in, whether or not a remote fetch was started.
		sceneDao.insertNewScene(localScene);
	}
	
	/**
	 * 请求出现异常时走该方法
	 */
	private ErrorListener mErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("请求错误", error.getMessage(), error);
			Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
		}
	};
}
