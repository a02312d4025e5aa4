/*
 * Paints the view's drawable as a circle that fills the shorter side of the padded area, scaled to
 * cover that circle and centred, like a centre crop. onDraw gets a bitmap from toBitmap, builds a
 * BitmapShader whose local matrix scales and centres that bitmap, and draws one circle with it.
 * ImageView's own drawing is never run. A drawable that is not a BitmapDrawable is rendered once
 * into an offscreen bitmap, which is cached against that drawable instance.
 */
package com.example.iland.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪画成圆。
 */
public class CircularImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mCachedDrawable;
    private Bitmap mCachedBitmap;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so ImageView's scaleType and image matrix have no effect on
        // what is drawn.
        Bitmap bitmap = toBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // Example: a 200x300 content area gives a radius of 100, centred in the padded box.
        float inner = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // 中心裁剪：按较短边缩放到圆的直径
        float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
        // Example: a 400x200 bitmap for a 200 px diameter gives scales of 0.5 and 1.0. The max,
        // 1.0, keeps the bitmap at 400x200, and the circle trims the sides.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translation is applied after the scale, so it moves the centre of the scaled bitmap
        // onto (cx, cy).
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        // The one paint is reused, and its shader is replaced on every draw.
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, inner, mPaint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is used directly and never goes into the cache.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache hits only for the very same drawable object; any other drawable is rendered
        // again and replaces the cached pair.
        if (drawable == mCachedDrawable) {
            return mCachedBitmap;
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        // A drawable with no intrinsic size, such as a ColorDrawable, is rendered at the view's
        // size instead. That size is kept at least 1x1, so createBitmap never gets a zero
        // dimension.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        mCachedDrawable = drawable;
        mCachedBitmap = bitmap;
        return bitmap;
    }
}
