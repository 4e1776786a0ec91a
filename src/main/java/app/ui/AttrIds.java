/*
 * Holds one int array of two attribute resource ids, displayTopMargin then st_enabled.
 */
package app.ui;

import jp.dranevia.android.production.R;

public final class AttrIds {
    public static final int[] attrIds = {R.attr.displayTopMargin, R.attr.st_enabled};
}
