// Stand-in for Google Mobile Ads' ad listener (obfuscated name c.g.b.b.b.c_2; not served by any registry).
// A plain stand-in: h = failed to load, k = loaded, f = closed.
package c.g.b.b.b;

public abstract class c_2 {
    public c_2() {}

    public void h(k error) {}

    public void k() {}

    public void f() {}
}
