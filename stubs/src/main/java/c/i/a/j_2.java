// Stand-in for the obfuscated logger c.i.a.j_2 (not served by any registry): g(msg) logs with android.util.Log.
package c.i.a;

import android.util.Log;

public final class j_2 {
    private j_2() {}

    public static void g(String msg) {
        Log.d("j_2", msg);
    }
}
