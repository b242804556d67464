// Stand-in for GSYVideoPlayer's Exo2 module (not served by any registry): a marker class handed to
// PlayerFactory.setPlayManager; playing goes through android.media.MediaPlayer.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
