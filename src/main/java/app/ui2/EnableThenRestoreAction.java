/*
 * Click action that runs an optional callback, then disables and half-dims the clicked view and,
 * three seconds later on the main thread, passes the view to EnableViewRunnable.
 */
package app.ui2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ui.EnableViewRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EnableThenRestoreAction extends Lambda<Unit> implements Function1<View, Unit> {
    public final Function0<Unit> callback;

    public EnableThenRestoreAction(Function0<Unit> callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Unit invoke(View view) {
        Function0<Unit> callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
        view.setEnabled(false);
        view.setAlpha(0.5F);
        // Posting through a main-looper Handler keeps the delayed view update on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(
                new EnableViewRunnable(view, 1),
                3000L);
        return Unit.INSTANCE;
    }
}
