// Stand-in for the preferences library's storage (net.grandcentrix.tray.core.TrayStorage): the
// library is not served here. Keeps the values in the app's private SharedPreferences file "tray".
package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

public class TrayStorage {
    private final SharedPreferences store;

    public TrayStorage(Context context) {
        this.store = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return store.getString(key, null);
    }

    /** Writes at once, so a new instance reads the value straight away; a null value removes the key. */
    public boolean put(String key, String value) {
        return store.edit().putString(key, value).commit();
    }
}
