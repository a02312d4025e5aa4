/*
 * Turns JSON text returned by the server into model objects and plain values for the app. Each
 * public method builds one JSONObject from the source string and, in most cases, reads an integer
 * status code. It then copies optional fields into caller-supplied lists, models, or one-element
 * arrays that serve as out-parameters. The methods share no state, so one instance can serve any
 * number of calls. Each method wraps its parsing in a catch of Exception and logs it, so on bad
 * input the caller gets the status read so far and whatever was filled before the failure.
 */
package com.example.iland.data;

import android.util.Log;

import com.example.iland.common.CommonDefind;
import com.example.iland.model.FirstMenu;
import com.example.iland.model.IbeaconModel;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.PushMSGModel;
import com.example.iland.model.SceneModel;
import com.example.iland.model.SecondMenu;
import com.example.iland.model.UpdateUserInfoModel;
import com.example.iland.model.UserModel;
import com.example.iland.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class holds no instance fields. The constants below are the literal JSON keys the parsers
 * look up. Several groups repeat the same key string: STR_SCENE_TYPE and STRING_SCENE_TYPE are
 * both "scenetype", STR_TEL and STRING_TEL are both "tel", and STR_TITLE and STRING_TITLE are both
 * "title". Editing one of these constants leaves its twin unchanged.
 */
public class ConnectResponseParser {
	public static final String STR_PIC = "pic";
	public static final String STR_TITLE = "title";
	public static final String STR_INFO = "info";
	public static final String STR_WRITER = "writer";
	public static final String STR_SCENE_TYPE = "scenetype";
	public static final String STR_CLASS_NAME = "classname";
	public static final String STR_FINISH_TIME = "end";
	public static final String STR_PRICE_SPCING = "addprice";
	public static final String STR_PRICE_START = "startprice";
	public static final String STR_START_TIME = "start";
	public static final String STR_CREATE_PROD_TIME = "create_prod_time";
	public static final String STR_KEY_WORDS = "keywords";
	public static final String STR_TEL = "tel";
	public static final String STR_PIC_ARR = "pic_arr";
	public static final String STR_CONTENT_ID = "content_id";
	public static final String STR_AUCTION_TITLE = "wxtitle";
	public static final String STR_AUCTION_INFO = "wxinfo";
	
	public static final String STRING_DATA = "data";
	public static final String STRING_ICON_URL = "icon_url";
	public static final String STRING_PROVINCE = "province";
	public static final String STRING_CITY = "city";
	public static final String STRING_SEX = "sex";
	public static final String STRING_AGE = "age";
	public static final String STRING_USERNAME = "username";
	public static final String STRING_STATUS = "status";
	public static final String STRING_DETAIL = "detail";

	public static final String STRING_HOME_PAGE = "homepage";

	public static final String STRING_GETUI_ACTIVITY_NAME = "activityName";
	public static final String STRING_GETUI_ACTIVITY_CONTENT = "activityContent";
	public static final String STRING_GETUI_NOTIFI_TITLE = "notifiTitle";
	public static final String STRING_GETUI_NOTIFI_CONTENT = "notifiContent";
	public static final String STRING_GETUI_NOTIFI_TYPE = "notifiType";

	/**
	 * These are the keys of each entry in the top_scene array of the login response.
	 * parserUserLogin requires the first five in every entry and sets the upload flag to 1 itself
	 * rather than reading mHasUpload.
	 */
	public static final String STRING_M_PREFIX = "mPrefix";
	public static final String STRING_M_TOKEN = "mToken";
	public static final String STRING_M_TITLE = "mTitle";
	public static final String STRING_M_SCENE_ICON = "mSceneIcon";
	public static final String STRING_M_SCENE_TYPE = "mSceneType";
	public static final String STRING_M_HAS_UPLOAD = "mHasUpload";

	public static final String STRING_LENGHT = "length";
	public static final String STRING_LONG_URL = "longurl";
	public static final String STRING_DISTANCE = "distance";
	public static final String STRING_TINY_URL = "tinyurl";
	public static final String STRING_SCENE_ICON = "sceneicon";
	public static final String STRING_SOUND_TYPE = "sound_type";

	public static final String STRING_SCENE_TYPE = "scenetype";
	public static final String STRING_CLASS_ID = "classid";
	public static final String STRING_BASE_URL = "baseurl";

