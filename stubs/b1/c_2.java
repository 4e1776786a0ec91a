// Stand-in for the billing library's acknowledge answer listener (obfuscated b1, the project's
// billing.AcknowledgeListener implements it): not served here.
package b1;

public interface c_2 {
    void e(d_2 billingResult);
}
