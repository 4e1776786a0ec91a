/*
 * Runnable that carries one of four jobs, picked by which and fixed by the constructor used. Case
 * 0 dispatches a scheduled event to its backend, cases 1 and 2 attach a click handler to a button
 * and add an error view to a layout, and the remaining case fades out a view on the main thread.
 * The four Object fields hold that job's arguments, and run() casts them back to the types the
 * matching constructor took.
 */
package app.scheduling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import callback.EndLiveListener;

import app.ui.ViewClickListener;

import transport.EventTarget;
import transport.ScheduledEvent;

import backend.EventBackend;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.production.R;

import app.ui2.AnimationEndRemover;
import app.ui2.EnableThenRestoreAction;
import app.ui2.ViewUtils;

import effects.FadeOutRunnable;

import kotlin.jvm.functions.Function0;

public final class DispatchTask implements Runnable {

    /**
     * Ranges from 0 to 3; each constructor fixes one value, and run() handles 3 in its default
     * branch.
     */
    public final int which;

    /**
     * Generic argument slots whose meaning depends on which, in the order the matching constructor
     * lists them.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    @Override
    public final void run() {
        switch (this.which) {
            case 0:
                DefaultScheduler scheduler = (DefaultScheduler) this.first;
                EventTarget transportContext = (EventTarget) this.second;
                EndLiveListener callback = (EndLiveListener) this.third;
                ScheduledEvent event = (ScheduledEvent) this.fourth;
                try {
                    // The target's backend name selects the backend, and a null result is treated
                    // as an unregistered name.
                    EventBackend backend = scheduler.backendRegistry.lookup(transportContext.backendName());
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered",
                                transportContext.backendName());
                        DefaultScheduler.LOGGER.warning(message);
                        // The error goes to the listener instead of being thrown, so the caller
                        // receives it the same way as any other failure.
                        callback.onResult(new IllegalArgumentException(message));
                    } else {
                        // The event returned by the backend, not the one passed in, is what gets
                        // processed.
                        ScheduledEvent encodedEvent = backend.decorate(event);
                        // The synchronizer runs the EventWork, so onResult(null), the success
                        // signal, is only reached after runExclusive returns without throwing.
                        scheduler.synchronizer.runExclusive(new EventWork(
                                scheduler, transportContext, encodedEvent));
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    // Any exception from lookup, decoration or the exclusive work is logged with
                    // its message and passed to the listener instead of escaping run().
                    DefaultScheduler.LOGGER.warning("Error scheduling event " + e.getMessage());
                    callback.onResult(e);
                }
                break;

            case 1:
                Button button = (Button) this.first;
                ViewGroup layout = (ConstraintLayout) this.second;
                View errorView = (View) this.third;
                MainActivity activity = (MainActivity) this.fourth;
                // Case 1 wires the button to a ViewClickListener for the activity, then adds the
                // error view using the layout's own layout params.
                button.setOnClickListener(new ViewClickListener(activity));
                layout.addView(errorView, layout.getLayoutParams());
                break;

            case 2:
                Button retryButton = (Button) this.first;
                ViewGroup layout2 = (ViewGroup) this.second;
                View errorView2 = (View) this.third;
                Function0 onRetry = (Function0) this.fourth;
                // Case 2 differs from case 1 only in the click handler: a debounced listener from
                // ViewUtils wrapping onRetry in an EnableThenRestoreAction.
                ViewUtils.setDebouncedClickListener(retryButton, new EnableThenRestoreAction(onRetry));
                layout2.addView(errorView2, layout2.getLayoutParams());
                break;

            default:
                Activity activity2 = (Activity) this.first;
                ViewGroup layout3 = (ViewGroup) this.second;
                ConstraintLayout view = (ConstraintLayout) this.third;
                Function0 onHidden = (Function0) this.fourth;
                // A 100 ms start offset and a 350 ms duration mean the fade ends 450 ms after the
                // animation starts, and fill-after keeps the faded state instead of snapping back.
                Animation animation = AnimationUtils.loadAnimation(activity2, R.anim.fade_out);
                animation.setStartOffset(100L);
                animation.setFillAfter(true);
                animation.setDuration(350L);
                // The end listener receives both the layout and the view being faded.
                animation.setAnimationListener(new AnimationEndRemover(layout3, view));
                // Posting through a main-looper Handler delays this step by 1000 ms and runs it on
                // the UI thread, whatever thread called run().
                new Handler(Looper.getMainLooper()).postDelayed(new FadeOutRunnable(view, animation, onHidden), 1000L);
                break;

        }
    }

    public DispatchTask(Activity activity, ViewGroup layout, ConstraintLayout view, Function0 onHidden) {
        this.which = 3;
        this.first = activity;
        this.second = layout;
        this.third = view;
        this.fourth = onHidden;
    }

    public DispatchTask(Button retryButton, ViewGroup layout, View errorView, Function0 onRetry) {
        this.which = 2;
        this.first = retryButton;
        this.second = layout;
        this.third = errorView;
        this.fourth = onRetry;
    }

    public DispatchTask(Button button, ConstraintLayout layout, View errorView, MainActivity activity) {
        this.which = 1;
        this.first = button;
        this.second = layout;
        this.third = errorView;
        this.fourth = activity;
    }

    /**
     * The only form used by DefaultScheduler.schedule(); arguments are stored as scheduler,
     * target, listener, event.
     */
    public DispatchTask(DefaultScheduler scheduler, EventTarget transportContext,
                        EndLiveListener callback, ScheduledEvent event) {
        this.which = 0;
        this.first = scheduler;
        this.second = transportContext;
        this.third = callback;
        this.fourth = event;
    }

}
