// Stand-in for the billing library's acknowledge timeout (obfuscated b1.k_2): not served here.
package b1;

public final class k_2 implements Runnable {
    private final c_2 listener;

    public k_2(c_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.e(m_2.m);
    }
}
