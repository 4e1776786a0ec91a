/*
 * Records analytics events by writing the category, action and label to the debug log. trackEvent
 * goes through logEvent, so both produce the same line.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

/** The app's analytics events. No analytics service is reachable here, so each event is logged. */
public final class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    public final Context context;

    public AnalyticsManager(Context context) {
        this.context = context;
    }

    public void logEvent(String category, String action, String label) {
        // Null arguments are written as "null".
        Log.d(TAG, "logEvent() category : " + category + ", action : " + action + ", label : " + label);
    }

    public void trackEvent(String category, String action, String label) {
        logEvent(category, action, label);
    }
}
