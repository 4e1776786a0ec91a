/*
 * Dialog dismissal listener that calls b() on the sheet it was built for. kind records the
 * constructor that was used, 0 for BirthdayBottomSheet and 1 for PurchaseBottomSheetFragment, so
 * onDismiss can cast target back to that type.
 */
package app.purchase;

import android.content.DialogInterface;

/**
 * (BirthdayBottomSheet|PurchaseBottomSheetFragment)
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(BirthdayBottomSheet sheet) {
        this.kind = 0;
        this.target = sheet;
    }

    public DismissListener(PurchaseBottomSheetFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                BirthdayBottomSheet sheet = (BirthdayBottomSheet) this.target;
                int flag = BirthdayBottomSheet.initialFlag;
                sheet.b();
                return;
            // Any kind other than 0 is treated as the purchase fragment.
            default:
                PurchaseBottomSheetFragment fragment = (PurchaseBottomSheetFragment) this.target;
                int flags = PurchaseBottomSheetFragment.DEFAULT_FLAGS;
                fragment.b();
                return;
        }
    }
}
