// Stand-in for the preferences library's app-wide preferences (net.grandcentrix.tray.AppPreferences):
// the library is not served here. One store for the whole app, kept in a fixed file.
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.core.Preferences;
import net.grandcentrix.tray.core.TrayStorage;

public class AppPreferences extends Preferences<TrayStorage> {
    public AppPreferences(Context context) {
        super(new TrayStorage(context));
    }
}
