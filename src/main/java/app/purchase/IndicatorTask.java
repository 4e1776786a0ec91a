/*
 * Runnable posted to the UI thread that hides the owner's KProgressHUD for kind 0 and shows one
 * for any other kind. Hiding dismisses a HUD that is showing and clears progressHud. Showing
 * builds a non-cancellable HUD dimmed at 0.5 over the owner's activity, shows it, and then stores
 * it in progressHud. Callers check that field to avoid creating a second indicator.
 */
package app.purchase;

import com.kaopiz.kprogresshud.KProgressHUD;

public final class IndicatorTask implements Runnable {
    public final int kind;
    public final BaseSheetDialog owner;

    public IndicatorTask(BaseSheetDialog baseSheetDialog, int kind) {
        this.kind = kind;
        this.owner = baseSheetDialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BaseSheetDialog dialog = this.owner;
                int index = BaseSheetDialog.DEFAULT_INDEX;
                KProgressHUD hud = dialog.progressHud;
                // Clearing the field lets a later show request create a fresh indicator. dismiss()
                // runs only when isShowing() is true.
                if (hud != null) {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    dialog.progressHud = null;
                    return;
                }
                return;
            default:
                BaseSheetDialog target = this.owner;
                int defaultIndex = BaseSheetDialog.DEFAULT_INDEX;
                // The activity is read when the task runs, not when it was posted.
                KProgressHUD newHud = new KProgressHUD(target.getActivity());
                newHud.setStyle(1);
                newHud.setCancellable(false);
                newHud.animateSpeed = 2;
                newHud.setDimAmount(0.5f);
                newHud.show();
                target.progressHud = newHud;
                return;
        }
    }
}
