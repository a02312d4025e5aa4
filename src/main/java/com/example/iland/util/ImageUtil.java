package com.example.iland.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：读资源图、下载网络图、按尺寸压缩本地图、回收Bitmap。
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";
    private static final int TIMEOUT = 5000;

    /**
     * 以省内存的方式(RGB_565)读取资源图片(图片文件)。
     */
    public static Bitmap readBitMap(Context context, int resId) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream is = context.getResources().openRawResource(resId);
            try {
                bitmap = BitmapFactory.decodeStream(is, null, opt);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "readBitMap " + resId, e);
        }
        return bitmap;
    }

    /**
     * 下载网络图片；地址为空、网络出错或不是图片时返回null。
     */
    public static Bitmap getHttpBitmap(String url) {
        if (url == null || "".equals(url) || "null".equals(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getHttpBitmap " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 按目标宽高对本地图片降采样读取，结果不小于目标尺寸的一半；读不出时返回null。
     */
    public static Bitmap compressBySize(String pathName, int targetWidth, int targetHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        int widthRatio = (int) Math.ceil(opts.outWidth / (float) targetWidth);
        int heightRatio = (int) Math.ceil(opts.outHeight / (float) targetHeight);
        opts.inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
