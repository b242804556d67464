// Stand-in for GSYVideoPlayer (not served by any registry): remembers the chosen cache manager class.
// This stand-in does not cache while playing.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<?> cacheManager;

    public static void setCacheManager(Class<?> cls) {
        cacheManager = cls;
    }
}
