/*
 * A base screen that owns one lazily created loading dialog and the province and city tables used
 * by region pickers. showLoading creates or updates the dialog, cancelLoading hides it, and
 * onDestroy hides it before the screen goes away. initProvinceDatas must run before
 * getProvinceCode or getCityCode: it loads the bundled JSON asset into the province array and the
 * city map, and sets the current names to the first entries.
 */
package com.example.iland.common;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有界面的基类：加载中对话框，以及修改地区用的省份/城市数据。
 */
public class BaseActivity extends FragmentActivity {

    /** 随应用发布的省份-城市数据(assets)，按省份顺序，每个省份对应其地级城市。 */
    private static final String PROVINCE_DATA_FILE = "province_data.json";

    /**
     * Created on the first showLoading and reused afterwards, so later messages update the same
     * dialog.
     */
    private LoadingDialog mLoadingDialog;

    /** 所有省份 */
    protected String[] mProvinceDatas;
    /** 省份 - 城市 */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /** 城市 - 区县(数据中不含区县，为空) */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /** 当前省份名 */
    protected String mCurrentProviceName;
    /** 当前城市名 */
    protected String mCurrentCityName;

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        // Nothing is shown once the activity is finishing, so no dialog opens on a window that is
        // closing.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // A null message hides the text line, so showLoading() shows only the icon.
        mLoadingDialog.setMessage(message);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 关闭加载对话框；没有显示过时什么也不做。
     */
    public void cancelLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        cancelLoading();
        super.onDestroy();
    }

    /**
     * 读入省份和城市数据，当前省份/城市为第一项。
     */
    protected void initProvinceDatas() {
        // An unreadable asset gives an empty map: the province array becomes empty and the current
        // names keep their old values.
        Map<String, String[]> data = readProvinceData(this);
        // Gson fills a LinkedHashMap, so the array follows the order of the provinces in the file;
        // getProvinceCode returns indices into this order.
        mProvinceDatas = data.keySet().toArray(new String[data.size()]);
        mCitisDatasMap.clear();
        mCitisDatasMap.putAll(data);
        mDistrictDatasMap.clear();
        if (mProvinceDatas.length > 0) {
            mCurrentProviceName = mProvinceDatas[0];
            String[] cities = mCitisDatasMap.get(mCurrentProviceName);
            // A province without cities sets the current city to "".
            mCurrentCityName = (cities != null && cities.length > 0) ? cities[0] : "";
        }
    }

    private static Map<String, String[]> readProvinceData(Context context) {
        try {
            InputStream in = context.getAssets().open(PROVINCE_DATA_FILE);
            try {
                // Expects a JSON object that maps each province name to an array of city names.
                Map<String, String[]> data = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                        new TypeToken<LinkedHashMap<String, String[]>>() { }.getType());
                if (data != null) {
                    return data;
                }
            } finally {
                // The finally block also closes the stream when parsing throws; the catch below
                // then logs the error and falls through to the empty map.
                in.close();
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "读取省份数据失败", e);
        }
        return new LinkedHashMap<String, String[]>();
    }

    /**
     * 省份在mProvinceDatas中的序号。定位给出的名称("广东省")与数据逐字匹配，
     * 其次匹配简称("广东")；找不到时返回0。
     */
    protected int getProvinceCode(String province) {
        return indexOfName(mProvinceDatas, province);
    }

    /**
     * 城市在该省份城市列表中的序号，规则同getProvinceCode；找不到时返回0。
     */
    protected int getCityCode(int provinceIndex, String city) {
        // An index outside the province array, or tables not loaded yet, gives 0.
        if (mProvinceDatas == null || provinceIndex < 0 || provinceIndex >= mProvinceDatas.length) {
            return 0;
        }
        return indexOfName(mCitisDatasMap.get(mProvinceDatas[provinceIndex]), city);
    }

    private static int indexOfName(String[] names, String name) {
        // 0 is also the answer for not found, so a caller cannot tell a miss from the first entry.
        if (names == null || name == null || "".equals(name)) {
            return 0;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        // The second pass accepts a prefix in either direction: "广东" finds "广东省", and "广东省深圳" also
        // finds "广东省". The first entry in array order wins.
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith(name) || name.startsWith(names[i])) {
                return i;
            }
        }
        return 0;
    }
}
