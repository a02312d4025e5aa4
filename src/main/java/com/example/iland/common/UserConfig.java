/*
 * Holds app-wide user state in one lazily created instance. The profile goes to a database through
 * UserInfoDao, while the home page, feature toggles, message counters and profile fields go to
 * shared preferences. The init overload that takes a UserModel should run first: it sets the
 * context every DAO and preference call uses, stores the user, resolves the home page and loads
 * the toggles. logout drops the instance so that the next getInstance starts empty. uploadScene
 * pushes scenes that are still pending to the server and marks them uploaded on success.
 */
package com.example.iland.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.database.UserInfoDao;
import com.example.iland.function.main.IlandApplication;
import com.example.iland.model.AuthorClassesModel;
import com.example.iland.model.FirstMenu;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.UserModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.util.SharePreferenceUtils;

import java.util.ArrayList;

/**
 * 全局变量
 */
public class UserConfig {
	/**
	 * The shared instance, created by getInstance and cleared by logout.
	 */
	private static UserConfig mUserConfig = null;
	/**
	 * Set by either init; the DAO and SharePreferenceUtils calls below rely on it being set.
	 */
	private Context         mContext = null;
	
	private UserModel       mUserInfo = null;
	private AuthorClassesModel mAuthorClasses;
	private String          mUUID = null;
	private String          mSex = null;
	private String          mProvince = null;
	private String          mCity	 = null;
	private String          mTel	 = null;
	private String          mIconUrl	 = null;
	private String          mHomePage = null;
	private FirstMenu       mFirstMenu = null;
	//NFC响声设置
	private boolean         mNFCSoundOpen;
	//NFC功能启动
	private boolean         mNFCFunctionOpen;
	//Ibeacon声音设置
	private boolean         mIbeaconSoundOpen;
	//Ibeacon功能启动
	private boolean         mIbeaconFuncitonOpen;
	//Ibeacon自动跳转
	private boolean			mIbeaconAutoJump;
	
	
	/**
	 * Returns the shared instance, building a new empty one when none exists yet or after logout
	 * has cleared it.
	 */
	public static UserConfig getInstance(){
		if (mUserConfig == null) {
			mUserConfig = new UserConfig();
		}
		return mUserConfig;
	}
	
