/*
 * Maps a backend name to its EventBackend, or to null when no backend is registered under that
 * name.
 */
package backend;

/**
 * Finds the backend registered under a name; DispatchTask reports a null answer as an unknown
 * backend.
 */
public interface BackendDirectory {
    EventBackend lookup(String name);
}
