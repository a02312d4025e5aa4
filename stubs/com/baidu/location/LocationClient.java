/*
 * Stand-in for the Baidu location SDK's client, backed by the device: a fix is the newest last
 * known location of Android's LocationManager providers (GPS only when the option opens it), with
 * province and city from android.location.Geocoder when the option asks for an address. Fixes are
 * delivered on the main looper to every registered listener: one after start() and after each
 * requestLocation(), and then every scan span while started when the span is 1000 ms or more.
 * With no fix (or no location permission) longitude and latitude are Double.MIN_VALUE.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static Geocoder sGeocoder;
    private static Context sGeocoderContext;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.mScanSpan >= 1000) {
                mMainHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mMainHandler.post(mDeliver);
        }
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mDeliver);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Asks for a fix now; 0 when one will be delivered, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mMainHandler.removeCallbacks(mDeliver);
        mMainHandler.post(mDeliver);
        return 0;
    }

    /**
     * The Geocoder that addresses the fixes of every client of this application (one per
     * application, so a test can hand it the addresses to answer).
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context application = context.getApplicationContext();
        if (sGeocoder == null || sGeocoderContext != application) {
            sGeocoder = new Geocoder(application, Locale.getDefault());
            sGeocoderContext = application;
        }
        return sGeocoder;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location fix = lastKnownFix();
        if (fix == null) {
            return result;
        }
        result.setCoordinates(fix.getLongitude(), fix.getLatitude());
        if (mOption.mIsNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = getGeocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    String city = address.getLocality() != null
                            ? address.getLocality() : address.getSubAdminArea();
                    result.setAddress(address.getAdminArea(), city);
                }
            } catch (IOException | IllegalArgumentException e) {
                // No address: province and city stay null.
            }
        }
        return result;
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location == null
                    || (!mOption.mOpenGps && LocationManager.GPS_PROVIDER.equals(location.getProvider()))) {
                continue;
            }
            if (newest == null || location.getTime() > newest.getTime()) {
                newest = location;
            }
        }
        return newest;
    }
}
