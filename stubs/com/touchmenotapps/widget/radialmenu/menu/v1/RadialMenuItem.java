/*
 * Stand-in for the touchmenotapps radial menu library: one entry of a RadialMenuWidget, with a
 * name, an optional display name and icon, and the action a tap on it runs.
 */
package com.touchmenotapps.widget.radialmenu.menu.v1;

public class RadialMenuItem {

    public interface RadialMenuItemClickListener {
        void execute();
    }

    private final String mName;
    private final String mDisplayName;
    private int mIconId;
    private RadialMenuItemClickListener mListener;

    public RadialMenuItem(String name, String displayName) {
        mName = name;
        mDisplayName = displayName;
    }

    public void setDisplayIcon(int resId) {
        mIconId = resId;
    }

    public void setOnMenuItemPressed(RadialMenuItemClickListener listener) {
        mListener = listener;
    }

    String getName() {
        return mName;
    }

    String getDisplayName() {
        return mDisplayName;
    }

    int getIconId() {
        return mIconId;
    }

    void press() {
        if (mListener != null) {
            mListener.execute();
        }
    }
}
