// Stand-in for GSYVideoPlayer's Exo2 module (not served by any registry): a marker class handed to
// CacheFactory.setCacheManager.
package tv.danmaku.ijk.media.exo2;

public class ExoPlayerCacheManager {
}
