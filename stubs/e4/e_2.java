// Stand-in for an unidentified library call that HomeActivity.onCreate makes with the activity
// (e4.e_2.g): its library is not known or served here, so the call does nothing.
package e4;

import android.app.Activity;

public final class e_2 {
    private e_2() {}

    public static void g(Activity activity) {
        // Nothing to do: the library behind this call is not present.
    }
}
