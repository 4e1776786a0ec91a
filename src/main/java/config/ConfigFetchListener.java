/*
 * Bridges a remote config fetch task to a ConnectivityListener. On completion it passes only
 * whether the task succeeded, not its Boolean result, so a failed fetch and a cancelled fetch both
 * arrive as false.
 */
package config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import account.ConnectivityListener;

/** Tells the listener whether the remote config fetch succeeded once it completes. */
public final class ConfigFetchListener implements OnCompleteListener<Boolean> {
    public final ConnectivityListener listener;

    public ConfigFetchListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        listener.onFetchCompleted(task.isSuccessful());
    }
}
