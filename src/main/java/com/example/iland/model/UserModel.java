package com.example.iland.model;

import com.example.iland.common.CommonDefind;

/**
 * 登录用户的信息，由登录解析填充，保存在 userInfo 表中。
 * sex 和 age 为 -1 表示未设置（UserInfoDao 跳过 -1）；身份未设置时为 null。
 * token 的取值方法拼写为 geToken()，与调用处一致。
 */
public class UserModel {

	private String mWechaId;
	private String mToken;
	private CommonDefind.E_USER_IDENTITY mUserIdentity = null;
	private String mTelNumb;
	private String mTrueName;
	private int mSex = -1;
	private int mAge = -1;
	private String mUserName;
	private String mCity;
	private String mProvince;
	private String mPic;
	private String mSignature;

	public String getWechaId() {
		return mWechaId;
	}
	public void setWechaId(String wechaId) {
		this.mWechaId = wechaId;
	}
	public String geToken() {
		return mToken;
	}
	public void setToken(String token) {
		this.mToken = token;
	}
	public CommonDefind.E_USER_IDENTITY getUserIdentity() {
		return mUserIdentity;
	}
	public void setUserIdentity(CommonDefind.E_USER_IDENTITY userIdentity) {
		this.mUserIdentity = userIdentity;
	}
	public String getTelNumb() {
		return mTelNumb;
	}
	public void setTelNumb(String telNumb) {
		this.mTelNumb = telNumb;
	}
	public String getTrueName() {
		return mTrueName;
	}
	public void setTrueName(String trueName) {
		this.mTrueName = trueName;
	}
	public int getSex() {
		return mSex;
	}
	public void setSex(int sex) {
		this.mSex = sex;
	}
	public int getAge() {
		return mAge;
	}
	public void setAge(int age) {
		this.mAge = age;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	public String getCity() {
		return mCity;
	}
	public void setCity(String city) {
		this.mCity = city;
	}
	public String getProvince() {
		return mProvince;
	}
	public void setProvince(String province) {
		this.mProvince = province;
	}
	public String getPic() {
		return mPic;
	}
	public void setPic(String pic) {
		this.mPic = pic;
	}
	public String getSignature() {
		return mSignature;
	}
	public void setSignature(String signature) {
		this.mSignature = signature;
	}
}
