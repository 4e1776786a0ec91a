/*
 * Handles touches for three screens, chosen by constructor. The terms screen accepts on tap
 * release, and the birthday and purchase sheets log an analytics event and close on release.
 * target keeps the screen object, and onTouch casts it according to mode. Both sheet branches call
 * performClick on every touch event. All three branches pass the event to the view's own
 * onTouchEvent and return its result, except that the terms branch returns true when the view is
 * null.
 */
package app.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import app.analytics.AnalyticsManager;
import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;
import app.purchase.BaseSheetDialog;
import app.purchase.BirthdayBottomSheet;
import app.purchase.PurchaseBottomSheetFragment;
import net.grandcentrix.tray.core.TrayStorage;
import jp.dranevia.android.TermsOfServiceActivity;
import kotlin.jvm.internal.Intrinsics;

public final class TouchListener implements View.OnTouchListener {
    /**
     * The constructors set 0 for terms, 1 for the birthday sheet and 2 for the purchase sheet, and
     * 2 takes the default branch.
     */
    public final int mode;
    public final Object target;

    public TouchListener(BirthdayBottomSheet birthdayBottomSheet) {
        this.mode = 1;
        this.target = birthdayBottomSheet;
    }

    public TouchListener(PurchaseBottomSheetFragment purchaseBottomSheetFragment) {
        this.mode = 2;
        this.target = purchaseBottomSheetFragment;
    }

    public TouchListener(TermsOfServiceActivity termsOfServiceActivity) {
        this.mode = 0;
        this.target = termsOfServiceActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                TermsOfServiceActivity termsOfServiceActivity = (TermsOfServiceActivity) this.target;
                // A null event counts as no action, so nothing is saved.
                Integer termsAction = motionEvent != null ? Integer.valueOf(motionEvent.getAction()) : null;
                // The terms are accepted on the release of a tap. Only positive versions are
                // written. For example, termsVersion 3 with policyVersion 0
                // stores only terms_version.
                if (termsAction != null && termsAction.intValue() == MotionEvent.ACTION_UP) {
                    Preferences<TrayStorage> appPrefs = new AppPreferences(termsOfServiceActivity);
                    int termsVersion = termsOfServiceActivity.termsVersion;
                    if (termsVersion > 0) {
                        appPrefs.putInt("terms_version", termsVersion);
                    }
                    int policyVersion = termsOfServiceActivity.policyVersion;
                    if (policyVersion > 0) {
                        appPrefs.putInt("policy_version", policyVersion);
                    }
                    // The result goes to whichever activity started this screen for a result, such
                    // as the splash flow's request 6000.
                    termsOfServiceActivity.setResult(Activity.RESULT_OK);
                    termsOfServiceActivity.finish();
                }
                // With a null view the event is reported as consumed.
                if (view != null) {
                    return view.onTouchEvent(motionEvent);
                }
                return true;
            case 1:
                BirthdayBottomSheet birthdayBottomSheet = (BirthdayBottomSheet) this.target;
                // This runs for every touch event, not only on release. Unlike the terms branch, a
                // null view here throws NullPointerException.
                view.performClick();
                Integer birthdayAction = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
                // On ACTION_UP the close is logged first, then the dismiss callback
                // runs, then the sheet is dismissed.
                if (birthdayAction != null && birthdayAction.intValue() == MotionEvent.ACTION_UP) {
                    // analyticsManager is checked before any close step. If it is unset, the throw
                    // comes before the callback or dismiss, so the sheet stays open.
                    AnalyticsManager analyticsManager = birthdayBottomSheet.analyticsManager;
                    if (analyticsManager != null) {
                        analyticsManager.logEvent("birthday", "tap", "close");
                        BaseSheetDialog.DismissCallback dismissCallback = birthdayBottomSheet.listener;
                        if (dismissCallback != null) {
                            dismissCallback.onDismissed();
                        }
                        birthdayBottomSheet.dismiss();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("analyticsManager");
                        throw null;
                    }
                }
                // The event still reaches the view after the sheet is dismissed.
                return view.onTouchEvent(motionEvent);
            default:
                PurchaseBottomSheetFragment purchaseBottomSheetFragment = (PurchaseBottomSheetFragment) this.target;
                // As in the birthday branch, performClick runs on every event and needs a non-null
                // view.
                view.performClick();
                Integer purchaseAction = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
                // On ACTION_UP the cancel is logged first, then the dismiss callback
                // runs, then the sheet is dismissed.
                if (purchaseAction != null && purchaseAction.intValue() == MotionEvent.ACTION_UP) {
                    AnalyticsManager analyticsManager2 = purchaseBottomSheetFragment.analyticsManager;
                    if (analyticsManager2 != null) {
                        // The order matches the birthday sheet: log, then callback, then dismiss,
                        // but with the coin-charge cancel event.
                        analyticsManager2.logEvent("charge_coin", "charge", "charge_coin_cancel");
                        BaseSheetDialog.DismissCallback dismissCallback2 = purchaseBottomSheetFragment.listener;
                        if (dismissCallback2 != null) {
                            dismissCallback2.onDismissed();
                        }
                        purchaseBottomSheetFragment.dismiss();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("analyticsManager");
                        throw null;
                    }
                }
                return view.onTouchEvent(motionEvent);
        }
    }
}
