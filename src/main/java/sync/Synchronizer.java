/*
 * Work passed to runExclusive never overlaps other exclusive work; EventWork runs through it.
 */
package sync;

/** Runs work so that no other exclusive work runs at the same time; exceptions pass through. */
public interface Synchronizer {
    void runExclusive(Runnable work);
}
