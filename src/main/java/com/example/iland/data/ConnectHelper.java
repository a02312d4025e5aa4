/*
 * Sends every server call as a form POST through one Volley queue; each public method maps its
 * arguments to named fields and takes its URL from ConnectRequestMaker. getInstance creates the
 * instance and runs init, which makes the queue once and sets up the hosts, so any method can post
 * straight away. The private post turns alternating name and value arguments into form fields,
 * drops null values, allows a single ten-second attempt and queues the request. The raw response
 * string or the error goes to the caller's listeners, which Volley calls on the main thread.
 */
package com.example.iland.data;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.iland.common.UserConfig;
import com.example.iland.function.main.IlandApplication;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.UserModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：每个接口一个方法，以 POST 表单把参数发往 ConnectRequestMaker 给出的地址，
 * 应答原样交给调用者的 Listener（在主线程）。
 */
public class ConnectHelper {
	/**
	 * These two field names are used only here; all other field names come from
	 * ConnectResponseParser constants.
	 */
	private static final String STRING_WECHA_ID = "wecha_id";
	private static final String STRING_VERSION = "version";

	/**
	 * The single shared instance, created by the first getInstance call.
	 */
	private static ConnectHelper mConnectHelper = null;

	private RequestQueue mRequestQueue;

	public static ConnectHelper getInstance() {
		// Only the first call creates and initialises; later calls return the same object.
		if (mConnectHelper == null) {
			mConnectHelper = new ConnectHelper();
			// A process that Android starts for a receiver or a restored screen has run no init yet.
			mConnectHelper.init(IlandApplication.getContext());
		}
		return mConnectHelper;
	}

	/**
	 * Makes the request queue on the first call and sets the hosts of ConnectRequestMaker.
	 */
	public void init(Context context) {
		// The null check keeps a single queue however often init runs; it uses the application
		// context, so the queue holds no Activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Runs on every init call, unlike creating the queue.
		ConnectRequestMaker.getInstance().init();
	}

	/**
	 * 用户登录：strName 是设备 uuid 或用户名
	 */
	public void doUserLogin(String strName, String strPassWord, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The name and password go under the LOGIN_USER_NAME and LOGIN_PASS_WORD fields; a null
		// value leaves its field out entirely.
		post(ConnectRequestMaker.getInstance().doUserLogin(), listener, errorListener,
				ConnectResponseParser.LOGIN_USER_NAME, strName, ConnectResponseParser.LOGIN_PASS_WORD, strPassWord);
	}

	/**
	 * 用户注册（设备 uuid），应答带新密码
	 */
	public void doUserRegister(String strUUID, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Sends only the uuid; the listener must read the new password from the raw reply.
		post(ConnectRequestMaker.getInstance().doUserRegister(), listener, errorListener,
				ConnectResponseParser.USER_UUID, strUUID);
	}

	/**
	 * 获取用户的场景
	 */
	public void getGetToken(String strWechaId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		post(ConnectRequestMaker.getInstance().getGetToken(), listener, errorListener,
				STRING_WECHA_ID, strWechaId);
	}

