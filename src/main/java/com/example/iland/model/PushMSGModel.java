/*
 * Holds one parsed push message; PushMessageReceiver has ConnectResponseParser.parserGetuiInfo
 * fill it and then reads it. The receiver splits getNotifiContent on "】", compares getActivityName
 * with "MessageActivity" and hands the activity name and content to MessageInfoParser, so
 * notifiContent must be non-null before the receiver's notification step.
 */
package com.example.iland.model;

public class PushMSGModel {
    private String mNotifiTitle;

    private String mNotifiContent;

    /**
     * Defaults to 0 until setNotifiType is called.
     */
    private int mNotifiType;

    private String mActivityName;

    private String mActivityContent;

    public String getNotifiTitle() {
        return mNotifiTitle;
    }

    public void setNotifiTitle(String notifiTitle) {
        this.mNotifiTitle = notifiTitle;
    }

    public String getNotifiContent() {
        return mNotifiContent;
    }

    public void setNotifiContent(String notifiContent) {
        this.mNotifiContent = notifiContent;
    }

    public int getNotifiType() {
        return mNotifiType;
    }

    public void setNotifiType(int notifiType) {
        this.mNotifiType = notifiType;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        this.mActivityName = activityName;
    }

    public String getActivityContent() {
        return mActivityContent;
    }

    public void setActivityContent(String activityContent) {
        this.mActivityContent = activityContent;
    }

}
