// Stand-in for the billing library's acknowledge parameters (obfuscated b1.a_2): not served here.
package b1;

public final class a_2 {
    /** Purchase token. */
    public String a;
}
