package com.example.iland.model;

/**
 * 推送消息，保存在 message 表中。成员属性：<br>
 * mId ：id<br>
 * mUserId / mUserName / mHeadUrl ：发件人<br>
 * mDate ：时间<br>
 * mContent / mContentUrl ：内容和内容url（消息的标识）<br>
 * mHasRead ：0 未读，1 已读<br>
 * mCount ：次数<br>
 * mType ：类型<br>
 */
public class MessageModel {

	private int mId;
	private String mUserId;
	private String mUserName;
	private String mDate;
	private String mContent;
	private String mHeadUrl;
	private String mContentUrl;
	private int mHasRead;
	private int mCount;
	private int mType;

	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getUserId() {
		return mUserId;
	}
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	public String getDate() {
		return mDate;
	}
	public void setDate(String date) {
		this.mDate = date;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public String getHeadUrl() {
		return mHeadUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.mHeadUrl = headUrl;
	}
	public String getContentUrl() {
		return mContentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.mContentUrl = contentUrl;
	}
	public int getHasRead() {
		return mHasRead;
	}
	public void setHasRead(int hasRead) {
		this.mHasRead = hasRead;
	}
	public int getCount() {
		return mCount;
	}
	public void setCount(int count) {
		this.mCount = count;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		this.mType = type;
	}
}