	/**
	 * Saves userInfo to the database and caches the device UUID. It then resolves mHomePage and
	 * loads the five toggles from preferences.
	 */
	public void init(Context context, UserModel userInfo) {
		this.mContext = context;
		this.mUserInfo = userInfo;
		mUUID = CommonUtil.getMyUUID(mContext);
		UserInfoDao userInfoDao = new UserInfoDao(mContext);
		userInfoDao.insertUserinfo(mUserInfo);
		
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(context);
		SharedPreferences sp = spHelp.getSharedPreference();
		
		// Both identity branches resolve the home page the same way. A saved HomePage wins;
		// otherwise it is derived from the last local scene.
		if (mUserInfo.getUserIdentity() == CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR) {					
			mHomePage = sp.getString("HomePage", "");
			if ("".equals(mHomePage)) {
				ArrayList<LocalSceneModel> localSceneList = new ArrayList<LocalSceneModel>();
				LocalSceneDao localSceneDao = new LocalSceneDao(mContext);
				localSceneList = localSceneDao.queryAllLocalScene();
				// position = size - 1 picks the last scene returned. With an empty list it is -1,
				// and mHomePage keeps the stored "".
				int position = localSceneList.size() - 1;
				if (position >= 0) {
					if (localSceneList.get(position).getPrefix() == null || "".equals(localSceneList.get(position).getPrefix())) {
						mHomePage = localSceneList.get(position).getToken();
					}else {
						mHomePage = "http://" + (localSceneList.get(position).getPrefix()+ "/index.php?g=Wap&m=Index&a=index&token=" + localSceneList.get(position).getToken());
					}
				}
				
			}
			
		}else {
			mHomePage = sp.getString("HomePage", "");
			if ("".equals(mHomePage)) {
				ArrayList<LocalSceneModel> localSceneList = new ArrayList<LocalSceneModel>();
				LocalSceneDao localSceneDao = new LocalSceneDao(mContext);
				localSceneList = localSceneDao.queryAllLocalScene();
				int position = localSceneList.size() - 1;
				if (position >= 0) {
					if (localSceneList.get(position).getPrefix() == null || "".equals(localSceneList.get(position).getPrefix())) {
						mHomePage = localSceneList.get(position).getToken();
					}else {
						mHomePage = "http://" + (localSceneList.get(position).getPrefix()+ "/index.php?g=Wap&m=Index&a=index&token=" + localSceneList.get(position).getToken());
					}
				}
				
			}
		}
	
		Log.d("得到的主页", mHomePage + "=============>");
		// Each toggle is true when it has never been saved.
		mNFCSoundOpen = sp.getBoolean("NFCSound", true);
		mNFCFunctionOpen = sp.getBoolean("NFCFunction", true);
		mIbeaconSoundOpen = sp.getBoolean("IbeaconSound", true);
		mIbeaconFuncitonOpen = sp.getBoolean("IbeaconFunction", true);
		mIbeaconAutoJump = sp.getBoolean("IbeaconAutoJump", true);		
		// Forced off on devices without Bluetooth LE. The override is not written back, so the
		// saved choice is kept.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			mIbeaconFuncitonOpen = false;			
		}
	}
	
	/**
	 * Sets only the context; the user, home page and toggles are left as they are.
	 */
	public void init(Context context){
		this.mContext = context;
	}
	
	public FirstMenu getFirstMenu() {
		return mFirstMenu;
	}
	
	/**
	 * 设置工作消息
	 */
	public void setWorkMsg( int workMsg ){
		SharePreferenceUtils.put(mContext, "WorkMsg", workMsg);
	}
	
	/**
	 * 获取工作消息
	 * @return
	 */
	public int getWorkMsg(){
		// Passes -1 as the default. The result is turned into text and parsed back, so the stored
		// value must be numeric text.
		return Integer.parseInt(SharePreferenceUtils.get(mContext, "WorkMsg", -1).toString());
	}
	
	/**
	 * 设置评论消息
	 */
	public void setCommentMsg( int conmmentMsg ){
		SharePreferenceUtils.put(mContext, "CommentMsg", conmmentMsg);
	}
	
	/**
	 * 获取评论消息
	 * @return
	 */
	public int getCommentMsg(){
		return Integer.parseInt(SharePreferenceUtils.get(mContext, "CommentMsg", -1).toString());
	}
	/**
	 * 设置拍卖消息
	 */
	public void setAuctionMsg( int auctionMsg ){
		SharePreferenceUtils.put(mContext, "AuctionMsg", auctionMsg);
	}
	
	/**
	 * 获取拍卖消息
	 * @return
	 */
	public int getAuctionMsg(){
		return Integer.parseInt(SharePreferenceUtils.get(mContext, "AuctionMsg", -1).toString());
	}
	
	/**
	 * 设置系统消息
	 */
	public void setSystemMsg( int systemMsg ){
		SharePreferenceUtils.put(mContext, "SystemMsg", systemMsg);
	}
	
	/**
	 * 获取系统消息
	 * @return
	 */

	public int getSystemMsg(){
		return Integer.parseInt(SharePreferenceUtils.get(mContext, "SystemMsg", -1).toString());
	}
	
	public void setFirstMenu(FirstMenu mFirstMenu) {
		this.mFirstMenu = mFirstMenu;
	}
	
	/**
	 * Reads the saved HomePage through the application context on every call and returns null when
	 * it was never saved. It ignores mHomePage, so a page derived from local scenes in init is
	 * only seen here after setHomePage stores it.
	 */
	public String getHomePage() {
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(IlandApplication.getContext());
		SharedPreferences sp = spHelp.getSharedPreference();
		return sp.getString("HomePage", null);
	}
	
	/**
	 * Queries the database on every call and replaces the cached mUserInfo with the result.
	 */
	public UserModel getUserInfo() {
		UserInfoDao userInfoDao = new UserInfoDao(mContext);
		mUserInfo = userInfoDao.queryUserInfo();
		return mUserInfo;
	}
	
	public void setUserInfo(UserModel userinfo) {
		UserInfoDao userInfoDao = new UserInfoDao(mContext);
		userInfoDao.insertUserinfo(userinfo);
	}
	
	public void updateInfo(UserModel userinfo){
		UserInfoDao userInfoDao = new UserInfoDao(mContext);		
		userInfoDao.modifyUserInfo(userinfo);		
	}
	
	/**
	 * The setters below update the field and also write a preference key, but these getters return
	 * only the in-memory field. A value saved in an earlier process is not read back by them.
	 */
	public String getUUID() {
		if (mUUID == null) {
			return "";
		}else {
			return mUUID;
		}
		
	}
	public void setUUID(String mUUID) {
		this.mUUID = mUUID;
		SharePreferenceUtils.put(mContext, "sp_user_uuid", mUUID);
	}
	/**
	 * A null or empty sex is reported as "0".
	 */
	public String getSex() {
		if (mSex == null || mSex.equals("")) {
			return "0";
		}else {
			return mSex;
		}
	}
	public void setSex(String mSex) {
		this.mSex = mSex;
		SharePreferenceUtils.put(mContext, "sp_user_sex", mSex);
	}
	public String getProvince() {
		if (mProvince == null) {
			return "";
		}else {
			return mProvince;
		}
		
	}
	public void setProvince(String mProvince) {
		this.mProvince = mProvince;
		SharePreferenceUtils.put(mContext, "sp_user_province", mProvince);
	}
	public String getTel() {
		if (mTel == null) {
			return "";
		}else {
			return mTel;
		}	
	}
	public void setTel(String mTel) {
		this.mTel = mTel;
		SharePreferenceUtils.put(mContext, "sp_user_tel", mTel);
	}
	public String getCity() {
		if (mCity == null) {
			return "";
		}else {
			return mCity;
		}
		
	}
	public void setCity(String mCity) {
		this.mCity = mCity;
		// The city is stored under the key sp_user_area.
		SharePreferenceUtils.put(mContext, "sp_user_area", mCity);
	}
	
	/**
	 * Unlike the getters above, this reads the preference first and uses the field only as the
	 * default.
	 */
	public String getIconUrl() {
		return (String) SharePreferenceUtils.get(mContext, "sp_user_icon", mIconUrl);
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
		SharePreferenceUtils.put(mContext, "sp_user_icon", mIconUrl);
	}
	
	public boolean isNFCSoundOpen() {
		return mNFCSoundOpen;
	}
	/**
	 * Each toggle setter updates the field and then commits under the same key init reads, so the
	 * choice survives the next init.
	 */
	public void setNFCSoundOpen(boolean nfcSoundOpen) {
		this.mNFCSoundOpen = nfcSoundOpen;
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(mContext);
		Editor spEdit = spHelp.getEditor();
		spEdit.putBoolean("NFCSound", nfcSoundOpen);
		spEdit.commit();
	}
	public boolean isNFCFunctionOpen() {
		return mNFCFunctionOpen;
	}
	public void setNFCFunctionOpen(boolean nfcFunctionOpen) {
		this.mNFCFunctionOpen = nfcFunctionOpen;
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(mContext);
		Editor spEdit = spHelp.getEditor();
		spEdit.putBoolean("NFCFunction", nfcFunctionOpen);
		spEdit.commit();
	}
	public boolean isIbeaconSoundOpen() {
		return mIbeaconSoundOpen;
	}
	public void setIbeaconSoundOpen(boolean ibeaconSoundOpen) {
		this.mIbeaconSoundOpen = ibeaconSoundOpen;
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(mContext);
		Editor spEdit = spHelp.getEditor();
		spEdit.putBoolean("IbeaconSound", ibeaconSoundOpen);
		spEdit.commit();
	}
	public boolean isIbeaconFuncitonOpen() {
		return mIbeaconFuncitonOpen;
	}
	public void setIbeaconFuncitonOpen(boolean ibeaconFuncitonOpen) {
		this.mIbeaconFuncitonOpen = ibeaconFuncitonOpen;
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(mContext);
		Editor spEdit = spHelp.getEditor();
		spEdit.putBoolean("IbeaconFunction", ibeaconFuncitonOpen);
		spEdit.commit();
	}
	public boolean isIbeaconAutoJump() {
		return mIbeaconAutoJump;
	}
	public void setIbeaconAutoJump(boolean ibeaconAutoJump) {
		this.mIbeaconAutoJump = ibeaconAutoJump;
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(mContext);
		Editor spEdit = spHelp.getEditor();
		spEdit.putBoolean("IbeaconAutoJump", ibeaconAutoJump);
		spEdit.commit();
	}
	/**
	 * Uses the context it is given rather than mContext, so it also works before init.
	 */
	public void setHomePage(Context context, String strHomePage) {
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(context);
		Editor spEdit = spHelp.getEditor();
		spEdit.putString("HomePage", strHomePage);
		spEdit.commit();
		mHomePage = strHomePage;
	}
	
	/**
	 * Clearing mUserConfig makes the next getInstance build a fresh instance. This object keeps
	 * its toggles and context for any code still holding it. The saved user row is deleted through
	 * mContext.
	 */
	public void logout(Context context) {
		mUserInfo = null;
		mFirstMenu = null;
		mHomePage = "";
		mUserConfig = null;
		UserInfoDao userInfoDao = new UserInfoDao(mContext);
		userInfoDao.deleteUserInfo();		
	}

	/**
	 * 上传场景信息
	 */
	public void uploadScene(final Context context) {
		LocalSceneDao localSceneDao = new LocalSceneDao(context);
		// Kept final so the response handler marks exactly the scenes that were sent.
		final ArrayList<LocalSceneModel> localSceneList = localSceneDao.queryNotUploadScene();
		if (localSceneList.size() > 0) {
			Listener<String> listener = new Listener<String>() {

				@Override
				public void onResponse(String response) {
					ConnectResponseParser connectParser = new ConnectResponseParser();
					int result = connectParser.parserUploadScene(response);
					// A parser result of 0 means success. Any other value leaves the scenes
					// unmarked, so a later call sends them again.
					if (result != 0) {
						if (context != null) {
							Toast.makeText(context, "同步场景错误", Toast.LENGTH_SHORT).show();
						}
						
					}else {
						LocalSceneDao localSceneDao = new LocalSceneDao(context);
						localSceneDao.modifySceneUpload(localSceneList);	
						Log.d("上传场景", "上传场景成功");			
						if (context != null) {
							Toast.makeText(context, "同步场景成功", Toast.LENGTH_SHORT).show();
						}
						
					}
			}
				
			};
			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("请求错误", error.getMessage(), error);	
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				}
			};
			ConnectHelper.getInstance().uploadScene(localSceneList,0 , listener, errorListener);
		}
		
	}

	/**
	 * CID and WechatID are plain strings saved and read through the given context; their getters
	 * return "" when unset.
	 */
	public void saveCID(Context context, String cID) {
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(context);
		Editor spEdit = spHelp.getEditor();
		spEdit.putString("CID", cID);
		spEdit.commit();		
	}

	public String getCID(Context context) {
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(context);
		SharedPreferences sp = spHelp.getSharedPreference();
		return sp.getString("CID", "");		
	}
	
	public void saveWechatID(Context context, String strWechatID) {
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(context);
		Editor spEdit = spHelp.getEditor();
		spEdit.putString("WechatID", strWechatID);
		spEdit.commit();		
	}

	public String getWechatID(Context context) {
		SharedPreferenceHelp spHelp = new SharedPreferenceHelp(context);
		SharedPreferences sp = spHelp.getSharedPreference();
		return sp.getString("WechatID", "");		
	}	
}
