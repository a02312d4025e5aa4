/*
 * Plain bean of string fields, each read and written through a getter and setter pair that stores
 * the value as given, with no checks or conversion. Coordinates and the add time are kept as
 * strings, so callers parse them before any numeric or date use, and every field stays null until
 * set.
 */
package com.example.iland.model;

public class IbeaconModel {
	
	private String mID;
	private String mTitle;
	private String mMid;
	private String mTPLid;
	private String mLongURL;
	private String mTinyURL;
	private String mAddTime;
	private String mPassWord;
	private String mBeiZhu;
	private String mType;
	private String mIbeacon;
	private String mLongitude;
	private String mLatitude;
	
	/**
	 * Separate from mLongURL and mTinyURL; no setter fills more than one field, so each URL must
	 * be set on its own.
	 */
	private String mUrl;
	private String mIconUrl;
	
	public String getID() {
		return mID;
	}
	public void setID(String mID) {
		this.mID = mID;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getMid() {
		return mMid;
	}
	public void setMid(String mMid) {
		this.mMid = mMid;
	}
	public String getTPLid() {
		return mTPLid;
	}
	public void setTPLid(String mTPLid) {
		this.mTPLid = mTPLid;
	}
	public String getLongURL() {
		return mLongURL;
	}
	public void setLongURL(String mLongURL) {
		this.mLongURL = mLongURL;
	}
	public String getTinyURL() {
		return mTinyURL;
	}
	public void setTinyURL(String mTinyURL) {
		this.mTinyURL = mTinyURL;
	}
	public String getAddTime() {
		return mAddTime;
	}
	public void setAddTime(String mAddTime) {
		this.mAddTime = mAddTime;
	}
	public String getPassWord() {
		return mPassWord;
	}
	public void setPassWord(String mPassWord) {
		this.mPassWord = mPassWord;
	}
	public String getBeiZhu() {
		return mBeiZhu;
	}
	public void setBeiZhu(String mBeiZhu) {
		this.mBeiZhu = mBeiZhu;
	}
	public String getType() {
		return mType;
	}
	public void setType(String mType) {
		this.mType = mType;
	}
	public String getIbeacon() {
		return mIbeacon;
	}
	public void setIbeacon(String mIbeacon) {
		this.mIbeacon = mIbeacon;
	}
	public String getLongitude() {
		return mLongitude;
	}
	public void setLongitude(String mLongitude) {
		this.mLongitude = mLongitude;
	}
	public String getLatitude() {
		return mLatitude;
	}
	public void setLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}
	/**
	 * Unlike the other accessors, this pair keeps the m prefix in its name, getmUrl and setmUrl,
	 * so callers must use that spelling.
	 */
	public String getmUrl() {
		return mUrl;
	}
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	public String getIconUrl() {
		return mIconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

}
