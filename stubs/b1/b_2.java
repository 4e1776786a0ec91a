// Stand-in for the billing library's connection state listener (obfuscated b1.b_2): not served here.
package b1;

public interface b_2 {
    /** The service connection was lost. */
    void a();

    /** Setup finished with this result. */
    void b(d_2 billingResult);
}
