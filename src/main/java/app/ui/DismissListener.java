/*
 * Dialog button listener whose behaviour is set by an integer variant fixed at construction.
 * Variants 0 and 1 dismiss the clicked dialog; 2, 3 and any other value do nothing. The four
 * shared constants cover those variants, so callers can reuse them instead of building new
 * instances.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick. It is not checked against the known values, so an unknown value
     * falls to the do-nothing default.
     */
    public final int variant;

    public static final DismissListener DISMISS_SETTINGS_DIALOG = new DismissListener(1);

    public static final DismissListener DISMISS_DIALOG = new DismissListener(0);

    public static final DismissListener NOOP = new DismissListener(3);

    public static final DismissListener LIVE_STREAMING_NOOP = new DismissListener(2);

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int any) {
        switch(this.variant) {
            case 0: {
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                return;
            }
            default: {
                return;
            }
        }
    }

    public DismissListener(int variant) {
        this.variant = variant;
    }

}
