/*
 * Drives one NFC scan screen whose behaviour depends on the integer extra "NFCFunction". 7002
 * binds a tag to the work named by the "NFCBind" extra. 7003 runs an anti-counterfeit check and
 * shows the result on this screen. 7001 runs the same check without push and then opens
 * MainActivity; any other value also sends the check without push. onCreate builds the views and
 * the PendingIntent, and onResume and onPause switch foreground dispatch on and off, so scanned
 * tags arrive in onNewIntent, which passes the parsed URL and UID to dealNFC. Replies come back
 * through Volley listeners that switch panels, set the activity result or start another screen,
 * and they fill mWrokUrl and mAuthorUrl for onClick.
 */
package com.example.iland.function.nfc;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ImageLoadHelper;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.function.main.MainActivity;
import com.example.iland.model.AntiCheckModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.test.tryndk.Hello;

import java.util.HashMap;

/**
 * 根据进入NFC的不同方式不同处理
 * 
 */

public class NFCActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Panels that setLayoutStatus can show: DEFAULT_LAYOUT is the anti-counterfeit placeholder,
	 * and the other two are the result panels.
	 */
	private enum LayoutStatus {
		DEFAULT_LAYOUT, SUCCESS_LAYOUT, FAIL_LAYOUT
	}

	private Context mContext;

	private NfcAdapter mNFCAdapter;
	private PendingIntent mPendingIntent;
	/**
	 * Result of the last parse, with keys "TrueUrl" and "StrUID"; it is replaced on every new
	 * intent.
	 */
	private HashMap<String, String> mNFCMap;
	/**
	 * Mode read once in onCreate from the "NFCFunction" extra, 0 when the extra is absent;
	 * initTitle, dealNFC and the check reply compare it against 7001, 7002 and 7003.
	 */
	private int mNFCFunction;
	/**
	 * Work to bind, read again from the launching intent's "NFCBind" extra on every scan in bind
	 * mode; doBindNFC returns early while it is null.
	 */
	private String mBindWork;
	/**
	 * Last anti-counterfeit reply decoded by Gson, or null when the reply was not valid JSON.
	 */
	private AntiCheckModel mAntiCheckModel;

	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;
	private ImageView mImgvOperation;
	private TextView mTxtvOperation;

	private LinearLayout mLayoutFakeDefault;
	private LinearLayout mLayoutTouchDefault;
	private LinearLayout mLayoutSuccess;
	private LinearLayout mLayoutFail;

	private TextView mCertifyTitle;
	private ImageView mCertifyImg;
	private RelativeLayout mWorkLayout;
	private RelativeLayout mAuthorLayout;
	private TextView mFakeError;

	private Dialog mDialog;
	/**
	 * Work and author links taken from a successful check reply; the result rows in onClick open
	 * them, and they stay null until such a reply arrives.
	 */
	private String mWrokUrl;
	private String mAuthorUrl;
	private LayoutStatus mLayoutStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nfc);

		mContext = NFCActivity.this;
		mNFCFunction = getIntent().getIntExtra("NFCFunction", 0);

		// initView finds the views that initEvent and initTitle use, so it must run first.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground dispatch with no filters sends every discovered tag to mPendingIntent, which
		// reopens this single-top activity, so scans land in onNewIntent rather than in another
		// app; this relies on initEvent having built mPendingIntent.
		mNFCAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch is released before the activity leaves the foreground, so enable and disable
		// stay paired through onResume and onPause.
		mNFCAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// 解析NFC的url和UID
		NFCparser nfcParser = new NFCparser();
		// A new parser is made per intent, so the map is null unless the action was
		// NDEF_DISCOVERED or TAG_DISCOVERED. Other intents are ignored.
		mNFCMap = nfcParser.parseNFC(intent);

		// Only a discovered tag reaches dealNFC, and each scan starts a fresh request.
		if (mNFCMap != null) {
			dealNFC(mNFCMap.get("TrueUrl"), mNFCMap.get("StrUID"));
		}
	}

	private void initView() {

		mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);
		mImgvOperation = (ImageView) findViewById(R.id.imgv_action_operation);
		mTxtvOperation = (TextView) findViewById(R.id.txtv_nfc_operation);

		mLayoutFakeDefault = (LinearLayout) findViewById(R.id.act_nfc_fake_default_layout);
		mLayoutTouchDefault = (LinearLayout) findViewById(R.id.act_nfc_touch_default_layout);
		mLayoutSuccess = (LinearLayout) findViewById(R.id.act_nfc_success_layout);
		mLayoutFail = (LinearLayout) findViewById(R.id.act_nfc_fail_layout);

		mCertifyTitle = (TextView) findViewById(R.id.act_nfc_result_title);
		mCertifyImg = (ImageView) findViewById(R.id.act_nfc_result_content);
		mWorkLayout = (RelativeLayout) findViewById(R.id.act_nfc_result_work);
		mAuthorLayout = (RelativeLayout) findViewById(R.id.act_nfc_result_author);
		mFakeError = (TextView) findViewById(R.id.act_nfc_result_error);

		// 确保设备支持NFC
		mNFCAdapter = NfcAdapter.getDefaultAdapter(mContext);

		// Without an adapter the screen closes, but finish only takes effect later, so onCreate
		// still goes on to run initEvent.
		if (mNFCAdapter == null) {
			Toast.makeText(mContext, "设备不支持NFC！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// An adapter that exists but is switched off gets the settings dialog; the title is
			// still set, so the screen behind the dialog is complete.
			if (mNFCAdapter != null && !mNFCAdapter.isEnabled()) {
				// 弹出提示框设置NFC
				NFCSetDialog();
			}
			initTitle();
		}
	}

	private void initEvent() {

		mImgvOperation.setImageResource(R.drawable.select_icon_set);

		// Request code and flags are both 0; the intent targets this same class with
		// FLAG_ACTIVITY_SINGLE_TOP, so a tag is delivered to the running instance through
		// onNewIntent instead of starting a new one.
		mPendingIntent = PendingIntent.getActivity(
				this,
				0,
				new Intent(this, this.getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		mLinearBack.setOnClickListener(this);
		mLinearOperation.setOnClickListener(this);
		mWorkLayout.setOnClickListener(this);
		mAuthorLayout.setOnClickListener(this);
	}

	private void initTitle() {

		// 7001 and unknown values share the touch layout, 7003 shows the anti-counterfeit
		// placeholder, and 7002 changes only the title and leaves both panels as inflated.
		switch (mNFCFunction) {
		case 7001:
			mTxtvTitle.setText("碰一碰");
			mLayoutFakeDefault.setVisibility(View.GONE);
			mLayoutTouchDefault.setVisibility(View.VISIBLE);
			break;
		case 7002:
			mTxtvTitle.setText("NFC绑定");
			break;
		case 7003:
			mTxtvTitle.setText("防伪");
			mLayoutFakeDefault.setVisibility(View.VISIBLE);
			mLayoutTouchDefault.setVisibility(View.GONE);
			break;
		default:
			mTxtvTitle.setText("碰一碰");
			mLayoutFakeDefault.setVisibility(View.GONE);
			mLayoutTouchDefault.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View view) {

		Intent intent;
		// Handles both the screen's own views and the two dialog buttons registered in
		// NFCSetDialog, since they share this listener.
		switch (view.getId()) {
		case R.id.act_nfc_result_work:
			NfcConfirmActivity.start(mContext, mWrokUrl, "作品详情");
			break;
		case R.id.act_nfc_result_author:
			NfcConfirmActivity.start(mContext, mAuthorUrl, "作家详情");
			break;
		case R.id.linear_action_back:
			finish();
			break;
		case R.id.linear_action_operation:
			startActivity(new Intent(mContext, NFCSetActivity.class));
			break;
		// Opens the system NFC settings and keeps this screen, so onResume enables dispatch again
		// when the user returns.
		case R.id.btn_logout_yes:
			intent = new Intent(Settings.ACTION_NFC_SETTINGS);
			startActivity(intent);
			mDialog.dismiss();
			break;
		// Declining closes the screen as well as the dialog.
		case R.id.btn_logout_no:
			mDialog.dismiss();
			finish();
			break;
		default:
			break;
		}
	}

	/**********************************
	 * 按规定的NFC的功能处理
	 **********************************/
	private void dealNFC(String strURL, String strUID) {
		// Bind mode reads the work id on every scan; 7003 sends isPush 1, and every other mode
		// sends 0.
		if (mNFCFunction == 7002) {// NFC绑定
			mBindWork = getIntent().getStringExtra("NFCBind");
			doBindNFC(mBindWork, strURL, strUID);
		} else if (mNFCFunction == 7003) {// 防伪按钮
			doAntiCheck(strURL, strUID, 1);
		} else {
			doAntiCheck(strURL, strUID, 0);
		}
	}

	/**********************************
	 * 处理NFC的绑定
	 **********************************/
	private void doBindNFC(String strBindWork, String strURL, String strUID) {
		// This tests the mBindWork field rather than the parameter. From dealNFC, both hold the
		// same value. A tag whose URL has no check code is ignored like one without a URL.
		if (mBindWork == null || strURL == null || strUID == null || strURL.indexOf("&chk=") < 0) {
			return;
		}
		// Both values sent with the bind come from the same work string, with mode arguments 1 and
		// 0 to Hello.getHello; the tag UID also goes through mode 0.
		String strCID = Hello.getHello(strBindWork, 1);
		String strCIDM = Hello.getHello(strBindWork, 0);
		strURL = strURL.substring(strURL.indexOf("&chk=") + 5);
		strUID = Hello.getHello(strUID, 0);

		Response.Listener<String> antiBindListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					ConnectResponseParser connectResponseParser = new ConnectResponseParser();
					String[] strError = new String[1];
					int status = connectResponseParser.parsergetAntiBind(
							response, strError);
					// Status 0 means bound: the caller gets RESULT_OK with "NFCBind" true, and the
					// screen closes.
					if (status == 0) {

						Intent intent = new Intent();
						intent.putExtra("NFCBind", true);
						setResult(RESULT_OK, intent);

						Toast.makeText(mContext, "作品绑定成功",
								Toast.LENGTH_LONG).show();

						finish();

					} else if (status > 0 && strError.length >= 0) {
						Intent intent = new Intent();
						intent.putExtra("NFCBind", false);
						intent.putExtra("NFCBindError", strError[0]);
						setResult(RESULT_OK, intent);
						Log.d("NFCActivity", "NFC绑定失败");
						finish();
					}
				} catch (Exception e) {
					// A failure while handling the reply is only printed; the screen stays open
					// and no result is set.
					e.printStackTrace();
				}
			}
		};
		// Nothing is sent unless the user info and its getWechaId value are both non-null, so the
		// scan is dropped without any message.
		if (UserConfig.getInstance().getUserInfo() != null
				&& UserConfig.getInstance().getUserInfo().getWechaId() != null) {
			ConnectHelper.getInstance().getAntiBind(
					UserConfig.getInstance().getUserInfo().getWechaId(),
					strURL, strUID, strCID, strCIDM, antiBindListener,
					mErrorListener);
		}
	}

	/**********************************
	 * 处理防伪认证
	 **********************************/
	private void doAntiCheck(String strURL, String strUID, final int isPush) {
		if (strURL == null || strUID == null || strURL.indexOf("&chk=") < 0) {
			return;
		}
		// Same reduction as in doBindNFC: only the check code after "&chk=" and the converted UID
		// go to the server.
		strURL = strURL.substring(strURL.indexOf("&chk=") + 5);
		strUID = Hello.getHello(strUID, 0);

		Response.Listener<String> antiCheckListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.e("nFC防伪结果", response);

				try {
					mAntiCheckModel = new Gson().fromJson(response,
							AntiCheckModel.class);
				} catch (JsonSyntaxException e) {
					mAntiCheckModel = null;
				}
				// A reply that is no JSON object with a status is handled like a request error.
				if (mAntiCheckModel == null || mAntiCheckModel.status == null) {
					mErrorListener.onErrorResponse(new ParseError());
					return;
				}

				// Status "0" is a passed check, and what follows depends on the mode; in any mode
				// other than 7001 and 7003 the reply changes nothing on screen.
				if (mAntiCheckModel.status.equals("0")) {
					if (mNFCFunction == 7003) {

						mCertifyTitle.setText(mAntiCheckModel.info.title);
						ImageLoadHelper.show(NFCActivity.this,
								mAntiCheckModel.info.pic, mCertifyImg);

						// The work link gets the user's id appended as a wecha_id query parameter,
						// while author_url is used as given.
						mWrokUrl = mAntiCheckModel.url + "&wecha_id="
								+ UserConfig.getInstance().getUserInfo().getWechaId();
						mAuthorUrl = mAntiCheckModel.author_url;

						mLayoutStatus = LayoutStatus.SUCCESS_LAYOUT;
						setLayoutStatus(mLayoutStatus);

					} else if (mNFCFunction == 7001) {

						mWrokUrl = mAntiCheckModel.url + "&wecha_id="
								+ UserConfig.getInstance().getUserInfo().getWechaId();
						mAuthorUrl = mAntiCheckModel.author_url;

						String trueUrl;
						// The author link is used only when it is non-empty and is not the text
						// "null"; otherwise a home page link is built on the host from the
						// "iland.host.app" system property.
						if (!TextUtils.isEmpty(mAuthorUrl)
								&& !mAuthorUrl.equals("null")) {
							trueUrl = mAuthorUrl;
						} else {
							UserConfig.getInstance().init(NFCActivity.this);
							trueUrl = System.getProperty("iland.host.app", "http://www.site.example") + "/index.php?g=Wap&m=Index&a=index&token=article&wecha_id="
									+ UserConfig.getInstance().getUserInfo().getWechaId();
						}

						Intent intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("NFCWebUrl", trueUrl);
						// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes
						// the screens above it; this screen also finishes itself.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				} else {//不正确防伪错误
					if (mNFCFunction == 7003) {

						// A failed check in 7003 shows the server's verifyResult text in the fail
						// panel.
						mFakeError.setText(mAntiCheckModel.verifyResult);

						mLayoutStatus = LayoutStatus.FAIL_LAYOUT;
						setLayoutStatus(mLayoutStatus);

					} else if (mNFCFunction == 7001) {

						// In touch mode a failed check still goes to MainActivity, but always with
						// the home page link.
						UserConfig.getInstance().init(NFCActivity.this);
						String trueUrl = System.getProperty("iland.host.app", "http://www.site.example") + "/index.php?g=Wap&m=Index&a=index&token=article&wecha_id="
								+ UserConfig.getInstance().getUserInfo().getWechaId();
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("NFCWebUrl", trueUrl);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				}

			}
		};

		// As in doBindNFC, nothing is sent without a user id.
		if (UserConfig.getInstance().getUserInfo() != null
				&& UserConfig.getInstance().getUserInfo().getWechaId() != null) {
			ConnectHelper.getInstance().getAntiCheck(
					UserConfig.getInstance().getUserInfo().getWechaId(), strURL,
					strUID, isPush, antiCheckListener, mErrorListener);
		}
	}

	/**
	 * Hides all four panels first, so exactly one is visible afterwards; the touch placeholder has
	 * no case here and stays hidden.
	 */
	private void setLayoutStatus(LayoutStatus layoutStatus) {

		mLayoutFakeDefault.setVisibility(View.GONE);
		mLayoutTouchDefault.setVisibility(View.GONE);
		mLayoutSuccess.setVisibility(View.GONE);
		mLayoutFail.setVisibility(View.GONE);

		switch (layoutStatus) {
		case DEFAULT_LAYOUT:
			mLayoutFakeDefault.setVisibility(View.VISIBLE);
			break;
		case SUCCESS_LAYOUT:
			mLayoutSuccess.setVisibility(View.VISIBLE);
			break;
		case FAIL_LAYOUT:
			mLayoutFail.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**********************************
	 * 弹出dialog的方法
	 ***********************************/
	public void NFCSetDialog() {

		// Reuses the logout dialog layout and replaces its text and confirm label; its buttons
		// reach this activity's onClick through their ids.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_logout_app, null);
		TextView txtvContent = (TextView) view
				.findViewById(R.id.txtv_dialog_logout);
		Button btnOK = (Button) view.findViewById(R.id.btn_logout_yes);
		Button btnCancel = (Button) view.findViewById(R.id.btn_logout_no);

		txtvContent.setText("是否去系统设置NFC？");
		btnOK.setText("设置");

		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// mDialog must be assigned here before any button can be clicked, because onClick
		// dismisses it.
		mDialog = new Dialog(mContext, R.style.myDialog);
		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Shared error handler for both requests; it only logs, and the check listener also passes it
	 * a ParseError for unreadable replies.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("请求错误", error.getMessage(), error);
		}
	};
}
