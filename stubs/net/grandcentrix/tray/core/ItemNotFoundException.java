// Stand-in for the preferences library's "no value stored" error
// (net.grandcentrix.tray.core.ItemNotFoundException): the library is not served here.
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(String message) {
        super(message);
    }
}
