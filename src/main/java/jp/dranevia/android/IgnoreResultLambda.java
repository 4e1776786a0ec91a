/*
 * Shared single-argument function that ignores its argument and always returns Unit, for use as a
 * do-nothing callback.
 */
package jp.dranevia.android;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class IgnoreResultLambda extends Lambda implements Function1 {
    public static final IgnoreResultLambda INSTANCE = new IgnoreResultLambda();

    @Override public final Object invoke(Object o) {
        return Unit.INSTANCE;
    }

    public IgnoreResultLambda() {
        super(1);
    }
}
