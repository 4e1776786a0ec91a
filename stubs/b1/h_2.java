// Stand-in for the billing library's consume answer listener (obfuscated b1, the project's
// billing.ConsumeListener implements it): not served here.
package b1;

public interface h_2 {
    void b(d_2 billingResult, String purchaseToken);
}
