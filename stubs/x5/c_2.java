// Stand-in for the Firebase remote config client (obfuscated x5.c_2): remote config is
// Google-hosted and not served. There is no server to fetch from: a fetch completes at once,
// successfully, and the (local) values count as activated.
package x5;

import com.google.android.gms.tasks.Task;

public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 getInstance() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Fetches and activates the config; the task's result tells whether values were activated. */
    public Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        task.setResult(Boolean.TRUE);
        return task;
    }
}
