// Stand-in for the billing library's consume timeout (obfuscated b1.i_2): not served here.
package b1;

public final class i_2 implements Runnable {
    private final h_2 listener;
    private final e_2 params;

    public i_2(h_2 listener, e_2 params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.b(m_2.m, params.a);
    }
}
