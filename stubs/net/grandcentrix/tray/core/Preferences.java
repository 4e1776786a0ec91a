// Stand-in for the preferences library's base type (net.grandcentrix.tray.core.Preferences): the
// library is not served here. Reads and writes go to its storage; every value is kept as text.
package net.grandcentrix.tray.core;

public abstract class Preferences<S extends TrayStorage> {
    protected final S storage;

    protected Preferences(S storage) {
        this.storage = storage;
    }

    /** The stored value of key, or null when nothing is stored under it. */
    public String get(String key) {
        return storage.get(key);
    }

    public String getString(String key) throws ItemNotFoundException {
        String value = storage.get(key);
        if (value == null) {
            throw new ItemNotFoundException("Value for key '" + key + "' not found");
        }
        return value;
    }

    public String getString(String key, String defaultValue) {
        String value = storage.get(key);
        return value != null ? value : defaultValue;
    }

    /** The stored int; the default when nothing is stored or the stored text is no int. */
    public int getInt(String key, int defaultValue) {
        String value = storage.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean putString(String key, String value) {
        return storage.put(key, value);
    }

    public boolean putInt(String key, int value) {
        return storage.put(key, String.valueOf(value));
    }

    public boolean putBoolean(String key, boolean value) {
        return storage.put(key, String.valueOf(value));
    }
}
