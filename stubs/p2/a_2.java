// Stand-in for the billing library's logging helper (obfuscated p2.a_2): the library is not
// served here. a: a progress message, b: a warning.
package p2;

import android.util.Log;

public final class a_2 {
    private a_2() {}

    public static void a(String tag, String message) {
        Log.v(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }
}
