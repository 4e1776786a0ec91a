// Stand-in for the billing library's consume parameters (obfuscated b1.e_2): not served here.
package b1;

public final class e_2 {
    /** Purchase token. */
    public String a;
}
