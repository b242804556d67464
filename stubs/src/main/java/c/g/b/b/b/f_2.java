// Stand-in for Google Mobile Ads' ad size (obfuscated name c.g.b.b.b.f_2; not served by any registry).
// A plain stand-in: i is the banner size, width x height in dp.
package c.g.b.b.b;

public class f_2 {
    public static final f_2 i = new f_2(320, 50);

    final int width;
    final int height;

    private f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
