/*
 * Stand-in for the Baidu location SDK: what a LocationClient is asked for.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean mIsNeedAddress;
    boolean mOpenGps;
    int mScanSpan;

    /** Whether a fix carries its province and city. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    /** Whether the GPS provider's fix is used. */
    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /**
     * The coordinate system asked for. The stand-in converts nothing: a fix carries the device's
     * own (WGS84) coordinates, which is what the local backend expects.
     */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 only one fix is delivered per start or request. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
