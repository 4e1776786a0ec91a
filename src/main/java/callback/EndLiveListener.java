/*
 * Called once a scheduling ends; a null error means success, so implementations must check for
 * null first.
 */
package callback;

/** Told the outcome of a scheduling: null on success, otherwise the exception. */
public interface EndLiveListener {
    void onResult(Exception error);
}
