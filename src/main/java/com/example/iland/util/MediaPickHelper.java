/*
 * Starts the system image picker from an Activity and later turns its result into a local file
 * path. pickImg tags the request with a code that depends on the API level. getImgUrl switches on
 * that same code to choose the matching UriUtils resolver. The context passed in must be an
 * Activity because it is cast to one.
 */
package com.example.iland.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class MediaPickHelper {

    public static final int SELECT_PIC = 10001;

    public static final int SELECT_PIC_KITKAT = 10002;

    public static final int PHOTO_REQUEST_TAKEPHOTO = 20001;

    public static final int PHOTO_REQUEST_GALLERY = 20002;

    public static final int PHOTO_REQUEST_CUT = 20003;

    public static void pickImg(Context context) {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);

        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        getAlbum.setType("image/*");

        // The code chosen here decides which resolver getImgUrl uses, so the caller must pass the
        // same requestCode back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity) context).startActivityForResult(getAlbum, SELECT_PIC_KITKAT);
        } else {
            ((Activity) context).startActivityForResult(getAlbum, SELECT_PIC);
        }
    }

    /**
     * The result comes back under PHOTO_REQUEST_GALLERY, which getImgUrl does not handle, so the
     * caller must resolve that result itself.
     */
    public static void pickImgSimple(Context context) {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);

        getAlbum.setType("image/*");
        ((Activity) context).startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Returns null when data is null or the request code is not one of the two pick codes.
     */
    public static String getImgUrl(Context context, int requestCode, int resultCode, Intent data) {
        String path = null;

        if (data != null) {
            switch (requestCode) {
                case SELECT_PIC:
                    Uri selectedImage = data.getData();
                    path = UriUtils.getPath(context, selectedImage);

                    break;
                case SELECT_PIC_KITKAT:
                    Uri selectedImageKitKat = data.getData();
                    path = UriUtils.getPathKitkat(context, selectedImageKitKat);

                    break;
            }
        }

        return path;
    }
}
