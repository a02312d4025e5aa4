/*
 * Draws one dot per page of an attached ViewPager, plus a second dot in the selected colour that
 * slides between the plain dots as the pager scrolls. setViewPager registers this view as the
 * pager's page listener and seeds the position. After that, onPageScrolled stores the page index
 * and fractional offset on every scroll frame and invalidates, and onDraw lays the dots out
 * centred, using the adapter's page count. Until a pager that has an adapter is attached, the
 * count is zero and nothing is drawn.
 */
package com.example.iland.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.example.iland.R;

/**
 * ViewPager的圆点指示器：每页一个圆点，当前页用选中颜色。
 * 属性：ci_radius、ci_margin(尺寸)，ci_background、ci_selected_background(颜色)。
 * 圆点居中，选中点随滑动移动。
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Null until setViewPager is called; getCount treats a null pager or a null adapter as zero
     * pages.
     */
    private ViewPager mViewPager;
    private float mRadius;
    private float mMargin;
    /**
     * The left page index and the 0 to 1 fraction of the way to the next page, as ViewPager
     * reports them; their sum places the selected dot.
     */
    private int mCurrentPosition;
    private float mPositionOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        // The defaults are in dp, converted with the display density: a 4 dp radius and a 6 dp gap
        // become 8 px and 12 px at density 2.
        mRadius = a.getDimension(R.styleable.CircleIndicator_ci_radius, 4 * density);
        mMargin = a.getDimension(R.styleable.CircleIndicator_ci_margin, 6 * density);
        mPaint.setColor(a.getColor(R.styleable.CircleIndicator_ci_background, Color.LTGRAY));
        mSelectedPaint.setColor(a.getColor(R.styleable.CircleIndicator_ci_selected_background, Color.WHITE));
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This replaces any page listener already set on the pager.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPosition = mViewPager.getCurrentItem();
        // The offset is reset so the selected dot sits exactly on the current item until the first
        // scroll callback arrives.
        mPositionOffset = 0;
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        // Example: 3 dots, radius 8 and margin 12 give a step of 28 and a total of 3*16 + 2*12 =
        // 72. In a 360 px width, startX = (360 - 72) / 2 + 8 = 152, so the centres are 152, 180
        // and 208.
        float step = 2 * mRadius + mMargin;
        float total = count * 2 * mRadius + (count - 1) * mMargin;
        float startX = (getWidth() - total) / 2 + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, mRadius, mPaint);
        }
        // Drawn after the plain dots so it covers them. Position 1 with offset 0.5 puts it at 152
        // + 1.5 * 28 = 194, halfway between the second and third dots.
        canvas.drawCircle(startX + (mCurrentPosition + mPositionOffset) * step, cy, mRadius, mSelectedPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the dot diameter plus vertical padding; the width takes whatever the
        // parent offers, through getDefaultSize.
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
