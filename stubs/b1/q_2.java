// Stand-in for the billing library's broadcast manager (obfuscated b1.q_2): not served here.
// n: the context to register with, o: the purchases-updated receiver.
package b1;

import android.content.Context;

public final class q_2 {
    public final Context n;
    public final p_2 o;

    public q_2(Context context, f_2 listener) {
        this.n = context;
        this.o = new p_2(this, listener);
    }
}
