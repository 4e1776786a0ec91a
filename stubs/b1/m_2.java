// Stand-in for the billing library's fixed results (obfuscated b1.m_2): the library is not served
// here. The letters are the ones the project's inlined billing code reads.
package b1;

public final class m_2 {
    private m_2() {}

    /** The service does not support the request (acknowledge). */
    public static final d_2 b = new d_2(-2, "The store's service does not support this request.");
    /** No store service to bind on this device. */
    public static final d_2 c = new d_2(3, "Billing service unavailable on device.");
    public static final d_2 d = new d_2(5, "Client is already in the process of connecting to billing service.");
    public static final d_2 f = new d_2(5, "Please provide a valid SKU type.");
    public static final d_2 i = new d_2(5, "Please provide a valid purchase token.");
    public static final d_2 j = new d_2(6, "The request failed.");
    public static final d_2 k = new d_2(0, "");
    public static final d_2 l = new d_2(-1, "The store's service is not connected.");
    public static final d_2 m = new d_2(-3, "The store's service did not answer in time.");
    /** Used by the stand-in's store: the product is not sold. */
    public static final d_2 ITEM_UNAVAILABLE = new d_2(4, "The store does not sell this product.");
    /** Used by the stand-in's store: no owned purchase has this token. */
    public static final d_2 ITEM_NOT_OWNED = new d_2(8, "No owned purchase has this token.");
}
