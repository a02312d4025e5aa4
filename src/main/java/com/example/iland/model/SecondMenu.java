package com.example.iland.model;

/**
 * 侧边栏二级菜单（一个场景）：名称、页面URL、token、场景图标和场景类型（1-12，其他为默认）。
 */
public class SecondMenu {

	private String mName;
	private String mURL;
	private String mToken;
	private String mSceneIcon;
	private int mSceneType;

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getURL() {
		return mURL;
	}
	public void setURL(String url) {
		this.mURL = url;
	}
	public String getToken() {
		return mToken;
	}
	public void setToken(String token) {
		this.mToken = token;
	}
	public String getSceneIcon() {
		return mSceneIcon;
	}
	public void setSceneIcon(String sceneIcon) {
		this.mSceneIcon = sceneIcon;
	}
	public int getSceneType() {
		return mSceneType;
	}
	public void setSceneType(int sceneType) {
		this.mSceneType = sceneType;
	}
}
