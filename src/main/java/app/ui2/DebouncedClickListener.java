package app.ui2;

import android.os.SystemClock;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Click listener that ignores clicks arriving within the interval of the last accepted one.
 */
public final class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime;
    public int intervalMillis;
    public final Function1<View, Unit> action;

    /**
     * Bit 1 of {@code defaultMask} makes the interval default to 1000 ms,
     * bit 2 makes the action default to null.
     */
    public DebouncedClickListener(int intervalMillis, Function1<View, Unit> action, int defaultMask) {
        int interval = (defaultMask & 1) != 0 ? 1000 : intervalMillis;
        Function1<View, Unit> clickAction = (defaultMask & 2) != 0 ? null : action;
        this.intervalMillis = interval;
        this.action = clickAction;
    }

    @Override
    public void onClick(View v) {
        // lastClickTime starts at 0, so the first click passes unless uptime since boot is below
        // the interval.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
            return;
        }
        // Only accepted clicks move the window; ignored taps do not extend it.
        lastClickTime = SystemClock.elapsedRealtime();
        Function1<View, Unit> action = this.action;
        if (action != null) {
            action.invoke(v);
        }
    }
}
