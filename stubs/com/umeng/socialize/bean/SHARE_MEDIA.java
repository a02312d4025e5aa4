/*
 * Stand-in for the Umeng share SDK: the platforms a share can go to, with the name the share
 * board shows for each. Only the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    SINA("新浪微博"),
    QQ("QQ"),
    QZONE("QQ空间");

    private final String mShowWord;

    SHARE_MEDIA(String showWord) {
        mShowWord = showWord;
    }

    /** The name the share board lists this platform under. */
    public String getShowWord() {
        return mShowWord;
    }
}
