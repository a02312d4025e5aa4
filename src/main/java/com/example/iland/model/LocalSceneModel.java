/*
 * Plain bean with private fields set and read through getters and setters, none of which validate
 * or convert.
 */
package com.example.iland.model;

/**
 * 本地保存的发布信息的model，成员属性，其中
 * mId ：id
 * mPrefix ：前缀
 * mToken ：token
 * mTitle ：作品名
 * mHasUpload ：是否上传成功
 * mSceneType ：场景的类型
 * mSceneIcon ：场景的Icon
 *
 */
public class LocalSceneModel {

	private int mId;
	private String mPrefix;
	private String mToken;
	private String mTitle;
	/**
	 * Kept as an int, not a boolean; any value passed to setHasUpload is stored as is, and a fresh
	 * instance reads 0.
	 */
	private int mHasUpload;
	/**
	 * Also an int defaulting to 0; nothing here restricts the values callers set.
	 */
	private int mSceneType;
	private String mSceneIcon;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getPrefix() {
		return mPrefix;
	}
	public void setPrefix(String prefix) {
		this.mPrefix = prefix;
	}
	public String getToken() {
		return mToken;
	}
	public void setToken(String token) {
		this.mToken = token;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public int getHasUpload() {
		return mHasUpload;
	}
	public void setHasUpload(int handUpload) {
		this.mHasUpload = handUpload;
	}
	public int getSceneType() {
		return mSceneType;
	}
	public void setSceneType(int mSceneType) {
		this.mSceneType = mSceneType;
	}
	public String getSceneIcon() {
		return mSceneIcon;
	}
	public void setSceneIcon(String mSceneIcon) {
		this.mSceneIcon = mSceneIcon;
	}
	
	
}
