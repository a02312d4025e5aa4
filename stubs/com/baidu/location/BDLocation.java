/*
 * Stand-in for the Baidu location SDK: one fix as LocationClient delivers it. Without a fix the
 * longitude and latitude are Double.MIN_VALUE; province and city are null unless an address was
 * asked for and found.
 */
package com.baidu.location;

public class BDLocation {

    private double mLongitude = Double.MIN_VALUE;
    private double mLatitude = Double.MIN_VALUE;
    private String mProvince;
    private String mCity;

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    void setCoordinates(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    void setAddress(String province, String city) {
        mProvince = province;
        mCity = city;
    }
}
