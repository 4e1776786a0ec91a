/*
 * Each target exposes only the name of the backend that delivers to it.
 */
package transport;

/** Where an event goes: named by the backend that sends it. */
public interface EventTarget {
    String backendName();
}
