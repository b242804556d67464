// Stand-in for Google Mobile Ads' ad request (obfuscated name c.g.b.b.b.e_2; not served by any registry).
// A plain stand-in, built as new e_2.a_2().f().
package c.g.b.b.b;

public class e_2 {
    private e_2() {}

    public static class a_2 {
        public a_2() {}

        public e_2 f() {
            return new e_2();
        }
    }
}
