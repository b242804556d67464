// Stand-in for GSYVideoPlayer's Exo2 module (not served by any registry): holds the "skip SSL chain
// check" flag. MediaPlayer does its own TLS checks, so the flag is only remembered.
package tv.danmaku.ijk.media.exo2;

public class ExoSourceManager {
    private static boolean skipSSLChain;

    public static void setSkipSSLChain(boolean skip) {
        skipSSLChain = skip;
    }
}