	/**
	 * 绑定推送 CID
	 */
	public void getPushCID(String strWechaId, String strCID, int versionCode, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// versionCode goes out as decimal text, so 12 becomes "12".
		post(ConnectRequestMaker.getInstance().getPushCID(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_CID, strCID,
				STRING_VERSION, String.valueOf(versionCode));
	}

	/**
	 * 按 iBeacon（"uuid major minor"，逗号分隔）查场景
	 */
	public void getIbeaconInfo(String strIbeacon, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The string is sent as given; the caller builds the comma-separated list.
		post(ConnectRequestMaker.getInstance().getIbeaconInfo(), listener, errorListener,
				ConnectResponseParser.STRING_IBEACON, strIbeacon);
	}

	/**
	 * 按经纬度查附近场景
	 */
	public void getNearbyScene(double longitude, double latitude, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// String.valueOf gives Java's double text: 113.25 becomes "113.25", and values below 0.001
		// in magnitude come out in E notation, such as 1.0E-4.
		post(ConnectRequestMaker.getInstance().getNearbyScene(), listener, errorListener,
				ConnectResponseParser.STRING_LNG, String.valueOf(longitude),
				ConnectResponseParser.STRING_LAT, String.valueOf(latitude));
	}

	/**
	 * NFC 防伪验证：strChk 为标签网址中 "&chk=" 之后的部分，strUID 为编码后的标签 UID
	 */
	public void getAntiCheck(String strWechaId, String strChk, String strUID, int isPush,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// isPush goes out as its decimal text; any of the strings that is null leaves its field
		// out.
		post(ConnectRequestMaker.getInstance().getAntiCheck(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_NFC_P1, strChk,
				ConnectResponseParser.STRING_NFC_P2, strUID, ConnectResponseParser.STRING_NFC_P3, String.valueOf(isPush));
	}

	/**
	 * NFC 绑定作品：strCID / strCIDM 为编码后的作品 ID
	 */
	public void getAntiBind(String strWechaId, String strChk, String strUID, String strCID, String strCIDM,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Uses the same P1 and P2 fields as getAntiCheck, while P3 and P4 carry the two work ids
		// instead of the push flag.
		post(ConnectRequestMaker.getInstance().getAntiBind(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_NFC_P1, strChk,
				ConnectResponseParser.STRING_NFC_P2, strUID, ConnectResponseParser.STRING_NFC_P3, strCID,
				ConnectResponseParser.STRING_NFC_P4, strCIDM);
	}

	/**
	 * 上传当前用户的场景：type 0 同步，1 设为主页，2 删除
	 */
	public void uploadScene(ArrayList<LocalSceneModel> sceneList, int type, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// With no stored user, wecha_id goes out as an empty string, not left out, because only
		// null values are dropped.
		UserModel user = UserConfig.getInstance().getUserInfo();
		// Gson writes the whole list as a JSON array under STRING_LIST; a null list becomes the
		// text "null".
		post(ConnectRequestMaker.getInstance().updateScene(), listener, errorListener,
				STRING_WECHA_ID, user == null ? "" : user.getWechaId(),
				ConnectResponseParser.STRING_TYPE, String.valueOf(type),
				ConnectResponseParser.STRING_LIST, new Gson().toJson(sceneList));
	}

	/**
	 * 查询场景标题，发往场景自己的主机
	 */
	public void getWebToken(String strToken, String strPrefix, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The URL depends on strPrefix, and the prefix is also sent as the base-url field.
		post(ConnectRequestMaker.getInstance().getWebTitle(strPrefix), listener, errorListener,
				ConnectResponseParser.STRING_TOKEN, strToken, ConnectResponseParser.STRING_BASE_URL, strPrefix);
	}

	/**
	 * 更新个人信息：为 null 的项不发送，age / sex 为 -1 表示不修改
	 */
	public void updateUserInfo(String strWechaId, String strName, int birth, int sex, String strProvince,
			String strCity, String strTel, String strSignature, String strPic, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Passes null as the code, so the short form never sends a code field.
		updateUserInfo(strWechaId, strName, birth, sex, strProvince, strCity, strTel, null, strSignature, strPic, listener,
				errorListener);
	}

	/**
	 * 同上；换手机号时 strCode 是发到新号码的短信验证码，由服务器核对
	 */
	public void updateUserInfo(String strWechaId, String strName, int birth, int sex, String strProvince,
			String strCity, String strTel, String strCode, String strSignature, String strPic,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// birth goes under STRING_AGE. Ints are always sent, so -1 goes out as "-1"; only the
		// strings can be left out by passing null.
		post(ConnectRequestMaker.getInstance().updateUserInfo(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_TRUE_NAME, strName,
				ConnectResponseParser.STRING_AGE, String.valueOf(birth), ConnectResponseParser.STRING_SEX, String.valueOf(sex),
				ConnectResponseParser.STRING_PROVINCE, strProvince, ConnectResponseParser.STRING_CITY, strCity,
				ConnectResponseParser.STR_TEL, strTel, "code", strCode, "memo", strSignature, ConnectResponseParser.STR_PIC, strPic);
	}

	/**
	 * 获取短信验证码
	 */
	public void getSms(String strTel, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Only the phone number is sent.
		post(ConnectRequestMaker.getInstance().getSms(), listener, errorListener, ConnectResponseParser.STR_TEL, strTel);
	}

	/**
	 * 获取作品分类
	 */
	public void getClasses(String strWechaId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		post(ConnectRequestMaker.getInstance().getClasses(), listener, errorListener, STRING_WECHA_ID, strWechaId);
	}

	/**
	 * 获取作品列表：lastId 为空取第一页，strKeyWords 为 null 不搜索
	 */
	public void getAuthorWork(String strWechaId, String lastId, int length, String strKeyWords,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// A null lastId or null keywords leave that field out, while an empty string is still sent
		// as an empty field.
		post(ConnectRequestMaker.getInstance().getAuthorWork(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_LAST_ID, lastId,
				ConnectResponseParser.STRING_LENGHT, String.valueOf(length), ConnectResponseParser.STR_KEY_WORDS, strKeyWords);
	}

	/**
	 * 获取社会活动列表
	 */
	public void getAuthorAction(String strWechaId, String sinceId, int length, String strKeyWords,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// sinceId goes under the same last-id field that the works list uses.
		post(ConnectRequestMaker.getInstance().getAuthorAction(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_LAST_ID, sinceId,
				ConnectResponseParser.STRING_LENGHT, String.valueOf(length), ConnectResponseParser.STR_KEY_WORDS, strKeyWords);
	}

	/**
	 * 获取可竞拍的作品列表
	 */
	public void getAuctionWork(String strWechaId, String lastId, int length, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		post(ConnectRequestMaker.getInstance().getAuctionWork(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_LAST_ID, lastId,
				ConnectResponseParser.STRING_LENGHT, String.valueOf(length));
	}

	/**
	 * 获取作品（或社会活动）详情
	 */
	public void getAuthorWorkInfo(String strWechaId, String strId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// One id field serves both works and activities.
		post(ConnectRequestMaker.getInstance().getAuthorWorkInfo(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_ID, strId);
	}

	/**
	 * 发布作品：strPicList 为逗号分隔的图片地址
	 */
	public void publishAuthorWork(String strWechaId, String strClassId, String strClassName, String strPic,
			String strInfo, String strTitle, String strWriter, String strCreateProdTime, String strPicList,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Like every call, fields go through a HashMap, so their order on the wire does not follow
		// the argument order.
		post(ConnectRequestMaker.getInstance().publishAuthorWork(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_CLASS_ID, strClassId,
				ConnectResponseParser.STR_CLASS_NAME, strClassName, ConnectResponseParser.STR_PIC, strPic,
				ConnectResponseParser.STR_INFO, strInfo, ConnectResponseParser.STR_TITLE, strTitle,
				ConnectResponseParser.STR_WRITER, strWriter, ConnectResponseParser.STR_CREATE_PROD_TIME, strCreateProdTime,
				ConnectResponseParser.STR_PIC_ARR, strPicList);
	}

	/**
	 * 修改作品
	 */
	public void editAuthorWork(String strWechaId, String strClassId, String strClassName, String strPic,
			String strInfo, String strTitle, String strWriter, String strId, String strCreateProdTime,
			String strPicList, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Sends the same fields as publishAuthorWork plus the id of the work to change.
		post(ConnectRequestMaker.getInstance().editAuthorWork(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_CLASS_ID, strClassId,
				ConnectResponseParser.STR_CLASS_NAME, strClassName, ConnectResponseParser.STR_PIC, strPic,
				ConnectResponseParser.STR_INFO, strInfo, ConnectResponseParser.STR_TITLE, strTitle,
				ConnectResponseParser.STR_WRITER, strWriter, ConnectResponseParser.STRING_ID, strId,
				ConnectResponseParser.STR_CREATE_PROD_TIME, strCreateProdTime, ConnectResponseParser.STR_PIC_ARR, strPicList);
	}

	/**
	 * 发布社会活动
	 */
	public void publishAction(String strWechaId, String strPic, String strInfo, String strTitle, String strWriter,
			String strCreateProdTime, String strPicList, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Activities send no class id or class name, unlike works.
		post(ConnectRequestMaker.getInstance().publishAuthorAction(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STR_PIC, strPic,
				ConnectResponseParser.STR_INFO, strInfo, ConnectResponseParser.STR_TITLE, strTitle,
				ConnectResponseParser.STR_WRITER, strWriter, ConnectResponseParser.STR_CREATE_PROD_TIME, strCreateProdTime,
				ConnectResponseParser.STR_PIC_ARR, strPicList);
	}

	/**
	 * 修改社会活动
	 */
	public void editAuthorAction(String strWechaId, String strPic, String strInfo, String strTitle, String strWriter,
			String strId, String strCreateProdTime, String strPicList, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		post(ConnectRequestMaker.getInstance().editAuthorAction(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STR_PIC, strPic,
				ConnectResponseParser.STR_INFO, strInfo, ConnectResponseParser.STR_TITLE, strTitle,
				ConnectResponseParser.STR_WRITER, strWriter, ConnectResponseParser.STRING_ID, strId,
				ConnectResponseParser.STR_CREATE_PROD_TIME, strCreateProdTime, ConnectResponseParser.STR_PIC_ARR, strPicList);
	}

	/**
	 * 删除作品或社会活动
	 */
	public void deleteWork(String strWechaId, String strId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		post(ConnectRequestMaker.getInstance().deleteWork(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STRING_ID, strId);
	}

	/**
	 * 作品竞拍：时间为 "yyyy-MM-dd HH:mm:ss"
	 */
	public void addAuction(String strWechaId, String strId, String strTitle, String strInfo, String strStart,
			String strEnd, String strStartPrice, String strAddPrice, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Prices and times are sent exactly as the caller formatted them.
		post(ConnectRequestMaker.getInstance().addAuction(), listener, errorListener,
				STRING_WECHA_ID, strWechaId, ConnectResponseParser.STR_CONTENT_ID, strId,
				ConnectResponseParser.STR_AUCTION_TITLE, strTitle, ConnectResponseParser.STR_AUCTION_INFO, strInfo,
				ConnectResponseParser.STR_START_TIME, strStart, ConnectResponseParser.STR_FINISH_TIME, strEnd,
				ConnectResponseParser.STR_PRICE_START, strStartPrice, ConnectResponseParser.STR_PRICE_SPCING, strAddPrice);
	}

	/**
	 * Posts the name/value pairs as form fields; null values are left out. Not retried, so an add
	 * is never sent twice.
	 */
	private void post(String strUrl, Response.Listener<String> listener, Response.ErrorListener errorListener,
			String... nameValues) {
		// In the HashMap a repeated name keeps its last value.
		final Map<String, String> params = new HashMap<String, String>();
		// Arguments must alternate name and value; an odd count throws
		// ArrayIndexOutOfBoundsException at the last name. For example, ("a","1","b",null) sends
		// only a=1.
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				params.put(nameValues[i], nameValues[i + 1]);
			}
		}
		// Overriding getParams makes Volley encode the map as the form body of the POST.
		StringRequest request = new StringRequest(Request.Method.POST, strUrl, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// Allows 10000 ms and 0 retries; the multiplier of 1 has no effect without retries. A slow
		// server therefore gets one try and the error listener fires after ten seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		// The queue keeps the request until it finishes; there is no cancel tag, so it still
		// completes after the screen that sent it is gone.
		mRequestQueue.add(request);
	}
}
