/*
 * Builds the request URL strings the app sends to its servers, one method per server action. A
 * single shared instance from getInstance holds two base hosts and a token. Most methods append a
 * fixed query path and that token to the app host. The nearby and ibeacon lookups instead use the
 * second host and send no token. init must run before the app-host methods return absolute URLs,
 * because the constructor leaves that host empty. The methods only return strings and open no
 * connection.
 */
package com.example.iland.data;

import android.content.Context;

import com.example.iland.common.UserConfig;

public class ConnectRequestMaker
{
	/**
	 * Lazily created shared instance. The public constructor still lets callers build separate
	 * instances, each with its own host state.
	 */
	private static ConnectRequestMaker mConnectRequestMaker = null;
	
	/**
	 * Base for the app endpoints. It stays empty until init runs, so before then getMainMenu
	 * returns just "/menu.json".
	 */
	private String mStrHost;
	/**
	 * Sent as the token query value on every app-host request and on getWebTitle. Nothing in this
	 * class changes it after construction.
	 */
	private String mStrToken;
	
	/**
	 * Base for the location and ibeacon lookups. It is read once in the constructor from the
	 * iland.host.lookup system property, so changing the property later does not affect an
	 * existing instance.
	 */
	private String mStrOtherHost;
	
	public ConnectRequestMaker()
	{
		mStrHost = "";
		mStrToken = "article";
		mStrOtherHost = System.getProperty("iland.host.lookup", "http://lookup.example");
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static ConnectRequestMaker getInstance()
	{
		if ( mConnectRequestMaker == null )
		{
			mConnectRequestMaker = new ConnectRequestMaker();
		}
		return mConnectRequestMaker;
	}

	/**
	 * Reads the app host from the iland.host.app system property, using the default when the
	 * property is unset. Calling it again rereads the property and replaces the host for all later
	 * URLs.
	 */
	public void init()
	{
		mStrHost = System.getProperty("iland.host.app", "http://app.example");
	}

	/**
	 * 获取用户登录信息
	 * @return
	 */
	public String doUserLogin()
	{
		//  User Login  
		String strloginConn = mStrHost + "/index.php?g=Wap&m=App&a=app_login&token="
							+ mStrToken;
		return strloginConn;
	}
	
	/**
	 * 获取用户注册信息
	 * @return
	 */
	public String doUserRegister()
	{
		//  User Register  
		String strRegConn = mStrHost + "/index.php?g=Wap&m=App&a=app_reg&token="
							+ mStrToken;
		return strRegConn;
	}
	
	/**
	 * 获取主页面菜单项
	 * @return
	 */
	public String getMainMenu()
	{
		// Get Main Menu  
		String strMenuConn = mStrHost + "/menu.json";
		// The only app-host URL without a token: a static JSON file path on the same host.
		return strMenuConn;
	}
	
	/**
	 * 更新用户信息
	 * @return
	 */
	public String updateUserInfo()
	{
		// Update UserInfo  
		String strUserinfoConn = mStrHost + "/index.php?g=Wap&m=App&a=app_set_basicinfo&token="
								+ mStrToken;
		return strUserinfoConn;
	}
	
	/**
	 * 获取短信
	 * @return
	 */
	public String getSms()
	{
		// Get Sms
		String strgetSmsConn = mStrHost + "/index.php?g=Wap&m=App&a=app_send_sms&token="
				                + mStrToken;
		return strgetSmsConn;
	}

	/**
	 * 获取 周边/附近 的onLand数据
	 * @return
	 */
	public String getNearbyScene()
	{
		// Get Nearby Scene
		String strgetNearbyConn = mStrOtherHost + "/index.php?m=public&a=app_findby_location";
		// Built on the lookup host with no token parameter, so the result does not depend on init.
		return strgetNearbyConn;
	}

	/**
	 * 获取 ibeacon 的onLand数据
	 * @return
	 */
	public String getIbeaconInfo()
	{
		// Get Ibeacon Info
		String strgetIbeaconConn = mStrOtherHost + "/index.php?m=public&a=app_findby_ibeacon";
		// Uses the same lookup host and tokenless form as getNearbyScene; only the a= action
		// differs.
		return strgetIbeaconConn;
	}
	
	/**
	 * 更新个人场景信息
	 */
	public String updateScene()
	{
		// Update User's Scene Info
		String strUpdateSceneConn = mStrHost + "/index.php?g=Wap&m=App&a=app_add_token&token="
									+ mStrToken;
		return strUpdateSceneConn;
	}
	
	/**
	 * 预览场景的url
	 */
	public String getWebTitle( String strPrefix )
	{
		String Url = "";
		if ( strPrefix != null && !"".equals(strPrefix) )
		{
			// Get Web Title
			Url = "http://" + strPrefix + "/index.php?g=Wap&m=App&a=app_get_index_title&token="
									+ mStrToken;
		}
		else
		{
			// Get Web Title
			Url = mStrHost + "/index.php?g=Wap&m=App&a=app_get_index_title&token="
									+ mStrToken;
		}
		return Url;
	}

	/**
	 * 获取当前场景信息
	 * @return
	 */
	public String getGetToken()
	{
		// Get Current Scene Info
		String strGetTokenConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_token&token="
				+ mStrToken;
		return strGetTokenConn;
	}
	
	/**
	 * 获取场景竞拍信息
	 * @return
	 */
	public String getAuction()
	{
		// Get Scene Auction Info
		String strAuctionConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_auction&token="
				+ mStrToken;
		return strAuctionConn;
	}

	/**
	 *     ACTION 活动区域
	 */
	/**
	 * 获取艺术家活动信息
	 * @return
	 */
	public String getAuthorAction()
	{
		// Get Author Activity Info
		String strAuthorActionConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_activity&token="
				+ mStrToken;
		return strAuthorActionConn;
	}

	/**
	 * 修改艺术家的活动信息
	 */
	public String editAuthorAction()
	{
		// Set Author Activity Info
		String strEditAuthorActionConn = mStrHost + "/index.php?g=Wap&m=App&a=app_set_activity&token="
				+ mStrToken;
		return strEditAuthorActionConn;
	}

	/**
	 * 发布艺术家的活动信息
	 */
	public String publishAuthorAction()
	{
		// Publish Author Activity Info
		String strPublishAuthorActionConn = mStrHost + "/index.php?g=Wap&m=App&a=app_add_activity&token="
				+ mStrToken;
		return strPublishAuthorActionConn;
	}


	/**
	 *     WORK 作品区域
	 */
	/**
	 * 获取艺术家作品信息
	 * @return
	 */
	public String getAuthorWork()
	{
		// Get Author Work Info
		String strWorkConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_products&token="
				+ mStrToken;
		return strWorkConn;
	}

	/**
	 * 获取拍卖会作品信息
	 * @return
	 */
	public String getAuctionWork()
	{
		// Get Auction Work Info
		String strAuctionWorkConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_auctions&token="
				+ mStrToken;
		return strAuctionWorkConn;
	}

	/**
	 * 删除艺术家作品
	 */
	public String deleteWork()
	{
		// Delete Author Work
		String strDeleteConn = mStrHost + "/index.php?g=Wap&m=App&a=app_del_product&token="
				+ mStrToken;
		return strDeleteConn;
	}

	/**
	 * 发布艺术作品
	 */
	public String publishAuthorWork()
	{
		// Publish Author Work
		String strPublishWorkConn = mStrHost + "/index.php?g=Wap&m=App&a=app_add_product&token="
						+ mStrToken;
		return strPublishWorkConn;
	}

	/**
	 * 修改艺术作品
	 */
	public String editAuthorWork()
	{
		// Edit Author Work
		String strEditWorkConn = mStrHost + "/index.php?g=Wap&m=App&a=app_set_product&token="
						+ mStrToken;
		return strEditWorkConn;
	}

	/**
	 * 获取作品分类
	 */
	public String getClasses()
	{
		// Get Work Class

		String strGetClassesConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_classes&token="
						+ mStrToken;
		return strGetClassesConn;
	}

	/**
	 * 获取作品信息
	 */
	public String getAuthorWorkInfo()
	{
		// Get Author Work Info
		String strGetWorkInfoConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_prod_info&token="
						+ mStrToken;
		return strGetWorkInfoConn;
	}

	/**
	 *     ACTION 拍卖区域
	 */
	/**
	 * 添加拍卖信息
	 */
	public String addAuction()
	{
		// Add Author Auction
		String strAddAuctionConn = mStrHost + "/index.php?g=Wap&m=App&a=app_add_auction&token="
						+ mStrToken;
		return strAddAuctionConn;
	}

	/**
	 *     MAP 地图区域
	 */
	/**
	 * 获取地图信息
	 */
	public String getRadarMap()
	{
		// Get Radar Map
		String strRadarConn = mStrHost + "/index.php?g=Wap&m=App&a=app_map&token="+ mStrToken;
		return strRadarConn;
	}

	/**
	 *     ANTI_FAKE 防伪区域
	 */
	/**
	 * 获取防伪码信息
	 */
	public String getAntiCheck()
	{
		// Get Anti-Fake Code Info
		String strAntiCheckConn = mStrHost + "/index.php?g=Wap&m=App&a=app_anti_check&token=" + mStrToken;
		return strAntiCheckConn;
	}


	/**
	 * 绑定防伪信息
	 */
	public String getAntiBind()
	{
		// Anti-Fake Bind
		String strAntiBindConn = mStrHost + "/index.php?g=Wap&m=App&a=app_anti_bind&token=" + mStrToken;
		return strAntiBindConn;
	}

	/**
	 *    注册PUSHC区域
	 */
	/**
	 * 绑定推送CID
	 */
	public String getPushCID()
	{
		// GET PUSH CID Info
		String strPushCIDInfoConn = mStrHost + "/index.php?g=Wap&m=App&a=app_pushcid_bind&token=" + mStrToken;
		return strPushCIDInfoConn;
	}

	/**
	 * 上传用户的配置信息
	 */
	public String uploadConfig()
	{
		// Upload User Config Info
		String uploadConfigInfoConn = mStrHost + "/index.php?g=Wap&m=App&a=app_set_config&token=" + mStrToken;
		return uploadConfigInfoConn;
	}

	/**
	 * 下载用户的配置信息
	 */
	public String downloadConfig()
	{
		// Download User Config Info
		String downloadConfigInfoConn = mStrHost + "/index.php?g=Wap&m=App&a=app_get_config&token=" + mStrToken;
		return downloadConfigInfoConn;
	}
	
	/**
	 * 通过作品ID获取原信息
	 */
	public String getOriginUrl(String workId, Context context)
	{
		// Uses m=Index instead of m=App and places workId, as given, before the token. It also
		// appends the value returned by UserConfig's getWechatID for context, so context must be
		// usable for that call.
		String strGetOriginUrl = mStrHost + "/index.php?g=Wap&m=Index&a=art_content_history&id=" + workId + "&token=" + mStrToken
				+ "&wecha_id=" + UserConfig.getInstance().getWechatID(context);
		return strGetOriginUrl;
	}
}
