/*
 * Opens a share board listing five platforms. When the user selects one, CustomShareBoardListener
 * shares the caller's title, content and link to that platform and records a social analytics
 * event tagged with the user's getWechaId value. The context must be an Activity because both the
 * board and each share cast it to one.
 */
package com.example.iland.util;

import android.app.Activity;
import android.content.Context;

import com.example.iland.common.UserConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper {

    public static void share(Context context, String title, String content, String targetUrl) {
        // UserConfig is initialized here because every board click later reads getUserInfo from
        // it.
        UserConfig.getInstance().init(context);

        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, };

        // Each board selection is routed to CustomShareBoardListener, which performs the actual
        // share.
        new ShareAction((Activity) context).setDisplayList(displaylist)
                .setListenerList(new CustomUmShareListener())
                .setShareboardclickCallback(new CustomShareBoardListener(context, title, content, targetUrl))
                .open();
    }

    /**
     * All outcomes are ignored: result, error and cancel do nothing.
     */
    private static class CustomUmShareListener implements UMShareListener {

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    }

    /**
     * Holds the share arguments captured when share() was called, along with the Activity, until a
     * platform is chosen.
     */
    private static class CustomShareBoardListener implements ShareBoardlistener {

        Context context;
        String title;
        String content;
        String targetUrl;

        CustomShareBoardListener(Context context, String title, String content, String targetUrl) {
            this.context = context;
            this.title = title;
            this.content = content;
            this.targetUrl = targetUrl;
        }

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A platform not matched by these cases triggers no share and no event.
            switch (share_media){
                case WEIXIN:
                    new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.WEIXIN).withText(content).withTitle(title).withTargetUrl(targetUrl).setCallback(new CustomUmShareListener()).share();
                    // Each case maps the share enum to the matching UMPlatformData medium, for
                    // example WEIXIN to WEIXIN_FRIENDS, always tagged with the same user
                    // getWechaId value.
                    UMPlatformData weixinFriendsData=new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, UserConfig.getInstance().getUserInfo().getWechaId());
                    MobclickAgent.onSocialEvent(context, weixinFriendsData);
                    break;

                case WEIXIN_CIRCLE:
                    new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(content).withTitle(title).withTargetUrl(targetUrl).setCallback(new CustomUmShareListener()).share();
                    UMPlatformData weixinCircleData=new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, UserConfig.getInstance().getUserInfo().getWechaId());
                    MobclickAgent.onSocialEvent(context, weixinCircleData);
                    break;

                case SINA:
                    // This case uses a fixed text and an empty title instead of the caller's title
                    // and content; only the target link comes from the caller.
                    new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.SINA).withText("云岛").withTitle("").withTargetUrl(targetUrl).setCallback(new CustomUmShareListener()).share();
                    UMPlatformData sinaWeiboData=new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, UserConfig.getInstance().getUserInfo().getWechaId());
                    MobclickAgent.onSocialEvent(context, sinaWeiboData);
                    break;

                case QQ:
                    new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.QQ).withText(content).withTitle(title).withTargetUrl(targetUrl).setCallback(new CustomUmShareListener()).share();
                    UMPlatformData qqData=new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, UserConfig.getInstance().getUserInfo().getWechaId());
                    MobclickAgent.onSocialEvent(context, qqData);
                    break;

                case QZONE:
                    new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.QZONE).withText(content).withTitle(title).withTargetUrl(targetUrl).setCallback(new CustomUmShareListener()).share();
                    UMPlatformData qzoneData=new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, UserConfig.getInstance().getUserInfo().getWechaId());
                    MobclickAgent.onSocialEvent(context,qzoneData);
                    break;

            }
        }
    }
}
