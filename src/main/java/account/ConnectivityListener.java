/*
 * A callback pair for a background check: a message, and whether the fetch succeeded.
 */
package account;

/** Told the outcome of a background check. */
public interface ConnectivityListener {
    void onMessage(String message);

    void onFetchCompleted(boolean isSuccessful);
}
