/*
 * Stand-in for the Umeng analytics SDK: one social-share event (the platform and the user's id
 * on it), recorded by MobclickAgent.onSocialEvent.
 */
package com.umeng.analytics.social;

public class UMPlatformData {

    public enum UMedia {
        WEIXIN_FRIENDS, WEIXIN_CIRCLE, SINA_WEIBO, TENCENT_QQ, TENCENT_QZONE
    }

    private final UMedia mMedia;
    private final String mUsid;

    public UMPlatformData(UMedia media, String usid) {
        mMedia = media;
        mUsid = usid;
    }

    public UMedia getMedia() {
        return mMedia;
    }

    public String getUsid() {
        return mUsid;
    }
}
