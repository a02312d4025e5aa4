/*
 * Shows the "me" tab: the user's avatar and name from UserConfig, rows that open the detail,
 * follow, auction, message and upload screens, and a quit button. The fragment is the one click
 * listener both for its own rows and for the yes and no buttons of a shared confirm dialog.
 * onClick routes by view id and, for the yes button, by the dialog's text. clearAllInfo and
 * logoutApp build that dialog and keep it and its message view in fields that onClick reads later.
 * A location callback sends the province and city to the server, and the success listener then
 * writes them into the cached user info.
 */
package com.example.iland.function.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.iland.R;
import com.example.iland.common.ImageLoadHelper;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.DBHelper;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.message.MessageSetActivity;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.UpdateUserInfoModel;
import com.example.iland.model.UserModel;
import com.example.iland.util.BaiduMapUtil;
import com.example.iland.util.CommonUtil;

import java.util.ArrayList;

/** 我的Fragment */
public class MeFragment extends Fragment implements View.OnClickListener{

	/**
	 * Set from the host activity in onCreateView and used by the dialogs, toasts, DAO and
	 * callbacks, so it is null until the view has been created.
	 */
	private Context mContext;

	/**
	 * Filled by the location callback and read later by mResponseListener, which copies province
	 * and city into this object only after the server reports success.
	 */
	private UserModel mUserInfo;
	private String mLocProvince;
	private String mLocCity;

	/**
	 * Holds the confirm dialog now on screen; clearAllInfo and logoutApp each replace it, and the
	 * yes and no handlers dismiss whichever one is held here.
	 */
	private Dialog mDialog;
	/**
	 * Message view of that dialog; its text is how onClick tells a wipe-data confirmation from a
	 * logout confirmation.
	 */
	private TextView mTxtvContent;

	private ToolbarModule mToolbar;
	private LinearLayout mLinearMeInfo;
	private ImageView mImgvMeHead;
	private TextView mTxtvMeName;
	private LinearLayout mLinearMeUserName;
	private LinearLayout mLinearMeWallet;
	private LinearLayout mLinearMeFollow;
	private LinearLayout mLinearMeAuction;
	private LinearLayout mLinearMeBaby;
	private LinearLayout mLinearMeMsg;
	private LinearLayout mLinearMeClear;
	private LinearLayout mLinearUploadData;
	private Button mBtnMeQuit;
	private TextView mVersionName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		mToolbar = new ToolbarModule(getActivity(), view);
		mLinearMeInfo = (LinearLayout) view.findViewById(R.id.frg_me_user_info);
		mImgvMeHead = (ImageView) view.findViewById(R.id.imgv_me_head);
		mTxtvMeName = (TextView) view.findViewById(R.id.txtv_me_name);
		mLinearMeUserName = (LinearLayout) view.findViewById(R.id.linear_me_user_name);
		mLinearMeWallet = (LinearLayout) view.findViewById(R.id.linear_me_wallet);
		mLinearMeFollow = (LinearLayout) view.findViewById(R.id.linear_me_follow);
		mLinearMeAuction = (LinearLayout) view.findViewById(R.id.linear_me_auction);
		mLinearMeBaby = (LinearLayout) view.findViewById(R.id.linear_me_baby);
		mLinearMeMsg = (LinearLayout) view.findViewById(R.id.linear_me_msg);
		mLinearMeClear = (LinearLayout) view.findViewById(R.id.linear_me_clear);
		mLinearUploadData = (LinearLayout) view.findViewById(R.id.linear_upload_data);
		mBtnMeQuit = (Button) view.findViewById(R.id.btn_me_quit);
		mVersionName = (TextView) view.findViewById(R.id.tv_version_name);
		
