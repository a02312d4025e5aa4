package com.example.iland.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.iland.R;

/**
 * 圆形头像：图片按中心裁剪画成圆，可带边框(border, border_width_1, border_color_1)
 * 和阴影(shadow)。默认样式取主题属性circularImageViewStyle。
 */
public class CircularImageView extends ImageView {

    private boolean mHasBorder;
    private int mBorderWidth;
    private boolean mHasShadow;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mCachedDrawable;
    private Bitmap mCachedBitmap;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
        mHasBorder = a.getBoolean(R.styleable.CircularImageView_border, false);
        mBorderWidth = mHasBorder ? a.getDimensionPixelSize(R.styleable.CircularImageView_border_width_1,
                (int) (2 * context.getResources().getDisplayMetrics().density)) : 0;
        mBorderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color_1, Color.WHITE));
        mHasShadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
        a.recycle();
        if (mHasShadow) {
            // 阴影需要软件绘制
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            mBorderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        int shadow = mHasShadow ? 4 : 0;
        float outer = Math.min(width, height) / 2f - shadow;
        float inner = outer - mBorderWidth;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        if (mHasBorder || mHasShadow) {
            canvas.drawCircle(cx, cy, outer, mBorderPaint);
        }
        // 中心裁剪：按较短边缩放到圆的直径
        float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, inner, mPaint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == mCachedDrawable) {
            return mCachedBitmap;
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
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
