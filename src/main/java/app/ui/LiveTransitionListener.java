/*
 * Reacts to a transition on the live screen, in one of two roles set by isEntering. An entering
 * transition acts only at its start, and only while the activity's status is shown: it asks for a
 * layout update with false. A leaving transition acts only at its end: it applies the stored
 * connection status to the status view and refreshes the activity's status views. Cancel, pause
 * and resume do nothing.
 */
package app.ui;

import android.transition.Transition;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.LiveConnectionStatusView;

public final class LiveTransitionListener implements Transition.TransitionListener {
    public final LiveStreamingActivity activity;
    public final boolean isEntering;
    /**
     * This is the connection status applied when a leaving transition ends. Entering transitions
     * do not use it.
     */
    public final LiveConnectionStatusView.ConnectionStatus status;

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionCancel(Transition transition) {
    }

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionPause(Transition transition) {
    }

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionResume(Transition transition) {
    }

    public LiveTransitionListener(boolean isEntering, LiveStreamingActivity liveStreamingActivity, LiveConnectionStatusView.ConnectionStatus connectionState) {
        this.isEntering = isEntering;
        this.activity = liveStreamingActivity;
        this.status = connectionState;
    }

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionEnd(Transition transition) {
        if (!this.isEntering) {
            LiveStreamingActivity liveStreamingActivity = this.activity;
            liveStreamingActivity.getConnectionStatusView().updateStatus(this.status);
            // The status is applied before the refresh. For LOST it is applied again after the
            // refresh, so LOST is the last state set on the view.
            this.activity.refreshStatusViews();
            if (this.status == LiveConnectionStatusView.ConnectionStatus.LOST) {
                this.activity.getConnectionStatusView().updateStatus(this.status);
            }
        }
    }

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionStart(Transition transition) {
        LiveStreamingActivity liveStreamingActivity;
        // The activity is read only for an entering transition, and a hidden status skips the
        // layout update.
        if (this.isEntering && (liveStreamingActivity = this.activity).isStatusShown) {
            liveStreamingActivity.scheduleLayoutUpdate(false);
        }
    }
}