		// Must run after every findViewById above, because it sets text and listeners on those
		// views.
		initEvent();
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Re-reads the shared user info on every resume, so a picture or name stored in UserConfig
		// while this tab was hidden shows up when it returns; the name is only overwritten when it
		// is non-null.
		if(UserConfig.getInstance().getUserInfo() != null){
			if(UserConfig.getInstance().getUserInfo().getPic() != null){
				ImageLoadHelper.showUserIcon(mContext, UserConfig.getInstance().getUserInfo().getPic(), mImgvMeHead);
			}
		}
		if(UserConfig.getInstance().getUserInfo() != null){
			if(UserConfig.getInstance().getUserInfo().getTrueName() != null){
				mTxtvMeName.setText(UserConfig.getInstance().getUserInfo().getTrueName());
			}
		}
	}

	private void initEvent() {
		mToolbar.setTitle("个人管理");
		mToolbar.showBack(false);
		
		if(UserConfig.getInstance().getUserInfo() != null){
			mTxtvMeName.setText(UserConfig.getInstance().getUserInfo().getTrueName());
			if(UserConfig.getInstance().getUserInfo().getPic() != null){
				ImageLoadHelper.showUserIcon(mContext, UserConfig.getInstance().getUserInfo().getPic(), mImgvMeHead);
			}
		}
		// The footer is the fixed credit text followed by the version name that CommonUtil reads
		// for the host activity.
		mVersionName.setText("技术支持: © 2014-2016 示例科技 Ver. " + CommonUtil.getVersionName(getActivity()));

		mLinearMeUserName.setOnClickListener(this);
		mLinearMeInfo.setOnClickListener(this);
		mLinearMeWallet.setOnClickListener(this);
		mLinearMeFollow.setOnClickListener(this);
		mLinearMeAuction.setOnClickListener(this);
		mLinearMeBaby.setOnClickListener(this);
		mLinearMeClear.setOnClickListener(this);
		mLinearMeMsg.setOnClickListener(this);
		mLinearUploadData.setOnClickListener(this);
		mBtnMeQuit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		// The name row and the header area both fall through to the same detail screen.
		case R.id.linear_me_user_name:
		case R.id.frg_me_user_info:
			intent.setClass(mContext, MeDetailActivity.class);
			startActivity(intent);
			break;

		case R.id.linear_me_follow:// 我的关注
			intent.setClass(mContext, FollowActivity.class);
			startActivity(intent);
			break;
			
		case R.id.linear_me_auction:// 我的竞拍
			intent.setClass(mContext, MyAuctionActivity.class);
			// The page URL is the "iland.host.app" system property, or its default host when
			// unset, plus the auction list path and the user's wecha id; this expects a logged-in
			// user, since getUserInfo() is dereferenced with no null check.
			intent.putExtra("intent_web_url", System.getProperty("iland.host.app", "http://app.example") + "//index.php?g=Wap&m=Index&a=art_auction_mine_list&token=article&wecha_id="+UserConfig.getInstance().getUserInfo().getWechaId());
			getActivity().startActivity(intent);
			break;
			
		case R.id.linear_me_clear:// 清除缓存
			clearAllInfo();
			break;
			
		case R.id.linear_me_msg:// 消息设置
			intent.setClass(mContext, MessageSetActivity.class);
			startActivity(intent);
			break;
			
		case R.id.linear_upload_data:
			// Only unsynced local scenes are counted; the upload is started only when at least one
			// exists, otherwise the user just gets a toast.
			LocalSceneDao sceneDao = new LocalSceneDao(mContext);
			ArrayList<LocalSceneModel> list = sceneDao.queryNotUploadScene();
			if(list.size()>0){
				UserConfig.getInstance().uploadScene(mContext);
			}else{
				Toast.makeText(mContext, "没有需要同步的场景", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.btn_me_quit:
			logoutApp();
			break;

		case R.id.btn_logout_yes:
			// Both dialogs use the same layout and the same yes button id, so the message text is
			// the only marker: clearAllInfo sets this exact string, while logoutApp keeps the
			// layout's own text and therefore lands in the logout branch.
			if("是否要删除所有数据".equals(mTxtvContent.getText())){
				DBHelper.cleanAllDb();
				mDialog.dismiss();
			}else{
				mDialog.dismiss();
				// The dialog is dismissed before logout and finishing the activity, so it is not
				// left attached to a closing window.
				UserConfig.getInstance().logout(mContext);
				getActivity().finish();
			}
			break;
			
		case R.id.btn_logout_no:
			mDialog.dismiss();
			break;
		}
	}
	
	/**
	 * Builds a fresh confirm dialog each call and stores it and its message view in fields, so
	 * onClick always acts on the most recently shown dialog.
	 */
	public void clearAllInfo(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_logout_app, null);
		mTxtvContent = (TextView) view.findViewById(R.id.txtv_dialog_logout);
		Button btnOK = (Button) view.findViewById(R.id.btn_logout_yes);
		Button btnCancel = (Button) view.findViewById(R.id.btn_logout_no);
		// Setting this text is what makes a later yes click wipe all databases instead of logging
		// out.
		mTxtvContent.setText("是否要删除所有数据");
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mDialog = new Dialog(mContext, R.style.myDialog);
		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Same dialog as clearAllInfo but without setting the message, so a yes click logs out and
	 * finishes the host activity.
	 */
	public void logoutApp() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_logout_app, null);
		mTxtvContent = (TextView) view.findViewById(R.id.txtv_dialog_logout);
		Button btnOK = (Button) view.findViewById(R.id.btn_logout_yes);
		Button btnCancel = (Button) view.findViewById(R.id.btn_logout_no);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mDialog = new Dialog(mContext, R.style.myDialog);
		mDialog.setContentView(view);
		mDialog.show();
	}

	/** 百度地图监听类 */
    private BDLocationListener mBDListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
            // Takes a fresh copy of the cached user and the reported province and city, which the
            // success listener later writes back.
            mUserInfo = UserConfig.getInstance().getUserInfo();
            mLocProvince = location.getProvince();
            mLocCity = location.getCity();
            
            Log.e("小米调用上传个人信息","小米调用上传个人信息");
            // 做上传, 地理位置
    		if (mLocProvince != null && mLocCity != null) {
    			// Sends only the wecha id, province and city; the nulls and -1 values stand for
    			// fields this call does not change.
    			ConnectHelper.getInstance()
    					.updateUserInfo(mUserInfo.getWechaId(), null,
    							-1, -1, mLocProvince, mLocCity,
    							null, null, null, mResponseListener,
    							mErrorListener);
    		}

            // Location is stopped after the first report, whether or not anything was uploaded, so
            // this handles one fix per start.
            BaiduMapUtil.getInstance().stopLocation();
		}
	};
	
	/** 错误返回 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("请求错误", error.getMessage(), error);
			
			// Any network or server error only shows a generic failure toast; the cached user info
			// stays unchanged.
			Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
		}
	};

	/** 成功返回 */
	private Response.Listener<String> mResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.e("地理位置上传成功后", response);

			ConnectResponseParser connectResponseParser = new ConnectResponseParser();
			UpdateUserInfoModel updateUserInfoModel = new UpdateUserInfoModel();

			// The parser fills updateUserInfoModel and returns a code; only 0 makes the new
			// province and city get stored locally.
			int result = connectResponseParser.parserUpdateUserInfo(response, updateUserInfoModel);
			if (result == 0) {
	            mUserInfo.setProvince(mLocProvince);
	            mUserInfo.setCity(mLocCity);

	            // Writes the updated user back into UserConfig so other screens and the next
	            // onResume read the new location.
	            UserConfig.getInstance().updateInfo(mUserInfo);
	            Log.e("地理位置上传成功后", mUserInfo.getWechaId() + mUserInfo.getTrueName());
			}
		}
	};
	
}
