/*
 * Stand-in for the Umeng share SDK: keeps the app keys the application registers per platform.
 * ShareAction refuses to share to a platform that has no keys.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        put(appId, appSecret, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        put(appKey, appSecret, SHARE_MEDIA.SINA);
    }

    public static void setQQZone(String appId, String appKey) {
        put(appId, appKey, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    /** The {id, secret} set for the platform, or null when none was set. */
    public static synchronized String[] getKeys(SHARE_MEDIA platform) {
        String[] keys = KEYS.get(platform);
        return keys == null ? null : keys.clone();
    }

    private static synchronized void put(String id, String secret, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            if (id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
                KEYS.remove(platform);
            } else {
                KEYS.put(platform, new String[]{id, secret});
            }
        }
    }
}
