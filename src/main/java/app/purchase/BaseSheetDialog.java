/*
 * Base for the purchase bottom sheets: it holds a KProgressHUD indicator and an optional dismissal
 * callback taken from the host context. dismissIndicator posts an IndicatorTask of kind 0 to the
 * UI thread, which dismisses the HUD and clears progressHud. b() hides the indicator and then runs
 * onDismiss for the sheet's dialog. The listener is set in onAttach only when the context
 * implements DismissCallback, and it is cleared again in onDetach.
 */
package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * BottomSheetDialogの共通親.
 */
public abstract class BaseSheetDialog extends BottomSheetDialogFragment {

    public static final int DEFAULT_INDEX = 0;

    public interface DismissCallback {
        void onDismissed();
    }


    public DismissCallback listener;

    /**
     * 処理中のインジケータ.
     */
    public KProgressHUD progressHud;

    /**
     * インジケータを非表示にする.
     */
    public final void dismissIndicator() {
        Log.d("BaseBottomSheetDialog", "dismissIndicator() : " + getClass().getSimpleName());
        Activity activity = getActivity();
        if (activity != null) {
            // Skipped when getActivity() is null, so the HUD field is left untouched.
            activity.runOnUiThread(new IndicatorTask(this,0));
        }
    }

    /** The sheet's dialog went away: hide an indicator still shown and finish the dismissal. */
    public final void b() {
        dismissIndicator();
        // onDismiss needs a dialog, so with none only the indicator is hidden.
        if (getDialog() != null) {
            onDismiss(getDialog());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //コールバック抽出
        if (context instanceof DismissCallback) {
            listener = (DismissCallback)context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
