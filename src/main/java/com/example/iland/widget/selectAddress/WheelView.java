/*
 * A vertical picker that draws a column of adapter views around mCurrentItem, with an overlay
 * drawable marking the centre row. Scroll state is mCurrentItem plus a pixel offset,
 * mScrollingOffset, kept within half a row: doScroll folds whole rows of movement into the index
 * and notifies the change listeners whenever the index moves. A drag calls doScroll directly. On
 * release, a tap selects the touched row, a fast fling drives mScroller through mScrollRunnable,
 * and anything else goes to justify, which animates the leftover offset to zero. mScrollRunnable
 * reposts itself every animation frame, justifies once a fling ends, and then calls
 * finishScrolling, which notifies the scroll listeners once.
 */
package com.example.iland.widget.selectAddress;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.example.iland.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直显示visibleItems行，中间一行为当前项；拖动或快速滑动切换当前项，
 * 松手后对齐到最近的一项。当前项每次改变都通知OnWheelChangedListener。
 */
public class WheelView extends View {

    /**
     * Used until setVisibleItems is called; onMeasure asks for this many rows of height.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the snap that brings the offset back to zero.
     */
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter mViewAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mCurrentItem = 0;
    /**
     * Cached row height, taken from measuring the adapter's first item. Zero means measure again,
     * and the data observer resets it to zero on every change.
     */
    private int mItemHeight = 0;
    /**
     * Pixel shift of all rows from their resting place. A positive value moves rows down, which
     * brings earlier items towards the centre.
     */
    private int mScrollingOffset = 0;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    // 适配器的项View需要一个父布局参数；它不加入界面，只用于测量
    private LinearLayout mItemsParent;
    /**
     * The views from the last draw, one per slot, handed back to the adapter as convertView so
     * rows are reused across frames.
     */
    private final List<View> mItemViews = new ArrayList<View>();
    /**
     * Both drawables are loaded on the first onDraw.
     */
    private Drawable mBackground;
    private Drawable mCenterDrawable;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * The scroller's y at the previous frame. Each frame scrolls by the difference, so this is
     * reset to 0 whenever a fling or snap starts from y 0.
     */
    private int mLastScrollerY;
    private float mLastTouchY;
    private float mDownY;
    /**
     * True from the first drag or fling until finishScrolling; it makes onScrollingStarted and
     * onScrollingFinished fire once per gesture.
     */
    private boolean mIsScrollingPerformed;
    /**
     * True while justify's snap runs, so the runnable neither starts another snap nor cuts the
     * snap short at the ends of the data.
     */
    private boolean mIsJustifying;
    private int mTouchSlop;
    private int mMinFlingVelocity;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A new item set may measure differently, so the row height is measured again.
            mItemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                int delta = y - mLastScrollerY;
                mLastScrollerY = y;
                if (delta != 0) {
                    doScroll(delta);
                }
                // A fling is stopped once the wheel sits on the first item moving down or on the
                // last item moving up. A snap is exempt, so it always brings the offset to zero.
                if (!mIsJustifying && isAtEnd(delta)) {
                    mScroller.forceFinished(true);
                }
                // Reposts itself every frame. The first frame on which computeScrollOffset returns
                // false decides between snapping and finishing.
                ViewCompat.postOnAnimation(WheelView.this, this);
            } else if (!mIsJustifying && mScrollingOffset != 0) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mItemsParent = new LinearLayout(context);
        mItemsParent.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            // Detaches the old adapter so its data changes stop relaying out this wheel.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // The cached views came from the previous adapter and must not be passed to the new one as
        // convertView.
        mItemViews.clear();
        // Resets the row height and lays the wheel out again as if the data had changed.
        // mCurrentItem is left as it was.
        mDataObserver.onChanged();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 设置当前项；序号不在数据范围内时忽略。当前项改变时通知OnWheelChangedListener。
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (index < 0 || index >= count) {
            return;
        }
        // Stops any fling or snap in progress so it cannot shift the wheel away from the new item.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        // Centres the new item exactly, with no leftover drag.
        mScrollingOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, mCurrentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener can add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        View item = null;
        if (getItemsCount() > 0) {
            // The row height comes from item 0 only, and every row is drawn at that height.
            item = mViewAdapter.getItem(0, null, mItemsParent);
        } else if (mViewAdapter != null) {
            item = mViewAdapter.getEmptyItem(null, mItemsParent);
        }
        if (item != null) {
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = item.getMeasuredHeight();
        }
        if (mItemHeight <= 0) {
            // The 40 dp fallback (80 px at density 2) is returned but not cached, so the next call
            // tries measuring again.
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 rows of 40 px with no padding request 200 px, subject to the parent's spec.
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBackground == null) {
            mBackground = getResources().getDrawable(R.drawable.wheel_bg);
            mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
        }
        mBackground.setBounds(0, 0, getWidth(), getHeight());
        mBackground.draw(canvas);
        int itemHeight = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the centre row; for a 200 px height and 40 px rows it is 80.
        int centerTop = (getHeight() - itemHeight) / 2;
        if (mViewAdapter != null && width > 0) {
            // Rows drawn on each side of the centre, with one extra so rows half shifted in at the
            // edges still appear. Example: 200 / 40 / 2 + 1 = 3, which draws items current-3 to
            // current+3 in 7 slots.
            int half = getHeight() / itemHeight / 2 + 1;
            int slot = 0;
            for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++, slot++) {
                View convert = slot < mItemViews.size() ? mItemViews.get(slot) : null;
                // Indexes outside the data draw as empty items, so the first and last items can
                // still reach the centre.
                View view = (i >= 0 && i < getItemsCount())
                        ? mViewAdapter.getItem(i, convert, mItemsParent)
                        : mViewAdapter.getEmptyItem(convert, mItemsParent);
                // A null view draws nothing, and the slot keeps its earlier view for reuse.
                if (view == null) {
                    continue;
                }
                if (slot < mItemViews.size()) {
                    mItemViews.set(slot, view);
                } else {
                    mItemViews.add(view);
                }
                // Every row is forced to the content width and the cached row height, whatever
                // size the view would choose.
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, itemHeight);
                canvas.save();
                // The row for item i sits (i - current) rows from the centre, shifted by the drag
                // offset. Example: current 4, i = 5, offset -10 gives 80 + 40 - 10 = 110.
                canvas.translate(getPaddingLeft(), centerTop + (i - mCurrentItem) * itemHeight + mScrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // Drawn last, so the overlay sits on top of the centre row.
        mCenterDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
        mCenterDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when the wheel is disabled or empty, so views beneath never
        // receive them.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling or snap, leaving the offset where it is for the drag to
                // continue from.
                mScroller.forceFinished(true);
                removeCallbacks(mScrollRunnable);
                mIsJustifying = false;
                mLastTouchY = event.getY();
                mDownY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                // Scrolls by the finger's movement since the last event; the int cast drops the
                // fraction on each event.
                doScroll((int) (event.getY() - mLastTouchY));
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second, positive when the finger moved down, which matches
                // the sign doScroll expects.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Any ACTION_MOVE has already set mIsScrollingPerformed, so only an UP with no
                // moves and under touch slop of total travel counts as a tap.
                if (event.getAction() == MotionEvent.ACTION_UP && !mIsScrollingPerformed
                        && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    onTap(event.getY());
                } else if (Math.abs(velocity) > mMinFlingVelocity) {
                    startScrolling();
                    mLastScrollerY = 0;
                    // The fling starts at y 0 with bounds of about plus or minus MAX/2, so in
                    // practice only isAtEnd stops it at the ends of the data.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    ViewCompat.postOnAnimation(WheelView.this, mScrollRunnable);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    private void onTap(float y) {
        int itemHeight = getItemHeight();
        // Rows from the centre to the tap. Example: y 190 in a 200 px view with 40 px rows gives
        // round(90 / 40) = 2, the item two below the current one.
        int moved = Math.round((y - getHeight() / 2f) / itemHeight);
        int index = mCurrentItem + moved;
        if (index >= 0 && index < getItemsCount()) {
            // Click listeners get the tapped index before it becomes current.
            for (OnWheelClickedListener listener : mClickingListeners) {
                listener.onItemClicked(this, index);
            }
            setCurrentItem(index);
        }
    }

    /**
     * 按像素滚动；越过半行就切换当前项，两端最多再拖出半行。
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        // Example: rows of 40 px, current 5, offset 0, delta +30. The offset becomes 30, moved =
        // round(0.75) = 1, pos = 4, and the offset is rebased to 30 - 40 = -10; listeners hear 5
        // to 4.
        mScrollingOffset += delta;
        int moved = Math.round((float) mScrollingOffset / itemHeight);
        int pos = mCurrentItem - moved;
        // Clamps to the data range. At the ends, the leftover movement stays in the offset and is
        // capped below. Example: at item 0, dragging down 100 gives pos -3, clamped to 0, and an
        // offset of 100 capped at 20.
        if (pos < 0) {
            pos = 0;
        } else if (pos >= count) {
            pos = count - 1;
        }
        int offset = mScrollingOffset - (mCurrentItem - pos) * itemHeight;
        // The cap is half a row in integer pixels, for example 20 for 40 px rows.
        if (offset > itemHeight / 2) {
            offset = itemHeight / 2;
        } else if (offset < -itemHeight / 2) {
            offset = -itemHeight / 2;
        }
        mScrollingOffset = offset;
        if (pos != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = pos;
            notifyChangingListeners(old, pos);
        }
        invalidate();
    }

    private boolean isAtEnd(int delta) {
        // A positive delta pulls earlier items down towards the centre, so the wheel is at its top
        // end when it sits on item 0.
        return (delta > 0 && mCurrentItem == 0) || (delta < 0 && mCurrentItem == getItemsCount() - 1);
    }

    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void justify() {
        mIsJustifying = true;
        mLastScrollerY = 0;
        // A dy of minus the offset makes the runnable's doScroll calls bring mScrollingOffset back
        // to 0 over JUSTIFY_DURATION.
        mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION);
        ViewCompat.postOnAnimation(WheelView.this, mScrollRunnable);
    }

    private void finishScrolling() {
        mIsJustifying = false;
        // onScrollingFinished fires only if a drag or fling set the flag, which pairs it with
        // onScrollingStarted.
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
