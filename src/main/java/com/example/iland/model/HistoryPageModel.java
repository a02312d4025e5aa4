/*
 * Plain bean with private fields reached only through getters and setters that store values
 * unchecked.
 */
package com.example.iland.model;

/**
 * 成员属性：<br>
 * mId ：id<br>
 * mHistoryName ：作品页面名称 <br>
 * mHistoryUrl ：图片URL<br>
 * mHistoryTime ：作品页面保存时间<br>
 * mHistoryToken ：作品页面token<br>
 */
public class HistoryPageModel {
	
	/**
	 * An int, so a fresh instance reports id 0 until setId is called; the string fields start
	 * null.
	 */
	private int mId;
	private String mHistoryName;
	private String mHistoryUrl;
	private String mHistoryTime;
	private String mHistoryToken;
	
	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	public String getHistoryName() {
		return mHistoryName;
	}
	public void setHistoryName(String mHistoryName) {
		this.mHistoryName = mHistoryName;
	}
	public String getHistoryUrl() {
		return mHistoryUrl;
	}
	public void setHistoryUrl(String mHistoryUrl) {
		this.mHistoryUrl = mHistoryUrl;
	}
	public String getHistoryTime() {
		return mHistoryTime;
	}
	public void setHistoryTime(String mHistoryTime) {
		this.mHistoryTime = mHistoryTime;
	}
	public String getHistoryToken() {
		return mHistoryToken;
	}
	public void setHistoryToken(String mHistoryToken) {
		this.mHistoryToken = mHistoryToken;
	}
	
	

}
