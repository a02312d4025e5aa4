/*
 * Stand-in for the touchmenotapps radial menu library: a full-screen view shown in a PopupWindow
 * over the anchor's window, with one button per menu entry (labelled with its display name, its
 * icon on top) set in a ring around the centre entry. A tap on a button runs that entry's
 * execute(); a tap beside the buttons or the back key closes the menu. dismiss() hides it, and
 * every close calls the OnRadiaDismissListener.
 */
package com.touchmenotapps.widget.radialmenu.menu.v1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class RadialMenuWidget extends FrameLayout {

    public interface OnRadiaDismissListener {
        void whenDismiss();
    }

    private static final int RING_RADIUS_DP = 100;

    private final List<RadialMenuItem> mItems = new ArrayList<>();
    private RadialMenuItem mCenterItem;
    private OnRadiaDismissListener mDismissListener;
    private PopupWindow mPopup;
    private long mAnimationSpeed;
    private int mMinIconSize = 24;
    private int mMaxIconSize = 32;
    private int mTextSize = 14;
    private int mOutlineColor = Color.WHITE;
    private int mInnerRingColor = Color.GRAY;
    private int mOuterRingColor = Color.DKGRAY;

    public RadialMenuWidget(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Fade-in time in milliseconds; 0 shows the menu at once. */
    public void setAnimationSpeed(long millis) {
        mAnimationSpeed = millis;
    }

    /** Icon sizes in dp: min for the centre entry, max for the ring entries. */
    public void setIconSize(int min, int max) {
        mMinIconSize = min;
        mMaxIconSize = max;
    }

    /** Label size in sp. */
    public void setTextSize(int sp) {
        mTextSize = sp;
    }

    public void setOutlineColor(int color, int alpha) {
        mOutlineColor = withAlpha(color, alpha);
    }

    public void setInnerRingColor(int color, int alpha) {
        mInnerRingColor = withAlpha(color, alpha);
    }

    public void setOuterRingColor(int color, int alpha) {
        mOuterRingColor = withAlpha(color, alpha);
    }

    public void setCenterCircle(RadialMenuItem item) {
        mCenterItem = item;
    }

    public void addMenuEntry(List<RadialMenuItem> items) {
        mItems.addAll(items);
    }

    public void setOnRadiaDismiss(OnRadiaDismissListener listener) {
        mDismissListener = listener;
    }

    /** Puts the menu on screen over the window that holds the anchor. */
    public void show(View anchor) {
        if (mPopup != null && mPopup.isShowing()) {
            return;
        }
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        float radius = RING_RADIUS_DP * density;
        for (int i = 0; i < mItems.size(); i++) {
            double angle = Math.toRadians(-90 + 360.0 * i / mItems.size());
            Button button = makeButton(mItems.get(i), mMaxIconSize, mInnerRingColor);
            button.setTranslationX((float) (radius * Math.cos(angle)));
            button.setTranslationY((float) (radius * Math.sin(angle)));
        }
        if (mCenterItem != null) {
            makeButton(mCenterItem, mMinIconSize, mOuterRingColor);
        }
        mPopup = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.whenDismiss();
                }
            }
        });
        mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        if (mAnimationSpeed > 0) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(mAnimationSpeed);
            startAnimation(fadeIn);
        }
    }

    /** Hides the menu if it is shown. */
    public void dismiss() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
    private Button makeButton(final RadialMenuItem item, int iconSizeDp, int fillColor) {
        Button button = new Button(getContext());
        button.setText(item.getDisplayName());
        button.setContentDescription(item.getName());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        button.setTextColor(mOutlineColor);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(fillColor);
        background.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), mOutlineColor);
        button.setBackgroundDrawable(background);
        if (item.getIconId() != 0) {
            Drawable icon = getResources().getDrawable(item.getIconId());
            int size = Math.round(iconSizeDp * getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
            button.setCompoundDrawables(null, icon, null, null);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item.press();
            }
        });
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return button;
    }

    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
