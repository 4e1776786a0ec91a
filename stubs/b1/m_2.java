// Stand-in for the billing library's fixed results (obfuscated b1.m_2): the library is not served
// here. The letters are the ones the project's inlined billing code reads.
package b1;

public final class m_2 {
    private m_2() {}

    /** The service does not support the request (acknowledge). */
    public static final d_2 b = new d_2(-2, "Client does not support this request.");
    /** No store service to bind on this device. */
    public static final d_2 c = new d_2(3, "Billing service unavailable on device.");
    public static final d_2 d = new d_2(5, "Client is already in the process of connecting to billing service.");
    public static final d_2 f = new d_2(5, "SKU type can't be empty.");
    public static final d_2 i = new d_2(5, "Invalid purchase token.");
    public static final d_2 j = new d_2(6, "An internal error occurred.");
    public static final d_2 k = new d_2(0, "");
    public static final d_2 l = new d_2(-1, "Service connection is disconnected.");
    public static final d_2 m = new d_2(-3, "Timeout communicating with service.");
    /** Used by the stand-in's store: the product is not sold. */
    public static final d_2 ITEM_UNAVAILABLE = new d_2(4, "Item is not available for purchase.");
    /** Used by the stand-in's store: no owned purchase has this token. */
    public static final d_2 ITEM_NOT_OWNED = new d_2(8, "Item is not owned by the user.");
}
