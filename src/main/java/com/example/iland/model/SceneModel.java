/*
 * Plain bean of a name, two URL strings, an int scene type and a double distance, all set and read
 * through unchecked getters and setters.
 */
package com.example.iland.model;

public class SceneModel {
	
	private String mName;
	private String mLongUrl;
	private String mTinyUrl;
	private int mSceneType;
	/**
	 * A primitive double, so an unset distance reads 0.0 and cannot be told apart from a real
	 * zero.
	 */
	private double mDistance;
	
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getLongUrl() {
		return mLongUrl;
	}
	public void setLongUrl(String mLongUrl) {
		this.mLongUrl = mLongUrl;
	}
	public String getTinyUrl() {
		return mTinyUrl;
	}
	public void setTinyUrl(String mTinyUrl) {
		this.mTinyUrl = mTinyUrl;
	}
	public int getSceneType() {
		return mSceneType;
	}
	public void setSceneType(int mSceneType) {
		this.mSceneType = mSceneType;
	}
	public double getDistance() {
		return mDistance;
	}
	public void setDistance(double mDistance) {
		this.mDistance = mDistance;
	}
	

}