	public static final String STRING_LIST = "list";
	public static final String STRING_SITES = "sites";
	public static final String STRING_LOGIN_TOKEN_VALUE = "login_token_value";
	public static final String STRING_TOKEN = "token";

	public static final String STRING_TOP_SCENE = "top_scene";
	public static final String STRING_TRUE_NAME = "truename";
	public static final String STRING_TEL = "tel";

	public static final String STRING_URL = "url";
	public static final String STRING_TITLE = "title";
	public static final String STRING_NAME = "name";
	public static final String STRING_LAT = "lat";
	public static final String STRING_LNG = "lng";
	public static final String STRING_LAST_ID = "last_id";

	public static final String STRING_ADD_TIEM = "addtime";
	public static final String STRING_BEIZHU = "beizhu";

	public static final String STRING_IBEACON = "ibeacon";
	public static final String STRING_MID = "mid";
	public static final String STRING_TPLID = "tplid";

	public static final String STRING_PWD = "pwd";
	public static final String STRING_TYPE = "type";
	public static final String STRING_CID = "cid";
	public static final String STRING_ID = "id";

	public static final String STRING_NFC_P1 = "p1";
	public static final String STRING_NFC_P2 = "p2";
	public static final String STRING_NFC_P3 = "p3";
	public static final String STRING_NFC_P4 = "p4";

	public static final String STRING_WXNAME = "wxname";
	public static final String STRING_ERROR = "error";

	public static final String LOGIN_USER_NAME = "app_uname";
	public static final String LOGIN_PASS_WORD = "app_pwd";
	public static final String USER_UUID = "uuid";
	public static final String STRING_BUSINESS = "business";
	public static final String STRING_PASSWORD = "password";
	public static final String STRING_VERIFY_RESULT = "verifyResult";


