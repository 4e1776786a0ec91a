/*
 * Wraps the action in a DebouncedClickListener; mask bit 1 forces the 1000 ms interval, overriding
 * the 0 passed.
 */
package app.ui2;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewUtils {
    public static final void setDebouncedClickListener(View view, Function1<? super View, Unit> action) {
        view.setOnClickListener(new DebouncedClickListener(0, it -> {
            action.invoke(it);
            return Unit.INSTANCE;
        }, 1));
    }
}
