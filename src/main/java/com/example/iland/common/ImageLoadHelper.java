/*
 * Shows images in ImageViews: a resource id is set at once, while a URL or file path first gets a
 * placeholder, is decoded on one of three background threads and is set on the main thread.
 * PENDING remembers the last path asked for each view, so a result for a view that has since been
 * given another source is dropped. This keeps recycled list rows from showing an earlier row's
 * image.
 */
package com.example.iland.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.example.iland.R;
import com.example.iland.util.ImageUtil;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片显示：资源id直接显示；网络地址(http/https)或本地文件路径在后台线程读取，
 * 读好后在主线程设置。列表复用ImageView时只显示最后一次请求的图片。
 */
public class ImageLoadHelper {

    /**
     * Three threads cap parallel loads and further ones queue; daemon threads never keep the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoadHelper");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** 每个ImageView最后请求的地址，只在主线程读写 */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    /**
     * @param source 资源id(Integer)、网络地址或本地文件路径
     */
    public static void show(Context context, Object source, ImageView imageView) {
        show(context, source, imageView, R.drawable.icon_img_loading);
    }

    /**
     * 显示用户头像；没有地址或读取失败时显示默认头像。
     */
    public static void showUserIcon(Context context, String url, ImageView imageView) {
        show(context, url, imageView, R.drawable.icon_default_user);
    }

    /**
     * Must be called on the main thread, because it writes PENDING and sets images.
     */
    private static void show(Context context, Object source, final ImageView imageView, int placeholder) {
        if (imageView == null) {
            return;
        }
        // Cleared first, so an earlier load for this view is ignored even when the new source is a
        // resource id.
        PENDING.remove(imageView);
        if (source instanceof Integer) {
            imageView.setImageResource((Integer) source);
            return;
        }
        imageView.setImageResource(placeholder);
        final String path = source == null ? null : source.toString();
        // The text "null" counts as no source, the same as null or "", and leaves the placeholder
        // showing.
        if (path == null || "".equals(path) || "null".equals(path)) {
            return;
        }
        PENDING.put(imageView, path);
        // Local files are scaled to fit within the screen width in both directions; network images
        // are not scaled here.
        final int maxSize = context.getResources().getDisplayMetrics().widthPixels;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = (path.startsWith("http://") || path.startsWith("https://"))
                            ? ImageUtil.getHttpBitmap(path)
                            : ImageUtil.compressBySize(path, maxSize, maxSize);
                } catch (Throwable e) {
                    // 读不出的图片(包括内存不足)只留下占位图
                    Log.e("ImageLoadHelper", "load " + path, e);
                }
                final Bitmap bitmap = loaded;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // The image is applied only if the view still waits for this same path; a
                        // failed load clears the entry and leaves the placeholder.
                        if (path.equals(PENDING.get(imageView))) {
                            PENDING.remove(imageView);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }
}