	/**
	 * Flattens every group's sites array into one list of SecondMenu items. Group names are
	 * ignored. Returns the parsed status, or -1 when status is absent, blank, "null" or not
	 * numeric.
	 */
	public int parserSecondMenu(String strSource,
			ArrayList<SecondMenu> arrMenu) {
		// -1 is the result for a missing or unusable status, and it stays -1 if parsing fails
		// before status is read.
		int iResponseState = -1;
		String strStatus = "";

		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				// Example: "status":"0" reads as the text "0", which is not blank, so getInt
				// coerces it to 0. "status":null reads as "null" and gives -1. "status":"ok" makes
				// getInt throw, and the method returns -1 from the catch.
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResponseState = -1;
				} else {
					iResponseState = jsonObject.getInt(STRING_STATUS);
				}

			}

			// Only status 0 reaches the data. Here data must be a JSON array, otherwise
			// getJSONArray throws and nothing is added.
			if (iResponseState == 0) {
				// 数据正确
				JSONArray dataArr = jsonObject.getJSONArray(STRING_DATA);
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject dataObject = dataArr.getJSONObject(i);
					// A fresh list per group is filled and then appended. Example: two groups with
					// 2 and 3 sites add 5 items to arrMenu in document order.
					ArrayList<SecondMenu> arrSecondMenu = new ArrayList<SecondMenu>();
					if (dataObject.has(STRING_SITES)) {
						JSONArray sitesArr = dataObject
								.getJSONArray(STRING_SITES);
						for (int j = 0; j < sitesArr.length(); j++) {
							SecondMenu secondMenu = new SecondMenu();
							JSONObject childObject = sitesArr.getJSONObject(j);

							if (childObject.has(STRING_NAME)) {
								secondMenu
										.setName(childObject.getString(STRING_NAME));
							}
							if (childObject.has(STRING_URL)) {
								secondMenu
										.setURL(childObject.getString(STRING_URL));
							}

							arrSecondMenu.add(secondMenu);
						}
					}
					// arrMenu is appended to and never cleared, so callers reusing a list must
					// clear it first to avoid duplicates.
					arrMenu.addAll(arrSecondMenu);
				}
			}

		} catch (Exception ex) {
			// After an exception, the list keeps the entries added before it and the status
			// already read is returned. A result of 0 therefore does not prove that the whole data
			// array was parsed.
			Log.e("parserMainMenu", ex.getMessage().toString());
			ex.printStackTrace();
		}
		return iResponseState;
	}

	/**
	 * Builds one FirstMenu per named group, each holding its own SecondMenu list from sites.
	 * Results are appended to arrMainMenu, and the parsed status is returned as in
	 * parserSecondMenu.
	 */
	public int parserMainMenu(String strSource,
			ArrayList<FirstMenu> arrMainMenu) {
		int iResponseState = -1;
		String strStatus = "";

		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResponseState = -1;
				} else {
					iResponseState = jsonObject.getInt(STRING_STATUS);
				}

			}

			if (iResponseState == 0) {
				// 总的数据
				JSONArray dataArr = jsonObject.getJSONArray(STRING_DATA);
				for (int i = 0; i < dataArr.length(); i++) {
					FirstMenu firstMenu = new FirstMenu();
					JSONObject dataObject = dataArr.getJSONObject(i);
					String strTempName = "";

					if (dataObject.has(STRING_NAME)) {
						strTempName = dataObject.getString(STRING_NAME);
					}

					// A group with a missing or empty name is skipped together with all of its
					// sites. The next group is still parsed.
					if (strTempName.isEmpty()) {
						continue;
					}

					firstMenu.setName(strTempName);
					// 二级菜单
					ArrayList<SecondMenu> arrSecondMenu = new ArrayList<SecondMenu>();
					if (dataObject.has(STRING_SITES)) {
						JSONArray sitesArr = dataObject
								.getJSONArray(STRING_SITES);
						for (int j = 0; j < sitesArr.length(); j++) {
							SecondMenu secondMenu = new SecondMenu();
							JSONObject childObject = sitesArr.getJSONObject(j);

							if (childObject.has(STRING_NAME)) {
								secondMenu
										.setName(childObject.getString(STRING_NAME));
							}
							if (childObject.has(STRING_URL)) {
								secondMenu
										.setURL(childObject.getString(STRING_URL));
							}

							arrSecondMenu.add(secondMenu);
						}
					}
					
					// Each FirstMenu gets its own newly built list. A group without sites gets an
					// empty list rather than null.
					firstMenu.setMenuList(arrSecondMenu);
					
					arrMainMenu.add(firstMenu);
				}
			}

		} catch (Exception ex) {
			Log.e("parserMainMenu", ex.getMessage().toString());
			ex.printStackTrace();
		}
		return iResponseState;
	}

	/**
	 * Fills userMode from the login response, appends top scenes to arrTopScene and may set
	 * strHomePage[0], which must have length at least 1. Returns the parsed status. Fields are
	 * copied whatever the status is, so a failed login can still set some of them.
	 */
	public int parserUserLogin(String strSource, UserModel userMode,
			ArrayList<LocalSceneModel> arrTopScene, String[] strHomePage) {

		int iResult = -1;
		String strStatus = "";
		String strError = "";

		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResult = -1;
				} else {
					iResult = jsonObject.getInt(STRING_STATUS);
				}
			}
			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}
			// The login_token_value key is stored through setWechaId.
			if (jsonObject.has(STRING_LOGIN_TOKEN_VALUE)) {
				userMode.setWechaId(jsonObject
						.getString(STRING_LOGIN_TOKEN_VALUE));
			}

			if (jsonObject.has(STRING_TEL)) {
				userMode.setTelNumb(jsonObject.getString(STRING_TEL));
			}

			if (jsonObject.has(STRING_TOKEN)) {
				userMode.setToken(jsonObject.getString(STRING_TOKEN));
			}

			// 身份
			if (jsonObject.has(STRING_BUSINESS)) {
				String strIdentity = jsonObject.getString(STRING_BUSINESS);
				// Only the exact value "art" selects the author identity. Any other value,
				// including an empty string, selects the common identity. When business is absent,
				// the identity is left as it was.
				if ("art".equals(strIdentity)) {
					userMode.setUserIdentity(CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR);
				} else {
					userMode.setUserIdentity(CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON);
				}
			}

			if (jsonObject.has(STRING_DETAIL)) {
				// getString yields "null" for a JSON null, so these checks skip a null or empty
				// detail. A detail that is a non-object string makes getJSONObject throw, and the
				// remaining login fields are then skipped.
				if (jsonObject.getString(STRING_DETAIL) != null
						&& !"".equals(jsonObject.getString(STRING_DETAIL))
						&& !"null".equals(jsonObject.getString(STRING_DETAIL))) {
					JSONObject detailobj = jsonObject
							.getJSONObject(STRING_DETAIL);

					if (detailobj.has(STRING_SEX)) {
						userMode.setSex(detailobj.getInt(STRING_SEX));
					}

					if (detailobj.has(STRING_AGE)) {
						String strAge = detailobj.getString(STRING_AGE);
						// An empty age is ignored. A non-numeric age such as "abc" throws
						// NumberFormatException, which is caught, so the later detail fields,
						// top_scene and homepage are not read.
						if (!"".equals(strAge)) {
							userMode.setAge(Integer.parseInt(strAge));
						}
					}

					if (detailobj.has(STRING_USERNAME)) {
						userMode.setUserName(detailobj
								.getString(STRING_USERNAME));
					}

					if (detailobj.has(STRING_CITY)) {
						userMode.setCity(detailobj.getString(STRING_CITY));
					}

					if (detailobj.has(STRING_PROVINCE)) {
						userMode.setProvince(detailobj.getString(STRING_PROVINCE));
					}

					if (detailobj.has(STRING_TRUE_NAME)) {
						// truename is passed through CommonUtil.UniCode2String before it is
						// stored.
						userMode.setTrueName(CommonUtil.UniCode2String(detailobj
								.getString(STRING_TRUE_NAME)));
					}

					if (detailobj.has("pic")) {
						userMode.setPic(detailobj.getString("pic"));
					}
					if (detailobj.has("memo")) {
						userMode.setSignature(detailobj.getString("memo"));
					}
				}

				// top_scene and homepage sit inside the detail branch, so they are read only when
				// the response carries a detail key, whatever its value.
				if (jsonObject.has(STRING_TOP_SCENE)) {
					if (jsonObject.getString(STRING_TOP_SCENE) != null
							&& !"".equals(jsonObject
									.getString(STRING_TOP_SCENE))
							&& !"null".equals(jsonObject
									.getString(STRING_TOP_SCENE))) {
						JSONArray topSceneArray = jsonObject
								.getJSONArray(STRING_TOP_SCENE);
						for (int i = 0; i < topSceneArray.length(); i++) {
							JSONObject jsonSceneObj = topSceneArray
									.getJSONObject(i);
							LocalSceneModel localSceneModel = new LocalSceneModel();
							// getString and getInt throw when a key is missing. One incomplete
							// entry therefore ends the loop, and only the earlier entries stay in
							// arrTopScene.
							localSceneModel.setPrefix(jsonSceneObj
									.getString(STRING_M_PREFIX));
							localSceneModel.setToken(jsonSceneObj
									.getString(STRING_M_TOKEN));
							localSceneModel.setTitle(jsonSceneObj
									.getString(STRING_M_TITLE));
							localSceneModel.setSceneIcon(jsonSceneObj
									.getString(STRING_M_SCENE_ICON));
							localSceneModel.setSceneType(jsonSceneObj
									.getInt(STRING_M_SCENE_TYPE));
							// Scenes from the server are marked as uploaded (1) because mHasUpload
							// is not read.
							localSceneModel.setHasUpload(1);
							arrTopScene.add(localSceneModel);
						}
					}
				}

				// 解析首页地址
				if (jsonObject.has(STRING_HOME_PAGE)) {
					String homePageString = jsonObject
							.getString(STRING_HOME_PAGE);
					// Only a non-empty homepage overwrites the slot, so a default the caller
					// placed in strHomePage[0] survives an empty value.
					if (homePageString != null && !"".equals(homePageString)) {
						strHomePage[0] = homePageString;
					}

				}

			}
			// This is logged at error level on every parse that gets this far, including
			// successful ones. The message is empty when no error key is present.
			Log.e("解析登录错误", strError);
		} catch (Exception e) {
			Log.e("parserUserLogin", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResult;
	}

	/**
	 * Returns the parsed status and copies the password key into strPassWord[0], which must have
	 * length at least 1. The slot is left untouched when the key is absent.
	 */
	public int parserUserRegister(String strSource, String[] strPassWord) {
		int iResult = -1;
		String strStatus = "";
		String strError = "";

		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResult = -1;
				} else {
					iResult = jsonObject.getInt(STRING_STATUS);
				}
			}

			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}
			if (jsonObject.has(STRING_PASSWORD)) {
				strPassWord[0] = jsonObject.getString(STRING_PASSWORD);
			}

			Log.e("解析注册错误", strError);
		} catch (Exception e) {
			Log.e("parserUserRegister", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResult;
	}

	/**
	 * Returns the parsed status. The business value is the only field written to the model, and it
	 * is set whenever the key exists, regardless of status.
	 */
	public int parserUpdateUserInfo(String strSource,
			UpdateUserInfoModel model) {
		int iResult = -1;
		String strStatus = "";
		String strError = "";

		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResult = -1;
				} else {
					iResult = jsonObject.getInt(STRING_STATUS);
				}
			}

			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}
			if (jsonObject.has(STRING_PASSWORD)) {
				strError = jsonObject.getString(STRING_PASSWORD);
			}

			if (jsonObject.has(STRING_BUSINESS)) {
				model.setBusiness(jsonObject.getString(STRING_BUSINESS));
			}

		} catch (Exception e) {
			Log.e("parserUserRegister", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResult;
	}

	/**
	 * Appends one SceneModel per element of data and returns the parsed status.
	 */
	public int parserNearbyScene(String strSource,
			ArrayList<SceneModel> arrScene) {
		int iResponseState = -1;
		String strStatus = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResponseState = -1;
				} else {
					iResponseState = jsonObject.getInt(STRING_STATUS);
				}

			}

			// Unlike the menu parsers, this does not check the status, so data is parsed whenever
			// it is present.
			if (jsonObject.has(STRING_DATA)) {

				// 附近场景数据解析
				JSONArray sceneAry = jsonObject.getJSONArray(STRING_DATA);
				for (int i = 0; i < sceneAry.length(); i++) {
					SceneModel sceneModel = new SceneModel();
					JSONObject jsonObj = sceneAry.getJSONObject(i);
					if (jsonObj.has(STRING_TITLE)) {
						// title is passed through CommonUtil.UniCode2String, so the stored name is
						// the converted text.
						String strName = CommonUtil.UniCode2String(jsonObj
								.getString(STRING_TITLE));
						sceneModel.setName(strName);
					}
					if (jsonObj.has(STRING_LONG_URL)) {
						String strLongUrl = jsonObj.getString(STRING_LONG_URL);
						sceneModel.setLongUrl(strLongUrl);
					}

					if (jsonObj.has(STRING_TINY_URL)) {
						String strTinyUrl = jsonObj.getString(STRING_TINY_URL);
						sceneModel.setTinyUrl(strTinyUrl);
					}
					if (jsonObj.has(STRING_DISTANCE)) {
						String strDistance = jsonObj.getString(STRING_DISTANCE);
						// distance is read as text and parsed, so "1.5" gives 1.5. A non-numeric
						// value throws, which ends the loop; the list keeps the earlier scenes,
						// but the scene being built is not added.
						sceneModel
								.setDistance(Double.parseDouble(strDistance));
					}
					if (jsonObj.has(STRING_SCENE_TYPE)) {
						String strSceneType = jsonObj
								.getString(STRING_SCENE_TYPE);
						// A missing-value marker becomes type 0: null, "null" and "" all give 0,
						// while "3" gives 3. Any other non-numeric text still throws in parseInt.
						if (strSceneType == null
								|| "null".equals(strSceneType)
								|| "".equals(strSceneType)) {
							strSceneType = "0";
						}
						sceneModel.setSceneType(Integer.parseInt(strSceneType));
					}

					arrScene.add(sceneModel);
				}
			}
		} catch (Exception e) {
			Log.e("parserNearbyScene", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResponseState;
	}

	/**
	 * Replaces arrIbeacon with the entries of data and may set iSoundType[0], which must have
	 * length at least 1. Returns the parsed status.
	 */
	public int parserIbeacon(String strSource,
			ArrayList<IbeaconModel> arrIbeacon, int[] iSoundType) {
		// The list is cleared before anything is parsed, so after the call it holds only this
		// response's entries. It is left empty when status is not 0 or parsing fails.
		arrIbeacon.clear();
		int iResponseState = -1;
		String strStatus = "";
		String strError = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResponseState = -1;
				} else {
					iResponseState = jsonObject.getInt(STRING_STATUS);
				}
			}
			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}

			if (iResponseState == 0) {
				if (jsonObject.has(STRING_DATA)) {
					// data is re-parsed from its string form. This accepts either a JSON array or
					// a string whose text is a JSON array.
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString(STRING_DATA));
					
					// The sound type defaults to 1 when the key is absent. It is written only when
					// status is 0 and data exists; otherwise the caller's value is kept.
					if (jsonObject.has(STRING_SOUND_TYPE)) {
						iSoundType[0] = jsonObject.getInt(STRING_SOUND_TYPE);
					} else {
						iSoundType[0] = 1;
					}
					
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject dataObject = jsonArray.getJSONObject(i);
						IbeaconModel ibeaconModel = new IbeaconModel();

						// Every field is optional. A missing key leaves that model property at
						// whatever IbeaconModel starts with, and all values are stored as strings.
						if (dataObject.has(STRING_ID)) {
							ibeaconModel.setID(dataObject.getString(STRING_ID));
						}
						if (dataObject.has(STRING_TITLE)) {
							ibeaconModel.setTitle(dataObject
									.getString(STRING_TITLE));
						}
						if (dataObject.has(STRING_MID)) {
							ibeaconModel
									.setMid(dataObject.getString(STRING_MID));
						}
						if (dataObject.has(STRING_TPLID)) {
							ibeaconModel.setTPLid(dataObject
									.getString(STRING_TPLID));
						}
						if (dataObject.has(STRING_LONG_URL)) {
							ibeaconModel.setLongURL(dataObject
									.getString(STRING_LONG_URL));
						}
						if (dataObject.has(STRING_TINY_URL)) {
							ibeaconModel.setTinyURL(dataObject
									.getString(STRING_TINY_URL));
						}
						if (dataObject.has(STRING_ADD_TIEM)) {
							ibeaconModel.setAddTime(dataObject
									.getString(STRING_ADD_TIEM));
						}
						if (dataObject.has(STRING_PWD)) {
							ibeaconModel.setPassWord(dataObject
									.getString(STRING_PWD));
						}
						if (dataObject.has(STRING_BEIZHU)) {
							ibeaconModel.setBeiZhu(dataObject
									.getString(STRING_BEIZHU));
						}
						if (dataObject.has(STRING_SCENE_TYPE)) {
							ibeaconModel.setType(dataObject
									.getString(STRING_SCENE_TYPE));
						}
						if (dataObject.has(STRING_IBEACON)) {
							ibeaconModel.setIbeacon(dataObject
									.getString(STRING_IBEACON));
						}
						if (dataObject.has(STRING_LNG)) {
							ibeaconModel.setLongitude(dataObject
									.getString(STRING_LNG));
						}
						if (dataObject.has(STRING_LAT)) {
							ibeaconModel.setLatitude(dataObject
									.getString(STRING_LAT));
						}

						if (dataObject.has(STRING_ICON_URL)) {
							ibeaconModel.setIconUrl(dataObject
									.getString(STRING_ICON_URL));
						}

						arrIbeacon.add(ibeaconModel);
					}
					Log.e("解析用户附近场景信息", strError);
				}
			}
		} catch (Exception e) {
			Log.e("parserUserRegister", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResponseState;
	}

	/**
	 * Returns title.wxname, or "" when either key is missing or parsing fails. No status is read.
	 */
	public String parserScene(String strSource) {
		String strName = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_TITLE)) {
				JSONObject titleObject = jsonObject.getJSONObject(STRING_TITLE);
				if (titleObject.has(STRING_WXNAME)) {
					strName = titleObject.getString(STRING_WXNAME);
				}

			}
		} catch (Exception e) {
			Log.e("parserScene", e.getMessage().toString());
			e.printStackTrace();
		}

		return strName;
	}

	/**
	 * Reads only the status and error. The error text is logged and not returned, so callers see
	 * just the status code.
	 */
	public int parserUploadScene(String strSource) {
		int iResponseState = -1;
		String strStatus = "";
		String strError = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResponseState = -1;
				} else {
					iResponseState = jsonObject.getInt(STRING_STATUS);
				}

			}
			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}
			
			Log.e("解析上传场景错误", strError);
		} catch (Exception e) {
			Log.e("parserUploadScene", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResponseState;
	}

	/**
	 * Fills sceneModel's title from data.wxname and its type and icon from detail, and returns the
	 * parsed status. The fields are written regardless of status.
	 */
	public int parserGetWebTitle(String strSource, LocalSceneModel sceneModel) {
		int iResponse = -1;
		String strStatus = "";
		String strError = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResponse = -1;
				} else {
					iResponse = jsonObject.getInt(STRING_STATUS);
				}
			}
			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}

			// A null, "null" or empty data is skipped. The same check guards detail below.
			if (jsonObject.has(STRING_DATA)) {
				if (jsonObject.getString(STRING_DATA) != null
						&& !"null".equals(jsonObject.getString(STRING_DATA))
						&& !"".equals(jsonObject.getString(STRING_DATA))) {

					JSONObject dataObj = jsonObject.getJSONObject(STRING_DATA);
					if (dataObj.has(STRING_WXNAME)) {
						sceneModel.setTitle(dataObj.getString(STRING_WXNAME));
					}
				}
			}

			if (jsonObject.has(STRING_DETAIL)) {
				if (jsonObject.getString(STRING_DETAIL) != null
						&& !"null".equals(jsonObject.getString(STRING_DETAIL))
						&& !"".equals(jsonObject.getString(STRING_DETAIL))) {

					JSONObject detialObj = jsonObject
							.getJSONObject(STRING_DETAIL);
					if (detialObj.has(STRING_SCENE_TYPE)) {
						// getInt also accepts a numeric string such as "2". A non-numeric
						// scenetype throws, and the icon is then not read.
						sceneModel.setSceneType(detialObj
								.getInt(STRING_SCENE_TYPE));
					}
					if (detialObj.has(STRING_SCENE_ICON)) {
						sceneModel.setSceneIcon(detialObj
								.getString(STRING_SCENE_ICON));
					}

				}
			}

			Log.e("解析用户访问网址的Title", strError);
			
		} catch (Exception e) {
			Log.e("parserUploadScene", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResponse;
	}

	/**
	 * Copies the push-message fields under the STRING_GETUI_* keys into model. No status key is
	 * read.
	 */
	public int parserGetuiInfo(String strSource, PushMSGModel model) {
		int iReturn = -1;
		try {
			JSONObject jsonObject = new JSONObject(strSource);

			if (jsonObject.has(STRING_GETUI_ACTIVITY_NAME)) {
				model.setActivityName(jsonObject
						.getString(STRING_GETUI_ACTIVITY_NAME));
			}
			if (jsonObject.has(STRING_GETUI_ACTIVITY_CONTENT)) {
				model.setActivityContent(jsonObject
						.getString(STRING_GETUI_ACTIVITY_CONTENT));
			}

			if (jsonObject.has(STRING_GETUI_NOTIFI_TITLE)) {
				model.setNotifiTitle(jsonObject
						.getString(STRING_GETUI_NOTIFI_TITLE));
			}

			if (jsonObject.has(STRING_GETUI_NOTIFI_CONTENT)) {
				model.setNotifiContent(jsonObject
						.getString(STRING_GETUI_NOTIFI_CONTENT));
			}
			if (jsonObject.has(STRING_GETUI_NOTIFI_TYPE)) {
				String notifiType = jsonObject.getString(STRING_GETUI_NOTIFI_TYPE);
				// An empty type is stored as 0, and "2" is stored as 2. Non-numeric text throws,
				// but the other fields are already set because this one is read last.
				if (notifiType != null && !"".equals(notifiType)) {
					model.setNotifiType(Integer.parseInt(jsonObject
							.getString(STRING_GETUI_NOTIFI_TYPE)));
				}else{
					model.setNotifiType(0);
				}
				
			}

		} catch (Exception e) {
			Log.e("parserGetuiInfo", e.getMessage().toString());
			e.printStackTrace();
		}
		// iReturn is never reassigned, so the result is -1 for every input. Callers must read the
		// filled model instead.
		return iReturn;
	}

	/**
	 * Appends one LocalSceneModel per element of data, each marked as uploaded, and returns the
	 * parsed status. Data is parsed whatever the status is.
	 */
	public int parserGetSceneToken(String strSource,
			ArrayList<LocalSceneModel> arrUserScenes) {
		int iResponse = -1;
		String strStatus = "";
		String strError = "";

		try {
			JSONObject jsonObject = new JSONObject(strSource);
			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iResponse = -1;
				} else {
					iResponse = jsonObject.getInt(STRING_STATUS);
				}
			}
			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}
			if (jsonObject.has(STRING_DATA)) {
				if (jsonObject.getString(STRING_DATA) != null
						&& !"null".equals(jsonObject.getString(STRING_DATA))
						&& !"".equals(jsonObject.getString(STRING_DATA))) {

					JSONArray sceneAry = jsonObject.getJSONArray(STRING_DATA);
					for (int i = 0; i < sceneAry.length(); i++) {
						JSONObject jsonObj = sceneAry.getJSONObject(i);
						LocalSceneModel sceneModel = new LocalSceneModel();
						// Every entry must carry token, title, baseurl, scenetype and sceneicon. A
						// missing key throws, ends the loop, and keeps only the earlier entries.
						String strToken = jsonObj.getString(STRING_TOKEN);
						sceneModel.setToken(strToken);
						
						String strTitle = jsonObj.getString("title");
						sceneModel.setTitle(strTitle);
						
						// baseurl fills the same prefix property that mPrefix fills in the login
						// top_scene entries.
						String strPrefix = jsonObj.getString("baseurl");
						sceneModel.setPrefix(strPrefix);
						
						int sceneType = jsonObj.getInt("scenetype");
						sceneModel.setSceneType(sceneType);
						
						String strIcon = jsonObj.getString("sceneicon");
						sceneModel.setSceneIcon(strIcon);
						
						sceneModel.setHasUpload(1);
						arrUserScenes.add(sceneModel);
					}
				}
			}

			Log.e("解析同步用户场景", strError);

		} catch (Exception e) {
			Log.e("parserGetSceneToken", e.getMessage().toString());
			e.printStackTrace();
		}

		return iResponse;
	}

	/**
	 * Returns the parsed status and spreads text fields over strUrl, which must have length at
	 * least 6. The slots are: 0 url, 1 author_url, 2 info, 4 verifyResult, 5 error. Slot 3 is
	 * never written, and absent keys leave their slots untouched.
	 */
	public int parserGetAntiCheck(String strSource, String[] strUrl) {
		int iReturn = -1;
		String strError = "";
		String strStatus = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);
			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iReturn = -1;
				} else {
					iReturn = jsonObject.getInt(STRING_STATUS);
				}
			}
			
			if (jsonObject.has(STRING_URL)) {
				strUrl[0] = jsonObject.getString(STRING_URL);
			}
			
			if (jsonObject.has("author_url")) {
				strUrl[1] = jsonObject.getString("author_url");
			}
			if (jsonObject.has("info")) {
				strUrl[2] = jsonObject.getString("info");
			}
			if (jsonObject.has(STRING_VERIFY_RESULT)) {
				strUrl[4] = jsonObject.getString(STRING_VERIFY_RESULT);
			}
			
			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
				// The error text goes both into slot 5 for the caller and into the log below.
				strUrl[5] = strError;
			}
			
			Log.e("解析NFC防伪信息", strError);

		} catch (Exception e) {
			Log.e("parserGetAntiCheck", e.getMessage().toString());
			e.printStackTrace();
		}

		return iReturn;
	}

	/**
	 * Returns the parsed status and copies the error text, when present, into strError[0]. That
	 * array must have length at least 1.
	 */
	public int parsergetAntiBind(String strSource, String[] strError) {
		int iReturn = -1;
		String strStatus = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);
			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iReturn = -1;
				} else {
					iReturn = jsonObject.getInt(STRING_STATUS);
				}
			}
			if (jsonObject.has(STRING_ERROR)) {
				String strErrorString = jsonObject.getString(STRING_ERROR);
				strError[0] = strErrorString;
			}

		} catch (Exception e) {
			Log.e("parsergetAntiBind", e.getMessage().toString());
			e.printStackTrace();
		}

		return iReturn;
	}
	
	/**
	 * Returns the parsed status only. Any error text is logged at debug level rather than error
	 * level.
	 */
	public int parserGetPushCID(String strSource){
		int iReturn = -1;
		String strStatus = "";
		String strError = "";
		try {
			JSONObject jsonObject = new JSONObject(strSource);
			if (jsonObject.has(STRING_STATUS)) {
				strStatus = jsonObject.getString(STRING_STATUS);
				if ("".equals(strStatus) || "null".equals(strStatus)) {
					iReturn = -1;
				} else {
					iReturn = jsonObject.getInt(STRING_STATUS);
				}
			}
			if (jsonObject.has(STRING_ERROR)) {
				strError = jsonObject.getString(STRING_ERROR);
			}
			Log.d("解析parserGetPushCID错误", strError);

		} catch (Exception e) {
			Log.e("parserGetPushCID", e.getMessage().toString());
			e.printStackTrace();
		}

		return iReturn;
	}
}
