/*
 * Finishes the birthday update sent from BirthdayBottomSheet. Both outcomes hide the sheet's
 * indicator first. After that they touch the UI only while the sheet still has an activity:
 * success closes the sheet, and an error shows the message in a long toast.
 */
package app.purchase;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Answer of the birthday update (PUT auth/user) sent from the birthday sheet. Either way the
 * indicator is hidden first; on success the sheet closes, on an error its message is shown.
 */
public final class PurchaseResultHandler {
    public final BirthdayBottomSheet sheet;

    public PurchaseResultHandler(BirthdayBottomSheet sheet) {
        this.sheet = sheet;
    }

    public void onSuccess(JSONObject result) {
        Log.d("BirthdayBottomSheet", "updateProfile() success");
        sheet.dismissIndicator();
        Activity activity = sheet.getActivity();
        if (activity != null) {
            // runOnUiThread runs the close at once when already on the UI thread and posts it
            // there otherwise; dismissAllowingStateLoss lets the sheet close even after the
            // activity has saved its state.
            activity.runOnUiThread(sheet::dismissAllowingStateLoss);
        }
    }

    public void onError(int code, String message) {
        Log.d("BirthdayBottomSheet", "updateProfile() error(" + code + ": " + message + ")");
        sheet.dismissIndicator();
        Activity activity = sheet.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
        }
    }
}
