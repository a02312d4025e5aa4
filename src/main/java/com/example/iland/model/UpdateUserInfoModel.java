package com.example.iland.model;

/**
 * 修改个人信息的返回：business 为 "art" 时是艺术家身份。未返回时为 null。
 */
public class UpdateUserInfoModel {

	private String mBusiness;

	public String getBusiness() {
		return mBusiness;
	}
	public void setBusiness(String business) {
		this.mBusiness = business;
	}
}
