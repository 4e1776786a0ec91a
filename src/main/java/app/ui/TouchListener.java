package app.ui;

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

/**
 * Serves three screens, with mode fixed by the constructor: 0 the terms screen, 1 the birthday
 * sheet, 2 the purchase sheet.
 */
public final class TouchListener implements View.OnTouchListener {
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
                int i = TermsOfServiceActivity.DEFAULT_VERSION;
                Intrinsics.checkNotNullParameter(termsOfServiceActivity, "this$0");
                Integer valueOf = motionEvent != null ? Integer.valueOf(motionEvent.getAction()) : null;
                // Action 1 is ACTION_UP, so the terms are accepted on the release of a tap. Only
                // positive versions are written. For example, termsVersion 3 with policyVersion 0
                // stores only terms_version.
                if (valueOf != null && valueOf.intValue() == 1) {
                    Preferences<TrayStorage> appPrefs = new AppPreferences(termsOfServiceActivity);
                    int i2 = termsOfServiceActivity.termsVersion;
                    if (i2 > 0) {
                        appPrefs.putInt("terms_version", i2);
                    }
                    int i3 = termsOfServiceActivity.policyVersion;
                    if (i3 > 0) {
                        appPrefs.putInt("policy_version", i3);
                    }
                    // The terms screen returns RESULT_OK to its caller.
                    termsOfServiceActivity.setResult(-1);
                    termsOfServiceActivity.finish();
                }
                // The event is still forwarded to the view. With a null view it is reported as
                // consumed.
                if (view != null) {
                    return view.onTouchEvent(motionEvent);
                }
                return true;
            case 1:
                BirthdayBottomSheet birthdayBottomSheet = (BirthdayBottomSheet) this.target;
                int i4 = BirthdayBottomSheet.initialFlag;
                Intrinsics.checkNotNullParameter(birthdayBottomSheet, "this$0");
                // performClick runs on every touch event, not just the release. Unlike mode 0,
                // this mode requires a non-null view.
                view.performClick();
                Integer valueOf2 = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
                // Action 1 is ACTION_UP. The close is logged first, then the dismiss callback
                // runs, then the sheet is dismissed.
                if (valueOf2 != null && valueOf2.intValue() == 1) {
                    AnalyticsManager analyticsManager = birthdayBottomSheet.analyticsManager;
                    if (analyticsManager != null) {
                        analyticsManager.logEvent("birthday", "tap", "close");
                        BaseSheetDialog.DismissCallback dismissCallback = birthdayBottomSheet.listener;
                        if (dismissCallback != null) {
                            dismissCallback.onDismissed();
                        }
                        birthdayBottomSheet.dismiss();
                    } else {
                        // analyticsManager must be set before any touch. Otherwise the release
                        // throws and the sheet stays open.
                        Intrinsics.throwUninitializedPropertyAccessException("analyticsManager");
                        throw null;
                    }
                }
                return view.onTouchEvent(motionEvent);
            default:
                PurchaseBottomSheetFragment purchaseBottomSheetFragment = (PurchaseBottomSheetFragment) this.target;
                int i5 = PurchaseBottomSheetFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(purchaseBottomSheetFragment, "this$0");
                view.performClick();
                Integer valueOf3 = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
                // Action 1 is ACTION_UP. The cancel is logged first, then the dismiss callback
                // runs, then the sheet is dismissed.
                if (valueOf3 != null && valueOf3.intValue() == 1) {
                    AnalyticsManager analyticsManager2 = purchaseBottomSheetFragment.analyticsManager;
                    if (analyticsManager2 != null) {
                        analyticsManager2.logEvent("charge_coin", "charge", "charge_coin_cancel");
                        BaseSheetDialog.DismissCallback dismissCallback2 = purchaseBottomSheetFragment.listener;
                        if (dismissCallback2 != null) {
                            dismissCallback2.onDismissed();
                        }
                        purchaseBottomSheetFragment.dismiss();
                    } else {
                        // analyticsManager must be set before any touch. Otherwise the release
                        // throws and the sheet stays open.
                        Intrinsics.throwUninitializedPropertyAccessException("analyticsManager");
                        throw null;
                    }
                }
                return view.onTouchEvent(motionEvent);
        }
    }
}
