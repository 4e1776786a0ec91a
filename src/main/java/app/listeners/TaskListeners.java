/*
 * Holds task listeners shared through static fields in a class that cannot be instantiated; the
 * token log uses the tag "MainActivity".
 */
package app.listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

/** Listeners for background tasks that need no screen. */
public final class TaskListeners {
    /** Logs this install's push token once the instance id is known. */
    public static final OnSuccessListener<InstanceIdResult> instanceIdSuccess =
            result -> Log.d("MainActivity", "token : " + result.getToken());

    private TaskListeners() {
    }
}
