/*
 * Zero-argument Kotlin function that looks up one TextView of a DebugLogView, chosen by kind;
 * invoke just delegates to findTextView, so each call repeats the findViewById lookup.
 */
package app.ui2;

import android.widget.TextView;

import jp.dranevia.android.production.R;
import jp.dranevia.android.util.DebugLogView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DebugTextBinding extends Lambda<TextView> implements Function0<TextView> {
    public final int kind;
    public final DebugLogView logView;

    public DebugTextBinding(DebugLogView logView, int kind) {
        // Arity 0 for the Kotlin Lambda base, matching Function0.
        super(0);
        this.kind = kind;
        this.logView = logView;
    }

    public final TextView findTextView() {
        switch (kind) {
            case 0:
                return logView.findViewById(R.id.log_bitrate_ave);
            case 1:
                return logView.findViewById(R.id.log_bitrate);
            case 2:
                return logView.findViewById(R.id.log_connection_status);
            case 3:
                return logView.findViewById(R.id.log_fps);
            // Any kind outside 0 to 3, including negative values, selects the RTMP status view.
            default:
                return logView.findViewById(R.id.log_rtmp_status);
        }
    }

    @Override
    public TextView invoke() {
        return findTextView();
    }
}
