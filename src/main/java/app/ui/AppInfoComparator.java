/*
 * Orders PurchaseResult values by ascending quantity through Kotlin's compareValues; both
 * arguments are cast first, so passing any other type throws ClassCastException.
 */
package app.ui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import jp.dranevia.android.DraneviaApplication;

public final class AppInfoComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        DraneviaApplication.PurchaseResult first = (DraneviaApplication.PurchaseResult) a;
        DraneviaApplication.PurchaseResult second = (DraneviaApplication.PurchaseResult) b;
        return ComparisonsKt.compareValues(first.quantity, second.quantity);
    }
}
