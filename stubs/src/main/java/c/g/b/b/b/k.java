// Stand-in for Google Mobile Ads' ad error (obfuscated name c.g.b.b.b.k; not served by any registry).
// A plain stand-in: b() is the code, d() the message.
package c.g.b.b.b;

public class k {
    private final int code;
    private final String message;

    public k(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String d() {
        return message;
    }
}
