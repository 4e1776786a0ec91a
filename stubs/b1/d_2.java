// Stand-in for the billing library's result (obfuscated b1.d_2): the library is not served here.
// a: response code (0 OK, 1 user canceled, 3 billing unavailable, ...), b: debug message.
package b1;

public final class d_2 {
    public final int a;
    public final String b;

    public d_2(int responseCode, String debugMessage) {
        this.a = responseCode;
        this.b = debugMessage;
    }
}
